/*
 * Carries one error entry from a service response: a text code, the field concerned and a message.
 */
package com.belsanex.shared.Data;

import app.helper.LogUtils;

public class ResponseError {
    public String ErrorCode;

    public int getErrorCode() {
        // Yields 0 when the code is empty or not an integer, e.g. "12a"; "42" yields 42.
        int errorCodeValue = 0;
        try {
            if (!LogUtils.isEmpty(ErrorCode)) {
                errorCodeValue = Integer.parseInt(ErrorCode);
            }
        }
        catch (NumberFormatException nfe) {
        }
        return errorCodeValue;
    }

    public String FieldName;
    public String Message;
}
