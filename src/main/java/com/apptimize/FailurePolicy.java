/*
 * Two constants; IGNORE is first, so its ordinal is 0.
 */
package com.apptimize;

/**
 * What a batch of tag fetches does when one fetch fails: go on without it, or stop.
 */
enum FailurePolicy {
    IGNORE, ABORT
}
