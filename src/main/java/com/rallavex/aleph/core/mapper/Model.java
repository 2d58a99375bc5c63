/*
 * Graph data models: a base record holding an id, a label and a lazily created, synchronized map
 * of free-form properties, with vertex (V) and edge (E) subclasses and a path holder (P).
 * Annotations mark which fields and accessors map to the built-in property names id, label, src
 * and dst. E and V override the setters and putAll only to narrow their return type, so their
 * static factories can chain the calls into one expression. P keeps vertices and edges in two
 * ordered lists and reads the first vertex as the path's start.
 */
package com.rallavex.aleph.core.mapper;

import com.rallavex.aleph.core.annotation.BuiltIn;
import com.rallavex.aleph.core.annotation.Experimental;
import com.rallavex.aleph.core.annotation.Property;
import com.rallavex.aleph.core.annotation.PropertyGetter;
import com.rallavex.aleph.core.annotation.PropertyIgnore;
import com.rallavex.aleph.core.annotation.PropertySetter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

@BuiltIn
@SuppressWarnings("all")
public abstract class Model<R> implements Serializable {

    /**
     * These property names are shared by all models; the label field and its accessors are mapped
     * under TAG's value.
     */
    public static final String TAG = "label";
    public static final String ID = "id";

    @BuiltIn
    @Property(ID)
    protected R id;

    @Property(TAG)
    protected String label;

    /**
     * Stays null until the first put or putAll; the readers below treat null as empty rather than
     * allocating a map.
     */
    @PropertyIgnore
    protected Map<String, Object> props;

    /**
     * Returns null both for a missing key and before any property is set; the cast is unchecked,
     * so a wrong D fails only where the caller uses the value.
     */
    public final <D> D get(String key) {
        return props == null ? null : (D) props.get(key);
    }

    /**
     * With no map yet the default is returned; with a map, a key present with a null value yields
     * null rather than the default, as Map.getOrDefault does.
     */
    public final <D> D getOrDefault(String key, D defaultValue) {
        return props == null ? defaultValue : (D) props.getOrDefault(key, defaultValue);
    }

    @PropertyGetter(TAG)
    public String label() {
        return label;
    }

    @PropertySetter(TAG)
    public Model<R> setLabel(String label) {
        this.label = label;
        return this;
    }

    @PropertyGetter(ID)
    public R id() {
        return id;
    }

    @PropertySetter(ID)
    public Model<R> setId(R id) {
        this.id = id;
        return this;
    }

    /**
     * Returns the same map this model writes to, or null if no property has been set, so callers
     * must null-check it.
     */
    public Map<String, Object> props() {
        return props;
    }

    public Model<R> put(String key, Object value) {
        // A map created here is a synchronized HashMap with no order, unlike the ordered map
        // putAll creates when it runs first.
        if (props == null) {
            props = Collections.synchronizedMap(new HashMap<>());
        }
        props.put(key, value);
        return this;
    }

    /**
     * With no props yet, the caller's map is copied in its order, so later writes never reach it. A
     * null map throws NullPointerException.
     */
    public Model<R> putAll(Map<String, Object> merged) {
        if (props == null) {
            props = Collections.synchronizedMap(new LinkedHashMap<>(merged));
            return this;
        }

        props.putAll(merged);
        return this;
    }

    /**
     * Vertices and edges are held as raw lists and typed only by the generic accessors, so element
     * types are not checked going in or out.
     */
    public static final class P implements Serializable {

        LinkedList vertices;
        LinkedList edges;

        public P(LinkedList<V> vertices, LinkedList<E> edges) {
            this.vertices = vertices;
            this.edges = edges;
        }

        @Experimental
        public <ID> V<ID> src() {
            // The first vertex is the path's start; an empty but non-null list makes get(0) throw
            // IndexOutOfBoundsException.
            return vertices == null ? null : (V<ID>) vertices.get(0);
        }

        public <ID> LinkedList<V<ID>> vertices() {
            return vertices;
        }

        @Experimental
        public <ID, SRC, DST> LinkedList<E<ID, SRC, DST>> edges() {
            return edges;
        }
    }

    @BuiltIn
    public static class E<R, S, D> extends Model<R> {

        public static final String SRC = "src";

        public static final String DST = "dst";

        /**
         * Names of the four built-in edge properties, filled by an instance initializer of an
         * anonymous HashSet subclass.
         */
        public static final Set<String> BUILT_IN = new HashSet<String>() {
            {
                add(SRC);
                add(DST);
                add(ID);
                add(TAG);
            }
        };

        @BuiltIn
        @Property(SRC)
        protected S src;

        @BuiltIn
        @Property(DST)
        protected D dst;

        @PropertyGetter(SRC)
        public S src() {
            return src;
        }

        @PropertyGetter(DST)
        public D dst() {
            return dst;
        }

        @Override
        @PropertyGetter(ID)
        public R id() {
            return super.id();
        }

        @Override
        @PropertyGetter(TAG)
        public String label() {
            return super.label();
        }

        /**
         * This override and those below narrow the return type to E, so of() can chain setId,
         * setSrc, setDst and putAll in one expression.
         */
        @Override
        @PropertySetter(TAG)
        public E<R, S, D> setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        @PropertySetter(ID)
        public E<R, S, D> setId(R id) {
            this.id = id;
            return this;
        }

        @PropertySetter(SRC)
        public E<R, S, D> setSrc(S src) {
            this.src = src;
            return this;
        }

        @PropertySetter(DST)
        public E<R, S, D> setDst(D dst) {
            this.dst = dst;
            return this;
        }

        @Override
        public E<R, S, D> putAll(Map<String, Object> merged) {
            super.putAll(merged);
            return this;
        }

        public static <R, S, D> E<R, S, D> of(S s, D d) {
            return new E<R, S, D>().setSrc(s).setDst(d);
        }

        /**
         * Starts from a fresh edge, so putAll takes its first-call path and copies props in order
         * instead of merging.
         */
        public static <R, S, D> E<R, S, D> of(R id, S s, D d, Map<String, Object> props) {
            return new E<R, S, D>().setId(id).setSrc(s).setDst(d).putAll(props);
        }

        @Override
        public String toString() {
            // Example: id 7, src 1 and dst 2 give "@7#1->2"; with props {w=3} it becomes
            // "@7#1->2:{w=3}"; an unset field prints as null.
            return "@" + id + "#" + src + "->" + dst + (props == null ? "" : ":" + props);
        }
    }

    @BuiltIn
    public static class V<R> extends Model<R> {

        @Override
        @PropertyGetter(ID)
        public R id() {
            return super.id();
        }

        @Override
        @PropertyGetter(TAG)
        public String label() {
            return super.label();
        }

        @Override
        @PropertySetter(ID)
        public V setId(R id) {
            this.id = id;
            return this;
        }

        @Override
        @PropertySetter(TAG)
        public V setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public V putAll(Map<String, Object> merged) {
            super.putAll(merged);
            return this;
        }

        public static <R> V<R> of(R id) {
            return new V<R>().setId(id);
        }

        public static <R> V<R> of(R id, Map<String, Object> props) {
            return new V<R>().setId(id).putAll(props);
        }

        @Override
        public String toString() {
            // Example: id 5 with no props prints "@5"; with props {name=a} it prints
            // "@5:{name=a}".
            return "@" + id + (props == null ? "" : ":" + props);
        }
    }
}
