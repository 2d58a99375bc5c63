/*
 * Enumerates three key policies, named MANUAL, UUID and HASH.
 */
package com.rallavex.aleph.core.extesion;

public enum KeyPolicyStrategies {
    MANUAL, UUID, HASH
}
