package com.rallavex.aleph.core.type;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.exception.AlephBindingException;

/**
 * Turns a Java value into its literal in a statement. Values enter statements only this way, so a
 * handler quotes and escapes whatever it writes.
 */
@FunctionalInterface
public interface AlephParameterHandler<P> {

    String handle(P parameter, Configuration configuration);

    /**
     * The literal of any value: null gives NULL, anything else goes to the handler registered for
     * its class.
     */
    @SuppressWarnings("unchecked")
    static String literal(Object value, Configuration configuration) {
        if (value == null) {
            return "NULL";
        }
        final AlephParameterHandler handler = configuration.getParameterHandler(value.getClass());
        if (handler == null) {
            throw new AlephBindingException("No parameter handler for " + value.getClass());
        }
        return handler.handle(value, configuration);
    }
}
