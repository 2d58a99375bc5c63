/*
 * Supplies the handlers that write Java values as nGQL literals, keyed by the class they accept.
 * Strings and characters are quoted and escaped through quote. Numbers and booleans are written
 * with String.valueOf. Lists and Sets are joined by rendering each element through
 * AlephParameterHandler.literal, so elements use their own handlers. The date types are wrapped in
 * date(), datetime() or time() around their quoted toString text. A new mutable HashMap is
 * returned on each call.
 */
package com.rallavex.aleph.core.type;

import com.rallavex.aleph.core.binding.Configuration;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * nGQL literals: strings in double quotes with quote, backslash and line breaks escaped, numbers
 * and booleans bare, a List as [..], a Set as {..}, and the date types as date(), datetime() and
 * time() of their ISO text (a java.util.Date in UTC).
 */
@SuppressWarnings("rawtypes")
public class DefaultDialectParameterHandlerCollector implements AlephParameterHandlerCollector {

    @Override
    public Map<Class, AlephParameterHandler> get() {
        final Map<Class, AlephParameterHandler> handlers = new HashMap<>();
        // String.valueOf writes 30 as 30, 2.5 as 2.5 and false as false.
        final AlephParameterHandler<Object> bare = (value, configuration) -> String.valueOf(value);
        final AlephParameterHandler<Object> text = (value, configuration) -> quote(String.valueOf(value));
        handlers.put(String.class, text);
        handlers.put(Character.class, text);
        handlers.put(Integer.class, bare);
        handlers.put(Long.class, bare);
        handlers.put(Short.class, bare);
        handlers.put(Byte.class, bare);
        handlers.put(Float.class, bare);
        handlers.put(Double.class, bare);
        handlers.put(Boolean.class, bare);
        // Each element goes back through literal, so [1, "x", null] renders as [1, "x", NULL], and
        // an empty list as [].
        handlers.put(List.class, (AlephParameterHandler<Collection<?>>) (value, configuration) -> join("[", value, "]", configuration));
        handlers.put(Set.class, (AlephParameterHandler<Collection<?>>) (value, configuration) -> join("{", value, "}", configuration));
        handlers.put(LocalDate.class, (value, configuration) -> "date(" + quote(value.toString()) + ")");
        handlers.put(LocalDateTime.class, (value, configuration) -> "datetime(" + quote(value.toString()) + ")");
        handlers.put(LocalTime.class, (value, configuration) -> "time(" + quote(value.toString()) + ")");
        // The Date's instant is read at UTC, so the datetime literal holds UTC wall-clock time
        // whatever the JVM's zone.
        handlers.put(Date.class, (AlephParameterHandler<Date>) (value, configuration) ->
            "datetime(" + quote(value.toInstant().atOffset(ZoneOffset.UTC).toLocalDateTime().toString()) + ")");
        return handlers;
    }

    private static String join(String open, Collection<?> values, String close, Configuration configuration) {
        return values.stream().map(value -> AlephParameterHandler.literal(value, configuration))
            .collect(Collectors.joining(", ", open, close));
    }

    static String quote(String value) {
        // The capacity counts the value plus two quotes; escapes grow the builder past it.
        final StringBuilder builder = new StringBuilder(value.length() + 2).append('"');
        // Only double quote, backslash, line feed and carriage return are escaped, so say "hi" \
        // bye becomes "say \"hi\" \\ bye"; other characters, tab included, are copied as they are.
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.append('"').toString();
    }
}
