/*
 * Keeps mapper interfaces and model definitions. addMapper derives the model class from a mapper's
 * generic interface and stores a MapperProxyFactory for it, and mapper later asks that factory for
 * an instance bound to a session, so a mapper type must be added before it is requested.
 * getDefinition and registerDefinition manage a separate MappedDefinition per model class.
 */
package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.mapper.Mapper;
import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.aleph.core.session.AlephSession;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AlephMapperRegistry {
    final Configuration configuration;
    final Map<Class<? extends Model>, MappedDefinition> mappedDefinitions = new ConcurrentHashMap<>();
    final Map<Class<? extends Mapper>, MapperProxyFactory> knownMappers = new HashMap<>();

    AlephMapperRegistry(final Configuration configuration) {
        this.configuration = configuration;
    }
    
    <M extends Mapper> M mapper(final Class<M> mapperType, final AlephSession session) {
        final MapperProxyFactory mapperProxyFactory = knownMappers.get(mapperType);
        if (mapperProxyFactory == null) {
            throw new AlephBindingException("Type " + mapperType + " Missing registered.");
        }
        try {
            // Any failure while building the instance is rethrown as AlephBindingException, with
            // the cause kept.
            return (M) mapperProxyFactory.newInstance(session);
        } catch (Exception e) {
            throw new AlephBindingException("Error getting mapper instance. Cause: " + e, e);
        }
    }

    <M extends Mapper> void addMapper(final Class<M> mapperType) {
        if (!mapperType.isInterface()) {
            throw new AlephBindingException("Type " + mapperType + " must be interface");
        }

        if (knownMappers.containsKey(mapperType)) {
            throw new AlephBindingException("Type " + mapperType + " is already register.");
        }

        Type[] genericInterfaces = mapperType.getGenericInterfaces();
        if (genericInterfaces.length < 1) {
            throw new AlephBindingException("Illegal mapperType, genericInterface must be declare.");
        }
        // The model type is the first type argument of the first declared super-interface; for an
        // interface extending Mapper<User>, genericInterfaces[0] is Mapper<User> and the model is
        // User. If that first super-interface is not parameterized, this cast throws
        // ClassCastException.
        Type[] actualTypeArguments = ((ParameterizedType) genericInterfaces[0]).getActualTypeArguments();
        if (actualTypeArguments.length < 1) {
            throw new AlephBindingException("Illegal mapperType, genericInterface type arguments must be declare.");
        }

        // The definition built here goes only into the proxy factory and is not stored in
        // mappedDefinitions.
        knownMappers.put(mapperType, new MapperProxyFactory(mapperType, new MappedDefinition(configuration, (Class) actualTypeArguments[0])));
    }

    MappedDefinition getDefinition(final Class<? extends Model> clazz) {
        // compute creates a definition with the extra true flag on the first request and returns
        // the stored one afterwards, doing this atomically per key.
        return mappedDefinitions.compute(clazz, (ign, definition) -> {
            if (definition == null) {
                return new MappedDefinition(configuration, clazz, true);
            }
            return definition;
        });
    }

    <M extends Model> void registerDefinition(final Class<M> modelClazz, final MappedDefinition<M> definition) {
        // Because getDefinition stores what it creates, registering a class after getDefinition
        // has been called for it fails here as a duplicate.
        if (mappedDefinitions.containsKey(modelClazz)) {
            throw new AlephBindingException("Model:" + modelClazz + " Definition is already registered.");
        }
        mappedDefinitions.put(modelClazz, definition);
    }
}
