/*
 * Unchecked AlephException subtype taking a message, a cause, or both, so callers can catch it
 * apart from sibling kinds.
 */
package com.rallavex.aleph.core.exception;

public class AlephSessionException extends AlephException{

    public AlephSessionException(String message) {
        super(message);
    }

    public AlephSessionException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlephSessionException(Throwable cause) {
        super(cause);
    }

}
