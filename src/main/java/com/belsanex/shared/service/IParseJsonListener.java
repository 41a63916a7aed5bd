package com.belsanex.shared.service;

import androidx.annotation.Keep;

import com.belsanex.shared.Data.IServiceResponse;
import com.google.gson.JsonSyntaxException;

/**
 * Kept so that shrinking leaves implementations found by name intact.
 */
@Keep()
public interface IParseJsonListener<T extends IServiceResponse>{

    /**
     * Parses the input data.
     * @param  data The data to parse.
     * @return The object containing the data.
     * @throws JsonSyntaxException if parsing could not complete.
     */
    T onParse(String data) throws JsonSyntaxException;
}
