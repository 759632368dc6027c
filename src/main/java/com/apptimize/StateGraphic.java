/*
 * Describes a StateListDrawable as a list of per-state graphics, converted at construction, and
 * writes them as a JSON array under one key.
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drawable that changes with the view's state (pressed, focused...): the graphics of its states.
 */
public class StateGraphic extends Graphic {
    /** The states' key: a hidden string, blank in this source. */
    static final String STATES = "".intern();
    final List<Graphic> states;

    public StateGraphic(GraphicExtras params, StateListDrawable drawable, List<Graphic> states) {
        super(params, drawable);
        // Stores the caller's list and appends to it, so the list passed in must be mutable. It
        // ends up holding the converted states after anything it already held.
        this.states = states;
        for (int i = 0; i < drawable.getStateCount(); i++) {
            try {
                states.add(DrawableConverter.fromDrawable(drawable.getStateDrawable(i)));
            } catch (BindingException e) {
                // A state that cannot be converted is logged at verbose level and skipped, so the
                // list can be shorter than the drawable's state count.
                ApptimizeLogger.verbose(AttributeRegistry.TAG, String.valueOf(e));
            }
        }
    }

    @Override
    JSONObject toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (Graphic state : states) {
            // Each state writes its own JSON; one failure aborts the whole conversion.
            array.put(state.toJson());
        }
        return new JSONObject().put(STATES, array);
    }
}
