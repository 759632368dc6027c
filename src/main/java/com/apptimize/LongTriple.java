/*
 * Immutable, serializable holder of three long values. Getters expose the values, and toJson puts
 * all three into a new JSONObject. The constructor stores its arguments as given and checks no
 * range.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LongTriple implements Serializable {
    private final long firstValue;
    private final long secondValue;
    private final long thirdValue;

    LongTriple(final long first, final long second, final long third) {
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    JSONObject toJson() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("", this.firstValue);
        object.put("", this.secondValue);
        object.put("", this.thirdValue);
        return object;
    }

    long getFirstValue() {
        return this.firstValue;
    }

    long getSecondValue() {
        return this.secondValue;
    }

    long getThirdValue() {
        return this.thirdValue;
    }
}
