/*
 * Supplies edge properties to StringTemplate. The names id, src and dst, matched in any letter
 * case, are read straight from the edge through its accessors and must not be null. Any other name
 * falls through to the configuration-based lookup in AlephModelAdaptor.
 */
package com.rallavex.aleph.core.extesion.fmt.adaptor;

import com.rallavex.aleph.core.mapper.Model;

import java.util.Objects;

import org.stringtemplate.v4.Interpreter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.misc.STNoSuchPropertyException;

public class AlephEdgeAdaptor extends AlephModelAdaptor<Model.E> {

    /**
     * The three check methods are protected hooks that subclasses can override. By default, each
     * one throws NullPointerException with its own message on null and otherwise returns the value
     * unchanged.
     */
    protected Object checkId(Object id) {
        return Objects.requireNonNull(id, "EID is required, must not be null");
    }

    protected Object checkSrc(Object src) {
        return Objects.requireNonNull(src, "E#src VID is required, must not be null.");
    }

    protected Object checkDst(Object dst) {
        return Objects.requireNonNull(dst, "E#dst VID is required, must not be null.");
    }

    @Override
    public Object getProperty(Interpreter interpreter, ST self, Model.E o, Object property, String propertyName) throws STNoSuchPropertyException {
        // Matching ignores case, so a template reference such as e.SRC still resolves to src()
        // below.
        if (propertyName.equalsIgnoreCase("id"))  return checkId(o.id());
        if (propertyName.equalsIgnoreCase("src")) return checkSrc(o.src());
        if (propertyName.equalsIgnoreCase("dst")) return checkDst(o.dst());
        return super.getProperty(interpreter, self, o, property, propertyName);
    }

}
