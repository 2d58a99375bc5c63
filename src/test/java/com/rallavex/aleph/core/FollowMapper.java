/*
 * Test mapper for Follow edges, with all operations coming from EMapper.
 */
package com.rallavex.aleph.core;

import com.rallavex.aleph.core.mapper.EMapper;

public interface FollowMapper extends EMapper<Follow> {
}
