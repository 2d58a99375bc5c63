/*
 * Generic data-access contract in which T is the record type and M the identifier type: reads go
 * by id, by collections of ids or by a Query, and every write reports success as a boolean.
 */
package com.rallavex.aleph.core.mapper;

import com.rallavex.aleph.core.condition.Query;
import com.rallavex.aleph.core.condition.Update;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

@SuppressWarnings("all")
public interface Mapper<T, M> {

    T selectById(M id);

    List<T> selectByIds(Collection<M> ids);

    Optional<T> selectOne(Query query);

    List<T> selectList(Query query);

    boolean save(T t);

    boolean save(Collection<T> t);

    boolean update(Update update);

    boolean deleteById(M id);

    boolean deleteByIds(Collection<M> ids);
}
