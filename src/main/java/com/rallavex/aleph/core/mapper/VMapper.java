/*
 * Vertex mapper keyed by R, adding delete variants that take a force flag.
 */
package com.rallavex.aleph.core.mapper;

import java.util.Collection;

@SuppressWarnings("all")
public interface VMapper<V extends Model.V, R> extends Mapper<V, R> {

    boolean deleteById(R id, boolean force);

    boolean deleteByIds(Collection<R> ids, boolean force);
}
