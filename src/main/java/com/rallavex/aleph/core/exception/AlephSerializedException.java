/*
 * Unchecked AlephException subtype, built from a message alone or a message with a cause.
 */
package com.rallavex.aleph.core.exception;

public class AlephSerializedException extends AlephException {

    public AlephSerializedException(String message) {
        super(message);
    }

    public AlephSerializedException(String message, Throwable cause) {
        super(message, cause);
    }

}
