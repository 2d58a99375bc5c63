/*
 * StringTemplate model adaptor. It resolves a property by finding the mapped definition for the
 * object's runtime class in the registered Configuration, then calling that definition's getter
 * with the property name.
 */
package com.rallavex.aleph.core.extesion.fmt.adaptor;

import com.rallavex.aleph.core.binding.Configuration;
import com.rallavex.aleph.core.mapper.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ModelAdaptor;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

public class AlephModelAdaptor<M extends Model> implements ModelAdaptor<M> {

    protected static final Logger LOG = LoggerFactory.getLogger(AlephModelAdaptor.class);

    /**
     * Null until registerContext is called. Any property lookup before that throws
     * NullPointerException.
     */
    protected Configuration ctx;

    /**
     * Returns this, so registration can be chained onto construction.
     */
    public AlephModelAdaptor registerContext(Configuration ctx){
        this.ctx = ctx;
        return this;
    }

    @Override
    public Object getProperty(Interpreter interpreter, ST self, M o, Object property, String propertyName) throws STNoSuchPropertyException {
        return ctx.getDefinition(o.getClass()).getter(o, propertyName, true);
    }

}
