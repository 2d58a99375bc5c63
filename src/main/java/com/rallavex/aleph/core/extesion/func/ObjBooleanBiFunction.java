/*
 * Function of an object and a primitive boolean that returns an object.
 */
package com.rallavex.aleph.core.extesion.func;

@FunctionalInterface
public interface ObjBooleanBiFunction {
    Object apply(Object value, boolean flag);
}
