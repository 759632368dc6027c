/*
 * Base of the experiment variants: it holds the id and percentage, picks the concrete subclass
 * when reading JSON, and writes the shared fields before letting the subclass add its own through
 * populateJson. Subclasses supply getType and populateJson.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variant of an {@link Experiment}: its id and the percentage of users it gets, with the value
 * its kind carries ({@link IntegerVariant}: a number; {@link ListVariant}: a list). The JSON keys
 * are hidden strings, blank in this source.
 */
abstract class Variant {
    static int branchFlag;

    final long id;
    private final double percentage;

    Variant(long id, double percentage) {
        this.id = id;
        this.percentage = percentage;
    }

    protected abstract void populateJson(JSONObject json) throws JSONException;

    protected abstract String getType();

    public double getPercentage() {
        return percentage;
    }

    /** Reads a variant of an experiment of the given type: a list variant when its value is a list. */
    static Variant fromJson(JSONObject json, String type) throws JSONException {
        long id = json.getLong("");
        double percentage = json.getDouble("");
        // A value that is a JSON array selects ListVariant; anything else is read as an integer,
        // with JSON null kept as a null Integer.
        JSONArray items = json.optJSONArray("");
        if (items != null) {
            return new ListVariant(id, percentage, ValueItem.fromJson(items));
        }
        return new IntegerVariant(id, percentage, json.isNull("") ? null : json.getInt(""));
    }

    static JSONObject toJson(Variant variant) {
        try {
            JSONObject json = new JSONObject();
            json.put("", variant.id);
            json.put("", variant.percentage);
            json.put("", variant.getType());
            variant.populateJson(json);
            return json;
        } catch (JSONException e) {
            // Rethrows the checked JSONException in a form toJson may throw without declaring it.
            throw JsonMapHelper.rethrow(e);
        }
    }
}
