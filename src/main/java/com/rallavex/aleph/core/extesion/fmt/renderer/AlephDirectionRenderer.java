/*
 * Abstract base for StringTemplate renderers that format Direction values. Subclasses supply the
 * text.
 */
package com.rallavex.aleph.core.extesion.fmt.renderer;

import com.rallavex.aleph.core.condition.constants.Direction;

import org.stringtemplate.v4.AttributeRenderer;

public abstract class AlephDirectionRenderer implements AttributeRenderer<Direction> { }
