/*
 * Root of every builder interface here: Serializable, with render() giving its String form.
 */
package com.rallavex.aleph.core.condition;

import java.io.Serializable;

public interface Wrapper extends Serializable {
    String render();
}
