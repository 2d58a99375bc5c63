/*
 * Function from any object to a primitive boolean, avoiding boxing.
 */
package com.rallavex.aleph.core.extesion.func;

@FunctionalInterface
public interface ToBooleanFunction {
    boolean applyAsBoolean(Object value);
}
