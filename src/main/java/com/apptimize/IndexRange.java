package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A range of variant ids, start included, end excluded (JSON keys hidden, blank).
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

    static IndexRange fromJson(JSONObject json) throws JSONException {
        return new IndexRange(json.getLong(""), json.getLong(""));
    }
}
