/*
 * Holds a fixed, half-open pair of ids: start 10 and end 20 cover ids 10 through 19, ten ids in
 * all.
 */
package com.apptimize;

/**
 * A range of variant ids, start included, end excluded.
 */
class IndexRange {
    private final long start;
    private final long end;

    IndexRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    long getStart() {
        return start;
    }

    long getEnd() {
        return end;
    }
}
