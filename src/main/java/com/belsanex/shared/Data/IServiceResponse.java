/*
 * Common contract for service responses: read or set a ResponseStatus and ask whether errors
 * occurred.
 */
package com.belsanex.shared.Data;

public interface IServiceResponse {
    ResponseStatus getResponseStatus();

    boolean hasErrors();

    void setResponseStatus(ResponseStatus responseStatus);
}
