/*
 * Consumer whose body may throw a checked exception, plus an adapter that turns it into a plain
 * Consumer.
 */
package com.rallavex.aleph.core.extesion.func;

import com.rallavex.aleph.core.exception.AlephException;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     * @throws E exception
     */
    void accept(T t) throws E;

    /**
     * A null consumer fails at once. Otherwise, any Throwable from the consumer, errors included,
     * is passed to exceptionSupplier, and the AlephException it returns is thrown in its place.
     */
    static <T, X extends AlephException> Consumer<T> check(ThrowingConsumer<? super T, ?> consumer, Function<Throwable, ? extends X> exceptionSupplier) {
        Objects.requireNonNull(consumer);
        return t -> {
            try {
                consumer.accept(t);
            } catch (Throwable ex) {
                throw exceptionSupplier.apply(ex);
            }
        };
    }

}
