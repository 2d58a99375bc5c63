/*
 * Declares a chained update for model type T: where filters (eq, ne, gt, ge, lt, le, isNull,
 * notNull) and set assignments. Every operation has four overloads, naming the column by a
 * serializable function on T or by a String, each with and without a leading boolean condition. In
 * the function forms, val must match the function's result type R. Every call returns Update<T>,
 * and as a Wrapper the finished chain yields its String form through render().
 */
package com.rallavex.aleph.core.condition;

import com.rallavex.aleph.core.extesion.func.SerializableFunction;
import com.rallavex.aleph.core.mapper.Model;

import java.io.Serializable;

/**
 * Extends Wrapper directly rather than Query, so unlike Fetch it has no ordering, grouping,
 * aggregate or limit calls.
 */
public interface Update<T extends Model> extends Wrapper {


    //**************************************/ where条件 //*******************************************//

    
    <R extends Serializable> Update<T> eq(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> eq(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> eq(String column, R val);

    <R extends Serializable> Update<T> eq(boolean condition, String column, R val);




    <R extends Serializable> Update<T> ne(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> ne(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> ne(String column, R val);

    <R extends Serializable> Update<T> ne(boolean condition, String column, R val);



    <R extends Serializable> Update<T> gt(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> gt(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> gt(String column, R val);

    <R extends Serializable> Update<T> gt(boolean condition, String column, R val);



    <R extends Serializable> Update<T> ge(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> ge(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> ge(String column, R val);

    <R extends Serializable> Update<T> ge(boolean condition, String column, R val);



    <R extends Serializable> Update<T> lt(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> lt(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> lt(String column, R val);

    <R extends Serializable> Update<T> lt(boolean condition, String column, R val);


    <R extends Serializable> Update<T> le(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> le(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> le(String column, R val);

    <R extends Serializable> Update<T> le(boolean condition, String column, R val);





    /**
     * The null checks take no value, and their function forms accept any Serializable column type
     * through a wildcard instead of a type parameter R.
     */
    Update<T> isNull(String column);

    Update<T> isNull(boolean condition, String column);

    Update<T> isNull(SerializableFunction<T, ? extends Serializable> column);

    Update<T> isNull(boolean condition, SerializableFunction<T, ? extends Serializable> column);

    Update<T> notNull(String column);

    Update<T> notNull(boolean condition, String column);

    Update<T> notNull(SerializableFunction<T, ? extends Serializable> column);

    Update<T> notNull(boolean condition, SerializableFunction<T, ? extends Serializable> column);



    //**************************************/ set操作 //*******************************************//

    <R extends Serializable> Update<T> set(SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> set(boolean condition, SerializableFunction<T, R> column, R val);

    <R extends Serializable> Update<T> set(String column, R val);

    <R extends Serializable> Update<T> set(boolean condition, String column, R val);




}
