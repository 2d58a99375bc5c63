package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.mapper.Model;

/**
 *  Render for Vertex
 */
public abstract class AlephVertexRenderer<V extends Model.V> extends AlephRenderer<V> {

}
