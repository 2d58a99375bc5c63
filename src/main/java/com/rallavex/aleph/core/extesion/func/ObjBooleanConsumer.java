/*
 * Consumer of an object and a primitive boolean, with no result.
 */
package com.rallavex.aleph.core.extesion.func;

@FunctionalInterface
public interface ObjBooleanConsumer {
    void accept(Object value, boolean flag);
}
