/*
 * Unchecked exception for a Guid that is absent or malformed; both constructors pass the message,
 * and optionally a cause, to RuntimeException alongside an error kind.
 */
package com.belsanex.shared;

/**
 * Thrown when a Guid is missing or invalid
 */
public class InvalidOrMissingGuidException extends RuntimeException {
    public enum GuidErrorKind {
        MISSING,
        INVALID    
    }

    public InvalidOrMissingGuidException(final String message, final GuidErrorKind guidErrorKind) {
        super(message);
    }

    public InvalidOrMissingGuidException(final String message, final Throwable cause, final GuidErrorKind guidErrorKind) {
        super(message, cause);
    }
}
