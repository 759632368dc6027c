package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record of a layout response that applies to an activity only for the variants whose ids fall
 * in its ranges ({@link #getLimits()}); in the config tree it is gated by those ranges rather than
 * by criteria, so its criteria lists are empty.
 */
class ActivityEvent extends BaseRecord implements Message2, ListProvider {
    private Limits limits = new Limits(Collections.<IndexRange>emptyList());
    private final List<Message2> children;

    ActivityEvent(List<IndexRange> ranges, List<? extends Message2> children) {
        super(null);
        this.limits = new Limits(ranges);
        this.children = Collections.unmodifiableList(new ArrayList<Message2>(children));
    }

    ActivityEvent(JSONObject json) {
        super(json);
        this.children = Collections.emptyList();
        readFromJson(json);
    }

    /** Reads the event's ranges (key hidden, blank). */
    @Override
    public void readFromJson(JSONObject source) {
        try {
            List<IndexRange> ranges = new ArrayList<IndexRange>();
            JSONArray array = source.getJSONArray("");
            for (int i = 0; i < array.length(); i++) {
                ranges.add(IndexRange.fromJson(array.getJSONObject(i)));
            }
            limits = new Limits(ranges);
        } catch (JSONException e) {
            throw JsonMapHelper.rethrow(e);
        }
    }

    static ActivityEvent fromJson(JSONObject json) {
        return new ActivityEvent(json);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

    @Override
    public List<Message2> getChildren() {
        return children;
    }

    @Override
    public List<Criterion> getFirstList() {
        return Collections.emptyList();
    }

    @Override
    public List<Criterion> getSecondList() {
        return Collections.emptyList();
    }

    Limits getLimits() {
        return limits;
    }

    /** The ranges of variant ids the event applies to. */
    static final class Limits {
        private final List<IndexRange> ranges;

        Limits(List<IndexRange> ranges) {
            this.ranges = Collections.unmodifiableList(new ArrayList<IndexRange>(ranges));
        }

        List<IndexRange> getRanges() {
            return ranges;
        }
    }
}
