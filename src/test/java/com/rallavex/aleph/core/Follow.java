/*
 * Test edge model labelled follow, with the rank as a Long id, String source and destination ids,
 * and one degree property. of sets the id, src and dst through the chained setters and writes
 * degree directly, which the statement-building tests render as follow(degree).
 */
package com.rallavex.aleph.core;

import com.rallavex.aleph.core.annotation.Label;
import com.rallavex.aleph.core.mapper.Model;

@Label("follow")
public class Follow extends Model.E<Long, String, String> {

    private Integer degree;

    public static Follow of(String src, String dst, long rank, Integer degree) {
        final Follow follow = new Follow();
        follow.setId(rank).setSrc(src).setDst(dst);
        follow.degree = degree;
        return follow;
    }

    public Integer getDegree() {
        return degree;
    }
}
