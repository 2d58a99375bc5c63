package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.extesion.lambda.LambdaMeta;
import com.rallavex.aleph.core.mapper.Model;

import java.util.Locale;

/**
 * Writes a YIELD list: each column read from the vertex, edge, destination ($$) or source ($^) of
 * its schema, under its alias or its column name; {@link T#it()} yields the vertex or edge itself.
 */
public class DefaultDialectSelectionRenderer extends AlephSelectionRenderer {

    @Override
    public String toString(T selection, String formatString, Locale locale) {
        final String ref = getSchemaRef(selection.schema);
        if (selection.isSchemaRef) {
            return ref + " AS " + alias(selection.schema);
        }
        final int size = selection.columns != null ? selection.columns.length : selection.columnFuncs.length;
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            final String column = selection.columns != null ? selection.columns[i]
                : columnToString(LambdaMeta.extract(selection.columnFuncs[i]));
            final String alias = selection.aliases != null ? selection.aliases[i] : column;
            builder.append(i == 0 ? "" : ", ").append(getSchemaColumn(column, selection.schema)).append(" AS ").append(alias);
        }
        return builder.toString();
    }

    private static String alias(int schema) {
        switch (schema) {
            case SCHEMA_E:
                return "e";
            case SCHEMA_IN:
                return "dst";
            case SCHEMA_OUT:
                return "src";
            default:
                return "v";
        }
    }

    @Override
    public String getSchemaColumn(String column, int schema) {
        return qualified(column, schema, getSchemaRef(schema));
    }

    /**
     * The built-in id of a vertex, and the rank, src and dst of an edge, are functions of it; other
     * columns are its properties.
     */
    static String qualified(String column, int schema, String ref) {
        if (schema == SCHEMA_E && (Model.ID.equals(column) || Model.E.SRC.equals(column) || Model.E.DST.equals(column))) {
            return (Model.ID.equals(column) ? "rank" : column) + "(" + ref + ")";
        }
        if (schema != SCHEMA_E && Model.ID.equals(column)) {
            return "id(" + ref + ")";
        }
        return "properties(" + ref + ")." + column;
    }

    @Override
    public String getSchemaRef(int schema) {
        return ref(schema);
    }

    static String ref(int schema) {
        switch (schema) {
            case SCHEMA_E:
                return "edge";
            case SCHEMA_IN:
                return "$$";
            case SCHEMA_OUT:
                return "$^";
            default:
                return "vertex";
        }
    }
}
