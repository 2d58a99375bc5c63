/*
 * Builds the handler, mapper and template registries, hands each of them this Configuration, and
 * publishes itself as the current one in a static field. Every public method only delegates to one
 * of the registries. Building a second Configuration replaces the first as current, so every
 * render after that uses the templates of the newer one, even for sessions made from the older
 * one.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.mapper.Mapper;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSession;
import com.rallavex.aleph.core.type.AlephParameterHandler;
import com.rallavex.aleph.core.type.AlephResultHandler;

/**
 * Builds and holds the mapper, handler and template registries. The statement builders of
 * {@link AlephWrappers} have no Configuration in hand, so they render with the one built last.
 */
@SuppressWarnings("all")
public class Configuration {

    /**
     * volatile makes a Configuration built on one thread visible to renders on another.
     */
    private static volatile Configuration current;

    final AlephHandlerRegistry handlerRegistry;
    final AlephMapperRegistry mapperRegistry;
    final AlephTemplateRegistry templateRegistry;

    public Configuration() {
        this.handlerRegistry = new AlephHandlerRegistry(this);
        this.mapperRegistry = new AlephMapperRegistry(this);
        this.templateRegistry = new AlephTemplateRegistry(this);
        // This assignment runs after all three registries exist, so a thread that reads current
        // sees them already set.
        current = this;
    }

    /**
     * Fails when nothing has been built yet, for example when a statement is rendered before any
     * Configuration is created.
     */
    static Configuration current() {
        final Configuration configuration = current;
        if (configuration == null) {
            throw new AlephBindingException("No Configuration has been built.");
        }
        return configuration;
    }

    public <M extends Mapper> void addMapper(final Class<M> mapperType) {
        mapperRegistry.addMapper(mapperType);
    }

    /**
     * The mapper returned is tied to the given session.
     */
    public <M extends Mapper> M mapper(final Class<M> mapperType, final AlephSession session) {
        return mapperRegistry.mapper(mapperType, session);
    }

    /**
     * The renderers look definitions up with a model's runtime class, for example
     * model.getClass().
     */
    public MappedDefinition getDefinition(final Class clazz) {
        return mapperRegistry.getDefinition(clazz);
    }

    public <M extends Model> void registerDefinition(final Class<M> modelClazz, final MappedDefinition<M> definition) {
        mapperRegistry.registerDefinition(modelClazz, definition);
    }

    public <C> void registerParameterHandler(final Class<C> parameterType, final AlephParameterHandler parameterHandler) {
        handlerRegistry.registerParameterHandler(parameterType, parameterHandler);
    }

    public <C> AlephParameterHandler getParameterHandler(final Class<C> parameterType) {
        return handlerRegistry.getParameterHandler(parameterType);
    }

    public <IN, OUT> void registerResultHandler(final Class<OUT> resultType, final AlephResultHandler<IN, OUT> resultHandler) {
        handlerRegistry.registerResultHandler(resultType, resultHandler);
    }

    public <IN, OUT> AlephResultHandler<IN, OUT> getResultHandler(final Class<OUT> resultType) {
        return handlerRegistry.getResultHandler(resultType);
    }

    public AlephResultHandler getDefaultResultHandler() {
        return handlerRegistry.getDefaultResultHandler();
    }
}
