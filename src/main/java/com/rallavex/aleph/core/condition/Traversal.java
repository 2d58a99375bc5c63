/*
 * Declares the steps of a chained graph traversal: edge steps inE, outE and bothE with optional
 * depth bounds, vertex steps inV and outV, and an edge step E, which take P conditions or T column
 * selections. It also adds function-based overloads for ordering, grouping and aggregates. Every
 * method returns Traversal, so steps and Query's inherited calls mix in one expression. The
 * function overloads take their model type M per call, so one chain can name columns of different
 * models.
 */
package com.rallavex.aleph.core.condition;

import com.rallavex.aleph.core.condition.common.P;
import com.rallavex.aleph.core.condition.common.T;
import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

import java.io.Serializable;

/**
 * 点边图遍历
 */
public interface Traversal extends Query<Traversal> {

    // 以边为起点的遍历
    Traversal inE(int minDepth, int maxDepth, Class<? extends Model.E>... edges);

    /**
     * Each edge step has three depth forms (minimum and maximum, maximum only, or neither), and
     * each form takes edge types either as Model.E classes or as String names.
     */
    Traversal inE(int minDepth, int maxDepth, String... edges);

    Traversal inE(int maxDepth, Class<? extends Model.E>... edges);

    Traversal inE(int maxDepth, String... edges);

    Traversal inE(Class<? extends Model.E>... edges);

    Traversal inE(String... edges);

    Traversal outE(int minDepth, int maxDepth, Class<? extends Model.E>... edges);

    Traversal outE(int minDepth, int maxDepth, String... edges);

    Traversal outE(int maxDepth, Class<? extends Model.E>... edges);

    Traversal outE(int maxDepth, String... edges);

    Traversal outE(Class<? extends Model.E>... edges);

    Traversal outE(String... edges);

    Traversal bothE(int minDepth, int maxDepth, Class<? extends Model.E>... edges);

    Traversal bothE(int minDepth, int maxDepth, String... edges);

    Traversal bothE(int maxDepth, Class<? extends Model.E>... edges);

    Traversal bothE(int maxDepth, String... edges);

    Traversal bothE(Class<? extends Model.E>... edges);

    Traversal bothE(String... edges);

    // 以点为起点的遍历

    <V extends Model.V> Traversal inV(P<V> ...condition);

    <V extends Model.V> Traversal inV(T<V> ...condition);

    <V extends Model.V> Traversal outV(P<V> ...condition);

    <V extends Model.V> Traversal outV(T<V> ...condition);



    <E extends Model.E> Traversal E(P<E> ...condition);

    <E extends Model.E> Traversal E(T<E> ...condition);


    <M extends Model, R extends Serializable> Traversal orderByAsc(SerializableFunction<M, R> ...columns);

    <M extends Model, R extends Serializable> Traversal orderByDesc(SerializableFunction<M, R> ...columns);

    <M extends Model, R extends Serializable> Traversal groupBy(SerializableFunction<M, R> ...columns);

    <M extends Model, R extends Number> Traversal sum(SerializableFunction<M, R> column, String alias);

    <M extends Model, R extends Number> Traversal avg(SerializableFunction<M, R> column, String alias);

    <M extends Model, R extends Number> Traversal max(SerializableFunction<M, R> column, String alias);

    <M extends Model, R extends Number> Traversal min(SerializableFunction<M, R> column, String alias);

    <M extends Model, R extends Serializable> Traversal count(SerializableFunction<M, R> column, String alias);
    
    
}
