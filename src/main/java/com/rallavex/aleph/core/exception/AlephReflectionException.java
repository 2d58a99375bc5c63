/*
 * Unchecked AlephException subtype taking a cause, a message, or both, so callers can catch it
 * apart from sibling kinds.
 */
package com.rallavex.aleph.core.exception;

public class AlephReflectionException extends AlephException {

    public AlephReflectionException(Throwable cause) {
        super(cause);
    }

    public AlephReflectionException(String message) {
        super(message);
    }

    public AlephReflectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
