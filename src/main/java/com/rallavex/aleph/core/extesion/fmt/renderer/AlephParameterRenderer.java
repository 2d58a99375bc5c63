package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.type.AlephParameterHandler;

import java.util.Locale;

/**
 * Renders plain values. With the format option "literal" a value is written through its parameter
 * handler, quoted and escaped; without it, as its text.
 */
public class AlephParameterRenderer extends AlephRenderer<Object> {

    public static final String LITERAL = "literal";

    @Override
    public String toString(Object o, String formatString, Locale locale) {
        return LITERAL.equals(formatString) ? AlephParameterHandler.literal(o, ctx) : String.valueOf(o);
    }
}
