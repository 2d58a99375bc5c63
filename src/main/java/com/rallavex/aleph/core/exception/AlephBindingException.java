/*
 * Unchecked AlephException subtype, built from a message alone or a message with a cause.
 */
package com.rallavex.aleph.core.exception;

public class AlephBindingException extends AlephException{

    public AlephBindingException(String message) {
        super(message);
    }

    public AlephBindingException(String message, Throwable cause) {
        super(message, cause);
    }

}
