/*
 * Passes null for both of Graphic's values and serializes as a new empty JSON object on each call.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * No graphic: a view without a drawable, or a change that takes it away.
 */
public class EmptyGraphic extends Graphic {
    public EmptyGraphic() {
        super(null, null);
    }

    @Override
    JSONObject toJson() {
        return new JSONObject();
    }
}
