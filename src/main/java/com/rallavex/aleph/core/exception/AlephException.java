/*
 * Root unchecked exception for the library, built from a message, a cause, or both.
 */
package com.rallavex.aleph.core.exception;

public class AlephException extends RuntimeException {

    public AlephException(String message) {
        super(message);
    }

    public AlephException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlephException(Throwable cause) {
        super(cause);
    }

    /**
     * Never returns normally; it is declared to return Object so a call can stand where an
     * expression needs a value.
     */
    public static Object throwEX(String message) {
        throw new AlephException(message);
    }

}
