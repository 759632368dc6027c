/*
 * Lists the condition operators and maps a name to one by an exact, case-sensitive match.
 */
package com.apptimize;

/**
 * The operators of a targeting condition ({@link RuleCondition}); a condition names its operator by
 * the constant's name.
 */
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES_REGEX, NOT_MATCHES_REGEX, GREATER_THAN, GREATER_THAN_OR_EQUAL,
    LESS_THAN, LESS_THAN_OR_EQUAL, IS_TRUE, COMPARE_MAP, IN_LIST, NOT_IN_LIST, INTERSECTS,
    ALL, ANY, NOT, UNRESOLVED, RESOLVED,
    IS_NULL, IS_NOT_NULL, EXISTS, NOT_EXISTS, IS_OPERATOR, IS_NOT_OPERATOR,
    UNRECOGNIZED;

    /** The operator of the given name, or {@link #UNRECOGNIZED}. */
    static Operator fromString(String name) {
        // A linear search: a null or lowercase name such as equals gives UNRECOGNIZED, and the
        // text UNRECOGNIZED is skipped in the loop but ends at the same result.
        for (Operator operator : values()) {
            if (operator != UNRECOGNIZED && operator.name().equals(name)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
