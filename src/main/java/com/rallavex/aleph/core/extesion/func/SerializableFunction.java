/*
 * Function that also implements Serializable, so lambdas targeting it are serializable.
 */
package com.rallavex.aleph.core.extesion.func;

import java.io.Serializable;
import java.util.function.Function;

@FunctionalInterface
public interface SerializableFunction<T, R> extends Function<T, R>, Serializable {
}
