/*
 * Abstract renderer for P values that also picks up the schema codes and hooks.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.condition.common.P;

public abstract class AlephPredicateRenderer extends AlephRenderer<P> implements AlephRendererSchema {

}
