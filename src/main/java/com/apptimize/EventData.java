/*
 * An immutable pair of a record list and a rule path, read from and written to JSON. toJson and
 * listFromJson turn a JSONException into whatever JsonMapHelper.rethrow gives, so callers see no
 * checked exception.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records aimed at one path of rules: what a {@link MessageRule} builds, what an experiment config
 * lists as its variants and what the name loader resolves. JSON keys are hidden strings, blank here.
 */
class EventData {
    private final List<BaseRecord> records;
    private final List<RuleInfo> path;

    EventData(List<? extends BaseRecord> records, List<RuleInfo> path) {
        // Copied and then wrapped, so later changes to the caller's lists don't show and the lists
        // the getters return can't be changed.
        this.records = Collections.unmodifiableList(new ArrayList<BaseRecord>(records));
        this.path = Collections.unmodifiableList(new ArrayList<RuleInfo>(path));
    }

    List<BaseRecord> getRecords() {
        return records;
    }

    List<RuleInfo> getPath() {
        return path;
    }

    static EventData fromJson(JSONObject json) throws JSONException {
        List<BaseRecord> targets = new ArrayList<BaseRecord>();
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            // Every entry is read as a MappingRecord, so a record of another BaseRecord type comes
            // back as a MappingRecord after a round trip.
            targets.add(new MappingRecord(array.getJSONObject(i)));
        }
        return new EventData(targets, RuleInfo.fromJsonArray(json.getJSONArray("")));
    }

    JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (BaseRecord record : records) {
                array.put(record.toJson());
            }
            json.put("", array);
            json.put("", RuleInfo.toJsonArray(path));
            return json;
        } catch (JSONException e) {
            throw JsonMapHelper.rethrow(e);
        }
    }

    static List<EventData> listFromJson(JSONArray array) {
        try {
            List<EventData> list = new ArrayList<EventData>();
            for (int i = 0; i < array.length(); i++) {
                // One malformed entry fails the whole list, and no partial list is returned.
                list.add(fromJson(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            throw JsonMapHelper.rethrow(e);
        }
    }

    /** The records of all the given entries, in order. */
    static List<BaseRecord> flatten(List<EventData> list) {
        // Two entries with records [a, b] and [c] give [a, b, c]; each entry's path is dropped.
        List<BaseRecord> all = new ArrayList<BaseRecord>();
        for (EventData data : list) {
            all.addAll(data.records);
        }
        return all;
    }
}
