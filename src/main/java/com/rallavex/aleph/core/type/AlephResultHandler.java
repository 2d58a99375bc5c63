package com.rallavex.aleph.core.type;

/**
 * Turns a value the graph server returned (IN) into a Java type (OUT).
 */
@FunctionalInterface
public interface AlephResultHandler<IN, OUT> {

    OUT handle(IN value);
}
