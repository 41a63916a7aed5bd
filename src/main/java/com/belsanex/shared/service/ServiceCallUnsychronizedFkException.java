package com.belsanex.shared.service;

/**
 * Adds nothing but its type and accepts only a message.
 */
public class ServiceCallUnsychronizedFkException  extends ServiceCallException {
    public ServiceCallUnsychronizedFkException(String message) {
        super(message);
    }
}
