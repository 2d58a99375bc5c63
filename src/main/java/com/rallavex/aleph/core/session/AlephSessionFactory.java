/*
 * Opens AlephSession instances and exposes the factory's Configuration.
 */
package com.rallavex.aleph.core.session;

import com.rallavex.aleph.core.binding.Configuration;

@SuppressWarnings("all")
public interface AlephSessionFactory {

    AlephSession openSession();

    Configuration configuration();
}
