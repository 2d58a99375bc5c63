package com.rallavex.aleph.core.condition.constants;

/**
 * Operators of a {@link com.rallavex.aleph.core.condition.common.P}: an assignment, a comparison or
 * pattern test, or the link (OR, XOR) that joins one predicate of a chain to the next.
 */
public enum OP {
    ASSIGN, EQ, NE, LT, LE, GT, GE, IN, NOT_IN, ISNULL, NOT_NULL,
    CONTAINS, STARTS_WITH, NOT_STARTS_WITH, ENDS_WITH, NOT_ENDS_WITH,
    OR, XOR
}
