package com.belsanex.shared.service;

/**
 * Reports a refused authorization through its type alone; both constructors pass the message and
 * cause straight to the base.
 */
public class ServiceCallNotAuthorizedException extends ServiceCallException {
    public ServiceCallNotAuthorizedException(String message) {
        super(message);
    }

    public ServiceCallNotAuthorizedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
