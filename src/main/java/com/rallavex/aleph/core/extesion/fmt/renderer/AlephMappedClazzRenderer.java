/*
 * Renders a Model class as the tag of its mapped definition in the registered configuration,
 * ignoring the format string and locale.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.mapper.Model;

import java.util.Locale;
import java.util.Objects;

public class AlephMappedClazzRenderer extends AlephRenderer<Class<? extends Model>> {

    @Override
    public String toString(Class<? extends Model> o, String formatString, Locale locale) {
        // A missing definition throws NullPointerException here rather than rendering as null.
        return Objects.requireNonNull(ctx.getDefinition(o)).tag;
    }
}
