/*
 * Test mapper for User vertices with String ids, with all operations coming from VMapper.
 */
package com.rallavex.aleph.core;

import com.rallavex.aleph.core.mapper.VMapper;

public interface UserMapper extends VMapper<User, String> {
}
