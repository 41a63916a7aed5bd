/*
 * A checked exception for failed service calls; the exceptions shown in this package extend it, so
 * a single catch covers all of them.
 */
package com.belsanex.shared.service;

public class ServiceCallException extends Exception {
    public ServiceCallException() {
        super();
    }

    public ServiceCallException(String message) {
        super(message);
    }

    public ServiceCallException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ServiceCallException(Throwable throwable) {
        super(throwable);
    }
}
