package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.mapper.Model;

/**
 *  Render for Edge
 */
public abstract class AlephEdgeRenderer<E extends Model.E> extends AlephRenderer<E> {



}
