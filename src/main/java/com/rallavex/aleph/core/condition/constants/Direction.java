/*
 * Names three directions, IN, OUT and BOTH, that direction renderers format.
 */
package com.rallavex.aleph.core.condition.constants;

public enum Direction {
    IN, OUT, BOTH;
}
