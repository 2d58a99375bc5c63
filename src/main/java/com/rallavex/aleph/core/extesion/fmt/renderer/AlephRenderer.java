/*
 * Shared base for StringTemplate attribute renderers that need the mapping Configuration. A
 * context is attached with registerContext. Then getDefinition and columnToString turn lambda
 * metadata into the mapped definition of the lambda's class and the column behind its method name.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.binding.MappedDefinition;
import com.rallavex.aleph.core.extesion.lambda.LambdaMeta;
import com.rallavex.aleph.core.mapper.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.AttributeRenderer;

public abstract class AlephRenderer<T> implements AttributeRenderer<T> {

    protected static final Logger LOG = LoggerFactory.getLogger(AlephRenderer.class);

    /**
     * Null until registerContext is called, so the helpers below fail if a renderer is used before
     * registration.
     */
    protected Configuration ctx;

    /**
     * Returns this, so registration can be chained onto construction.
     */
    public AlephRenderer registerContext(Configuration ctx){
        this.ctx = ctx;
        return this;
    }

    protected final MappedDefinition getDefinition(LambdaMeta meta) {
        final Class<?> instantiatedClass = meta.getInstantiatedClass();
        // Only Model subclasses have mapped definitions, so any other class is rejected with
        // IllegalArgumentException.
        if(Model.class.isAssignableFrom(instantiatedClass)){
            return ctx.getDefinition(instantiatedClass);
        }
        throw new IllegalArgumentException("function instantiatedClass must be extends Model.");
    }

    protected final String columnToString(LambdaMeta meta) {
        // The lambda's implementation method name is the key used to look up the column in the
        // definition.
        return getDefinition(meta).getColumn(meta.getImplMethodName());
    }

}
