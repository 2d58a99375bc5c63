package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.condition.constants.Direction;

import java.util.Locale;

/**
 * nGQL direction of an OVER clause: OUT is the default and writes nothing.
 */
public class DefaultDialectDirectionRenderer extends AlephDirectionRenderer {

    @Override
    public String toString(Direction direction, String formatString, Locale locale) {
        switch (direction) {
            case IN:
                return " REVERSELY";
            case BOTH:
                return " BIDIRECT";
            default:
                return "";
        }
    }
}
