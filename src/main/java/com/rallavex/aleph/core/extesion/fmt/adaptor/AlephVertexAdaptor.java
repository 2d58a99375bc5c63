/*
 * Vertex version of the model adaptor. The id property, in any letter case, is read directly from
 * the vertex, and a null id throws NullPointerException. Every other name uses the configuration
 * lookup.
 */
package com.rallavex.aleph.core.extesion.fmt.adaptor;

import com.rallavex.aleph.core.mapper.Model;

import java.util.Objects;

import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

public class AlephVertexAdaptor extends AlephModelAdaptor<Model.V> {

    @Override
    public Object getProperty(Interpreter interpreter, ST self, Model.V o, Object property, String propertyName) throws STNoSuchPropertyException {
        if (propertyName.equalsIgnoreCase("id"))  return Objects.requireNonNull(o.id(), "VID is required, must not be null.");
        return super.getProperty(interpreter, self, o, property, propertyName);
    }

}
