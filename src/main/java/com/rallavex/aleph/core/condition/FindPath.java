/*
 * Declares the edge steps of a path search: inE, outE and bothE. Each takes edge types as Model.E
 * classes or as String names, with or without a maximum depth, and returns FindPath, so steps
 * chain with Query's ordering, aggregate and limit calls.
 */
package com.rallavex.aleph.core.condition;

import com.rallavex.aleph.core.mapper.Model;

public interface FindPath extends Query<FindPath> {


    FindPath inE(int maxDepth, Class<? extends Model.E>... edges);

    FindPath inE(int maxDepth, String... edges);

    FindPath inE(Class<? extends Model.E>... edges);

    FindPath inE(String... edges);

    FindPath outE(int maxDepth, Class<? extends Model.E>... edges);

    FindPath outE(int maxDepth, String... edges);

    FindPath outE(Class<? extends Model.E>... edges);

    FindPath outE(String... edges);

    FindPath bothE(int maxDepth, Class<? extends Model.E>... edges);

    FindPath bothE(int maxDepth, String... edges);

    FindPath bothE(Class<? extends Model.E>... edges);

    FindPath bothE(String... edges);

}
