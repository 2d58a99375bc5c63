package com.rallavex.aleph.core.binding;

import com.rallavex.aleph.core.exception.AlephBindingException;
import com.rallavex.aleph.core.exception.AlephException;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

/**
 * One constant per template of META-INF/dialect-render.properties, of the same name. The arguments
 * of {@link #render(Object...)} are given to the template under the attribute names, by position.
 */
enum AlephDialectRender {
    saveV("tag", "models"),
    saveE("tag", "models"),
    deleteV("tag", "ids", "withEdge"),
    deleteE("tag", "edges"),
    selectV("tag", "ids"),
    selectE("tag", "edges"),
    fetchV("tag", "from", "selection", "groupBy", "count", "sum", "avg", "max", "min", "orderAsc", "orderDesc", "skip", "limit"),
    fetchE("tag", "from", "selection", "groupBy", "count", "sum", "avg", "max", "min", "orderAsc", "orderDesc", "skip", "limit"),
    updateV("tag", "from", "predicates", "assigns"),
    updateE("tag", "from", "predicates", "assigns"),
    traversal("stepM", "stepN", "from", "over", "direction", "predicates", "selections", "groupBy", "count", "sum", "avg", "max", "min", "orderAsc", "orderDesc", "skip", "limit"),
    path("steps", "from", "to", "shortest", "over", "direction", "predicates", "orderAsc", "orderDesc", "limit");

    private final String[] attributes;

    AlephDialectRender(String... attributes) {
        this.attributes = attributes;
    }

    /**
     * Renders with a template group borrowed from the pool of the Configuration built last, and
     * gives the group back.
     */
    String render(Object... args) {
        final GenericObjectPool<STGroup> pool = Configuration.current().templateRegistry.templateGroup;
        STGroup group = null;
        try {
            group = pool.borrowObject();
            final ST template = group.getInstanceOf(name());
            for (int i = 0; i < attributes.length; i++) {
                template.add(attributes[i], i < args.length ? args[i] : null);
            }
            return template.render();
        } catch (AlephException e) {
            throw e;
        } catch (Exception e) {
            throw new AlephBindingException("Rendering " + name() + " failed", e);
        } finally {
            if (group != null) {
                pool.returnObject(group);
            }
        }
    }
}
