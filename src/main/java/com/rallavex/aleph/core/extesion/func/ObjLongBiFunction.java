/*
 * Function of an object and a primitive long that returns an object.
 */
package com.rallavex.aleph.core.extesion.func;

@FunctionalInterface
public interface ObjLongBiFunction {
    Object apply(Object value, long number);
}
