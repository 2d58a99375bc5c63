/*
 * Function of an object and a primitive int that returns an object.
 */
package com.rallavex.aleph.core.extesion.func;

@FunctionalInterface
public interface ObjIntBiFunction {
    Object apply(Object value, int number);
}
