/*
 * Declares a source of JSON entries that can be listed, counted, snapshotted, flushed, reset and
 * queried by a user id string.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface DataSource
    {

        public abstract List<JSONObject> getEntries();

        public abstract void flush();

        public abstract int getCount();

        public abstract void reset();

        public abstract JSONObject getSnapshot();

        public abstract String lookup(String userId);
    }
