/*
 * Narrows Mapper to edge models, with Model.E values serving as the identifier type.
 */
package com.rallavex.aleph.core.mapper;

@SuppressWarnings("all")
public interface EMapper<E extends Model.E> extends Mapper<E, Model.E> {
}
