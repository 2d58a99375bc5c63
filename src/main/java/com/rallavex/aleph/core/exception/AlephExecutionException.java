/*
 * Unchecked AlephException subtype taking a message, a cause, or both, so callers can catch it
 * apart from sibling kinds.
 */
package com.rallavex.aleph.core.exception;

public class AlephExecutionException extends AlephException {

    public AlephExecutionException(String message) {
        super(message);
    }

    public AlephExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlephExecutionException(Throwable cause) {
        super(cause);
    }

}
