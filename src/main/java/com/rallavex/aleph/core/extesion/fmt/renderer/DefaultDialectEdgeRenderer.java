package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.mapper.Model;

import java.util.Locale;

/**
 * Writes an edge's mapped columns or values, as {@link DefaultDialectVertexRenderer} does for a
 * vertex.
 */
public class DefaultDialectEdgeRenderer extends AlephEdgeRenderer<Model.E> {

    @Override
    public String toString(Model.E edge, String formatString, Locale locale) {
        return DefaultDialectVertexRenderer.properties(ctx, edge, formatString);
    }
}
