/*
 * Holds the parameter and result handlers used to convert values; each map is loaded at
 * construction from the first AlephParameterHandlerCollector or AlephResultHandlerCollector that
 * ServiceLoader finds. The result map must contain an Object.class entry, which is taken out and
 * kept as the default result handler, while other handlers are looked up by type. Later
 * registrations write into the same loaded maps.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.type.AlephParameterHandler;
import com.rallavex.aleph.core.type.AlephParameterHandlerCollector;
import com.rallavex.aleph.core.type.AlephResultHandler;
import com.rallavex.aleph.core.type.AlephResultHandlerCollector;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AlephHandlerRegistry {
    final static Logger LOG = LoggerFactory.getLogger(AlephHandlerRegistry.class);

    final Configuration configuration;
    final Map<Class, AlephParameterHandler> parameterHandlerMap;
    final Map<Class, AlephResultHandler> resultHandlerMap;
    final AlephResultHandler defaultResultHandler;
    
    AlephHandlerRegistry(final Configuration configuration) {
        this.configuration = configuration;
        // Only the first provider is used. If none exists, the lambda yields null, Optional.map
        // turns that into an empty Optional and orElseThrow raises the binding exception. The
        // returned map is later changed in place by remove and put, so it has to be mutable.
        this.resultHandlerMap = Optional.of(ServiceLoader.load(AlephResultHandlerCollector.class).iterator())
            .map(it -> it.hasNext() ? it.next() : null)
            .map(Supplier::get)
            .orElseThrow(() -> new AlephBindingException("Result handler collector not found."));

        if (LOG.isDebugEnabled()) {
            LOG.debug("Result handler initialize completed");
        }

        if (!resultHandlerMap.containsKey(Object.class)) {
            throw new AlephBindingException("Missing the default handler, Please check dependency has registered.");
        }

        // Because the Object.class entry is removed rather than read,
        // getResultHandler(Object.class) returns null afterwards; the default is reached only
        // through getDefaultResultHandler.
        this.defaultResultHandler = resultHandlerMap.remove(Object.class);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Default Result handler initialize completed");
        }
        this.parameterHandlerMap = Optional.of(ServiceLoader.load(AlephParameterHandlerCollector.class).iterator())
            .map(it -> it.hasNext() ? it.next() : null)
            .map(Supplier::get)
            .orElseThrow(() -> new AlephBindingException("Parameter handler collector not found."));

        if (LOG.isDebugEnabled()) {
            LOG.debug("Parameter handler initialize completed");
        }
    }

    <C> void registerParameterHandler(final Class<C> parameterType,
                                      final AlephParameterHandler parameterHandler) {
        Objects.requireNonNull(parameterType, "parameterType must not be null");
        Objects.requireNonNull(parameterHandler, "parameterHandler must not be null");
        this.parameterHandlerMap.put(parameterType, parameterHandler);
    }

    <C> AlephParameterHandler getParameterHandler(final Class<C> parameterType) {
        // Any List implementation, for example ArrayList, resolves to the List.class handler, and
        // any Set to the Set.class handler, with List checked first; every other type needs an
        // exact key, with no superclass search.
        if (List.class.isAssignableFrom(parameterType)) {
            return parameterHandlerMap.get(List.class);
        }

        if (Set.class.isAssignableFrom(parameterType)) {
            return parameterHandlerMap.get(Set.class);
        }

        return parameterHandlerMap.get(parameterType);
    }

    AlephResultHandler getDefaultResultHandler() {
        // This fails only if the collector mapped Object.class to null, since the constructor
        // already rejects a missing entry.
        return Objects.requireNonNull(this.defaultResultHandler, "Missing the default result handler, Please to check your configuration.");
    }

    <IN, OUT> void registerResultHandler(final Class<OUT> resultType,
                                         final AlephResultHandler<IN, OUT> resultHandler) {
        Objects.requireNonNull(resultType, "resultType must not be null");
        Objects.requireNonNull(resultHandler, "resultHandler must not be null");
        // put replaces any handler already registered for the same type; registering Object.class
        // here does not change the default handler.
        this.resultHandlerMap.put(resultType, resultHandler);
    }

    <IN, OUT> AlephResultHandler<IN, OUT> getResultHandler(final Class<OUT> resultType) {
        return resultHandlerMap.get(resultType);
    }
}
