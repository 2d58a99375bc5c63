/*
 * Bundles column selections for Traversal's vertex and edge steps: one column with an alias
 * (selectAs), several columns without aliases (select), or a marker from it() with isSchemaRef
 * true and no columns. Columns come as String names or serializable functions, and each column
 * constructor fills one of columns and columnFuncs and leaves the other null.
 */
package com.rallavex.aleph.core.condition.common;

import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

/**
 * Traversal 字段选择语法糖
 */
public class T<M extends Model> {
    public final String[] columns;

    public final SerializableFunction<M, ?>[] columnFuncs;

    public final String[] aliases;

    public int schema;

    public boolean isSchemaRef;

    T(SerializableFunction<M, ?> column, String alias) {
        this.columns = null;
        // Java cannot create a generic array directly, so a raw SerializableFunction array is
        // built and cast, which is an unchecked conversion.
        this.columnFuncs = (SerializableFunction<M, ?>[]) new SerializableFunction[]{column};
        this.aliases = new String[]{alias};
    }

    T(SerializableFunction<M, ?>[] column) {
        this.columns = null;
        this.columnFuncs = column;
        this.aliases = null;
    }


    T(String column, String alias) {
        this.columns = new String[]{column};
        this.columnFuncs = null;
        this.aliases = new String[]{alias};
    }

    T(String[] columns) {
        this.columns = columns;
        this.columnFuncs = null;
        this.aliases = null;
    }

    T(boolean isSchemaRef) {
        this.columns = null;
        this.columnFuncs = null;
        this.aliases = null;
        this.isSchemaRef = isSchemaRef;
    }

    /**
     * Mutates and returns this, so schema can be set inline, as in T.select("name").schema(1).
     */
    public T schema(int schema) {
        this.schema = schema;
        return this;
    }

    public static T selectAs(String column, String alias) {
        return new T<>(column, alias);
    }

    public static <M extends Model, R> T selectAs(SerializableFunction<M, R> column, String alias) {
        return new T<>(column, alias);
    }

    public static T select(String... column) {
        return new T<>(column);
    }    

    @SafeVarargs
    public static <M extends Model, R> T select(SerializableFunction<M, R>... column) {
        return new T<>(column);
    }

    /**
     * Only this factory sets isSchemaRef, and schema stays 0 unless schema(...) is called.
     */
    public static T it() {
        return new T<>(true);
    }
}
