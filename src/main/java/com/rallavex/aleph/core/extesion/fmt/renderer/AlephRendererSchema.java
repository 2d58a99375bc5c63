/*
 * Mixin with four schema codes and two lookup hooks, both of which return null unless a renderer
 * overrides them.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

public interface AlephRendererSchema {

    int SCHEMA_V=0, SCHEMA_E=1, SCHEMA_IN=2, SCHEMA_OUT=3;

    default String getSchemaColumn(String column, int schema){
        return null;
    }

    default String getSchemaRef(int schema){
        return null;
    }
}
