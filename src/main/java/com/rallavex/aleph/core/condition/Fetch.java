/*
 * Declares the fluent select, ordering, grouping and aggregate calls for fetching one model type
 * T. Besides Query's String-name forms, it adds overloads that name columns by serializable
 * functions on T. Every method returns Fetch<T>, so calls chain, and as a Wrapper the finished
 * chain yields its String form through render().
 */
package com.rallavex.aleph.core.condition;

import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

import java.io.Serializable;

public interface Fetch<T extends Model> extends Query<Fetch<T>> {

    Fetch<T> select(String... columns);
    
    <R extends Serializable> Fetch<T> select(SerializableFunction<T, R>... columns);

    <R extends Serializable> Fetch<T> orderByAsc(SerializableFunction<T, R>... columns);

    <R extends Serializable> Fetch<T> orderByDesc(SerializableFunction<T, R>... columns);

    <R extends Serializable> Fetch<T> groupBy(SerializableFunction<T, R>... columns);

    <R extends Number> Fetch<T> sum(SerializableFunction<T, R> column, String alias);


    <R extends Number> Fetch<T> avg(SerializableFunction<T, R> column, String alias);


    <R extends Number> Fetch<T> max(SerializableFunction<T, R> column, String alias);

    <R extends Number> Fetch<T> min(SerializableFunction<T, R> column, String alias);


    <R extends Serializable> Fetch<T> count(SerializableFunction<T, R> column, String alias);
}
