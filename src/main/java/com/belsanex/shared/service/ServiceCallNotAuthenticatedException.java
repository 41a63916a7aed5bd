package com.belsanex.shared.service;

/**
 * Adds no members, so only its type carries meaning, and it has only the default constructor.
 */
public class ServiceCallNotAuthenticatedException extends ServiceCallException {
}
