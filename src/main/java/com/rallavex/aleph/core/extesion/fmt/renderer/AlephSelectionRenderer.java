/*
 * Abstract renderer for T values that also picks up the schema codes and hooks.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.condition.common.T;

public abstract class AlephSelectionRenderer extends AlephRenderer<T> implements AlephRendererSchema {



}
