/*
 * Single-method contract that turns a request object into a service response, or fails with
 * ServiceCallException.
 */
package com.belsanex.shared.util;

import androidx.annotation.Keep;

import com.belsanex.shared.Data.IServiceResponse;
import com.belsanex.shared.service.ServiceCallException;

@Keep
public interface Command
{
    IServiceResponse execute(Object request) throws ServiceCallException;
}
