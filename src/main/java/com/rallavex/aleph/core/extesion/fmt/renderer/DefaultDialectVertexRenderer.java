/*
 * Formats a vertex, or an edge through the shared properties method, as the column list or value
 * list of an INSERT. Both lists come from the model's MappedDefinition in the order of columns(),
 * so the n-th value always matches the n-th column.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.binding.MappedDefinition;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.type.AlephParameterHandler;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Writes a vertex's mapped columns (format "columns") or their literal values in the same order
 * (format "values"), as an INSERT needs them.
 */
public class DefaultDialectVertexRenderer extends AlephVertexRenderer<Model.V> {

    public static final String COLUMNS = "columns";
    public static final String VALUES = "values";

    @Override
    public String toString(Model.V vertex, String formatString, Locale locale) {
        return properties(ctx, vertex, formatString);
    }

    @SuppressWarnings("unchecked")
    static String properties(Configuration ctx, Model model, String formatString) {
        // A model whose class has no registered definition cannot be written here.
        final MappedDefinition definition = ctx.getDefinition(model.getClass());
        if (COLUMNS.equals(formatString)) {
            return String.join(", ", definition.columns());
        }
        if (VALUES.equals(formatString)) {
            // The getter is called with formatted true, so a Pattern date is written as its
            // formatted text and not as a date object.
            return ((List<String>) definition.columns()).stream()
                .map(column -> AlephParameterHandler.literal(definition.getter(model, column, true), ctx))
                .collect(Collectors.joining(", "));
        }
        // Any other format string falls back to the model's own toString.
        return String.valueOf(model);
    }
}
