package com.belsanex.shared.service;

/**
 * Failure where the service returned HTML; the html argument is not stored.
 */
public class ServiceCallHtmlException extends ServiceCallException {
    /**
     * Constructor
     *
     * @param message Exception message
     * @param html Raw HTML data
     * @param throwable The inner exception
     */
    public ServiceCallHtmlException(String message, String html, Throwable throwable) {
        super(message, throwable);
    }
}
