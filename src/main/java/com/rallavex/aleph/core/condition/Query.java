/*
 * Declares ordering, grouping, aggregate and limit calls shared by the chained builders; Children
 * is the subtype each call returns, so a chain keeps its concrete type.
 */
package com.rallavex.aleph.core.condition;

public interface Query<Children> extends Wrapper {
    Children orderByAsc(String... columns);

    Children orderByDesc(String... columns);

    Children groupBy(String... column);

    Children sum(String column, String alias);

    Children avg(String column, String alias);

    Children max(String column, String alias);

    Children min(String column, String alias);

    Children count(String alias);

    Children count(String column, String alias);

    Children limit(int take);

    Children limit(int skip, int take);

}
