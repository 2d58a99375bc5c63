/*
 * Writes the condition text for a predicate chain. toString walks the chain, predicate writes each
 * node's column, operator and literal value, and getSchemaColumn resolves each column against the
 * head's schema. Values become literals through AlephParameterHandler with this renderer's
 * Configuration.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.constants.OP;
import com.rallavex.aleph.core.extesion.lambda.LambdaMeta;
import com.rallavex.aleph.core.type.AlephParameterHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

/**
 * Writes a predicate or an assignment. A chain made with or/xor is written in parentheses, every
 * node with the schema of its head. Columns of the vertex schema stay bare, as UPDATE's SET and
 * WHEN want them; the others are read from the edge, $$ or $^.
 */
public class DefaultDialectPredicateRenderer extends AlephPredicateRenderer {

    @Override
    public String toString(P predicate, String formatString, Locale locale) {
        // A single predicate is written without parentheses.
        if (predicate.next == null) {
            return predicate(predicate, predicate.schema);
        }
        final StringBuilder builder = new StringBuilder("(");
        for (P node = predicate; node != null; node = node.next) {
            builder.append(predicate(node, predicate.schema));
            if (node.next != null) {
                // Any link that is not XOR, including a null one, is written as OR; for vertex
                // columns a and b the chain reads (a == x OR b > y), with x and y the literals.
                builder.append(node.connection == OP.XOR ? " XOR " : " OR ");
            }
        }
        return builder.append(')').toString();
    }

    private String predicate(P predicate, int schema) {
        // The column is either given as text or read from a method reference through its lambda
        // metadata.
        final String column = getSchemaColumn(predicate.column != null ? predicate.column
            : columnToString(LambdaMeta.extract(predicate.columnFunc)), schema);
        switch (predicate.op) {
            // The null tests carry no value, so predicate.value is ignored for them.
            case ISNULL:
                return column + " IS NULL";
            case NOT_NULL:
                return column + " IS NOT NULL";
            // IN and NOT IN need a Collection value; it is copied into a list before it is made a
            // literal, and a value of any other type throws ClassCastException.
            case IN:
            case NOT_IN:
                return column + operator(predicate.op)
                    + AlephParameterHandler.literal(new ArrayList<>((Collection<?>) predicate.value), ctx);
            default:
                return column + operator(predicate.op) + AlephParameterHandler.literal(predicate.value, ctx);
        }
    }

    /**
     * OR, XOR and any other link operator throw here, since toString only ever passes a node's own
     * op and writes links itself.
     */
    private static String operator(OP op) {
        switch (op) {
            // ASSIGN gives a single = for SET clauses, and EQ gives == for comparisons.
            case ASSIGN:
                return " = ";
            case EQ:
                return " == ";
            case NE:
                return " != ";
            case LT:
                return " < ";
            case LE:
                return " <= ";
            case GT:
                return " > ";
            case GE:
                return " >= ";
            case IN:
                return " IN ";
            case NOT_IN:
                return " NOT IN ";
            case CONTAINS:
                return " CONTAINS ";
            case STARTS_WITH:
                return " STARTS WITH ";
            case NOT_STARTS_WITH:
                return " NOT STARTS WITH ";
            case ENDS_WITH:
                return " ENDS WITH ";
            case NOT_ENDS_WITH:
                return " NOT ENDS WITH ";
            default:
                throw new IllegalArgumentException("Not a predicate operator: " + op);
        }
    }

    @Override
    public String getSchemaColumn(String column, int schema) {
        // Only vertex-schema columns stay bare; in the edge schema id becomes rank(edge) and x
        // becomes properties(edge).x, and in the destination schema x becomes properties($$).x.
        return schema == SCHEMA_V ? column : DefaultDialectSelectionRenderer.qualified(column, schema, getSchemaRef(schema));
    }

    @Override
    public String getSchemaRef(int schema) {
        return DefaultDialectSelectionRenderer.ref(schema);
    }
}
