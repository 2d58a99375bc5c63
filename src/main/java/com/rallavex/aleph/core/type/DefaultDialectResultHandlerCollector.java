/*
 * Builds the result handlers that turn Nebula ValueWrappers into Java values, keyed by the Java
 * type produced. Everything goes through plain, which checks the wrapper's kind in a fixed order
 * and recurses into lists, sets, maps and paths. Vertices, edges and paths become Model.V, Model.E
 * and Model.P through vertex and edge. The typed handlers call plain and then cast or convert its
 * result. A decoding failure becomes an AlephSerializedException.
 */
package com.rallavex.aleph.core.type;

import com.rallavex.aleph.core.exception.AlephSerializedException;
import com.rallavex.aleph.core.mapper.Model;
import com.vesoft.nebula.client.graph.data.DateTimeWrapper;
import com.vesoft.nebula.client.graph.data.DateWrapper;
import com.vesoft.nebula.client.graph.data.Node;
import com.vesoft.nebula.client.graph.data.PathWrapper;
import com.vesoft.nebula.client.graph.data.Relationship;
import com.vesoft.nebula.client.graph.data.TimeWrapper;
import com.vesoft.nebula.client.graph.data.ValueWrapper;

import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Turns the Nebula client's {@link ValueWrapper} into Java values. The Object.class default gives
 * the plain value: String, Long, Double, Boolean, List, Set, Map, the date types, null, and
 * vertices, edges and paths as Model.V, Model.E and Model.P. The others give a model field's type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DefaultDialectResultHandlerCollector implements AlephResultHandlerCollector {

    @Override
    public Map<Class, AlephResultHandler> get() {
        final Map<Class, AlephResultHandler> handlers = new HashMap<>();
        // The Object.class entry is the default that DefaultAlephSession falls back to when no
        // typed handler fits.
        handlers.put(Object.class, (AlephResultHandler<ValueWrapper, Object>) DefaultDialectResultHandlerCollector::plain);
        handlers.put(String.class, (AlephResultHandler<ValueWrapper, String>) value -> {
            final Object plain = plain(value);
            // Any plain value is stringified, so a long 7 gives "7" and a list gives its toString
            // text.
            return plain == null ? null : plain.toString();
        });
        // The number is converted with Java's narrowing rules, so a double 2.9 gives Long 2 and a
        // long beyond int range wraps in intValue. A value that is not a Number throws
        // ClassCastException.
        handlers.put(Long.class, (AlephResultHandler<ValueWrapper, Long>) value -> number(value) == null ? null : number(value).longValue());
        handlers.put(Integer.class, (AlephResultHandler<ValueWrapper, Integer>) value -> number(value) == null ? null : number(value).intValue());
        handlers.put(Short.class, (AlephResultHandler<ValueWrapper, Short>) value -> number(value) == null ? null : number(value).shortValue());
        handlers.put(Byte.class, (AlephResultHandler<ValueWrapper, Byte>) value -> number(value) == null ? null : number(value).byteValue());
        handlers.put(Double.class, (AlephResultHandler<ValueWrapper, Double>) value -> number(value) == null ? null : number(value).doubleValue());
        handlers.put(Float.class, (AlephResultHandler<ValueWrapper, Float>) value -> number(value) == null ? null : number(value).floatValue());
        // A plain cast: any non-boolean value throws ClassCastException, and null stays null.
        handlers.put(Boolean.class, (AlephResultHandler<ValueWrapper, Boolean>) value -> (Boolean) plain(value));
        handlers.put(LocalDate.class, (AlephResultHandler<ValueWrapper, LocalDate>) value -> (LocalDate) plain(value));
        handlers.put(LocalDateTime.class, (AlephResultHandler<ValueWrapper, LocalDateTime>) value -> (LocalDateTime) plain(value));
        handlers.put(LocalTime.class, (AlephResultHandler<ValueWrapper, LocalTime>) value -> (LocalTime) plain(value));
        handlers.put(Date.class, (AlephResultHandler<ValueWrapper, Date>) value -> {
            // The server's datetime is read as UTC to build the instant, matching how the
            // parameter side writes a Date.
            final LocalDateTime dateTime = (LocalDateTime) plain(value);
            return dateTime == null ? null : Date.from(dateTime.toInstant(ZoneOffset.UTC));
        });
        return handlers;
    }

    private static Number number(ValueWrapper value) {
        return (Number) plain(value);
    }

    static Object plain(ValueWrapper value) {
        try {
            // A null wrapper, a NULL value and an empty value all map to null.
            if (value == null || value.isNull() || value.isEmpty()) {
                return null;
            } else if (value.isBoolean()) {
                return value.asBoolean();
            } else if (value.isLong()) {
                return value.asLong();
            } else if (value.isDouble()) {
                return value.asDouble();
            } else if (value.isString()) {
                return value.asString();
            } else if (value.isList()) {
                // Elements are converted recursively, so a list of vertices gives a List of
                // Model.V.
                return value.asList().stream().map(DefaultDialectResultHandlerCollector::plain).collect(Collectors.toList());
            } else if (value.isSet()) {
                // The LinkedHashSet keeps the order in which the client's set yields its elements.
                return value.asSet().stream().map(DefaultDialectResultHandlerCollector::plain).collect(Collectors.toCollection(LinkedHashSet::new));
            } else if (value.isMap()) {
                return properties(value.asMap());
            } else if (value.isDate()) {
                final DateWrapper date = value.asDate();
                return LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
            } else if (value.isDateTime()) {
                final DateTimeWrapper dateTime = value.asDateTime();
                // The server's microseconds become nanoseconds, so 123 microseconds give 123000
                // nanoseconds.
                return LocalDateTime.of(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),
                    dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getMicrosec() * 1000);
            } else if (value.isTime()) {
                final TimeWrapper time = value.asTime();
                return LocalTime.of(time.getHour(), time.getMinute(), time.getSecond(), time.getMicrosec() * 1000);
            } else if (value.isVertex()) {
                return vertex(value.asNode());
            } else if (value.isEdge()) {
                return edge(value.asRelationship());
            } else if (value.isPath()) {
                final PathWrapper path = value.asPath();
                final LinkedList<Model.V> vertices = new LinkedList<>();
                for (Node node : path.getNodes()) {
                    vertices.add(vertex(node));
                }
                final LinkedList<Model.E> edges = new LinkedList<>();
                for (Relationship relationship : path.getRelationships()) {
                    edges.add(edge(relationship));
                }
                return new Model.P(vertices, edges);
            }
            // Any kind not checked above falls back to the wrapper's own toString.
            return value.toString();
        } catch (UnsupportedEncodingException e) {
            throw new AlephSerializedException("Decoding " + value + " failed", e);
        }
    }

    private static Map<String, Object> properties(Map<String, ValueWrapper> properties) {
        final Map<String, Object> plain = new LinkedHashMap<>();
        // The LinkedHashMap keeps the client map's iteration order while each value is converted
        // with plain.
        properties.forEach((key, value) -> plain.put(key, plain(value)));
        return plain;
    }

    private static Model.V vertex(Node node) throws UnsupportedEncodingException {
        // The id is converted with plain, so it is a String or Long as the server returned it.
        final Model.V vertex = Model.V.of(plain(node.getId()));
        final List<String> tags = node.tagNames();
        if (!tags.isEmpty()) {
            vertex.setLabel(tags.get(0));
        }
        for (String tag : tags) {
            // All tags' properties are merged into one map, and a key shared by two tags keeps the
            // later tag's value.
            vertex.putAll(properties(node.properties(tag)));
        }
        return vertex;
    }

    private static Model.E edge(Relationship relationship) throws UnsupportedEncodingException {
        // The ranking becomes the edge's id, as in DefaultAlephSession.selectList.
        final Model.E edge = Model.E.of(relationship.ranking(), plain(relationship.srcId()), plain(relationship.dstId()),
            properties(relationship.properties()));
        return edge.setLabel(relationship.edgeName());
    }
}
