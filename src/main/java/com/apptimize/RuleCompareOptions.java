/*
 * Mutable option holder; set ignoreCase to false for exact matching.
 */
package com.apptimize;

/**
 * How {@link RuleInfo#compare} matches values: by default without regard to case.
 */
class RuleCompareOptions {
    boolean ignoreCase = true;
}
