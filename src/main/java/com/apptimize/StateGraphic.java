package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A drawable that changes with the view's state (pressed, focused...): the graphics of its states.
 */
public class StateGraphic extends JsonSerializable {
    /** The states' key: a hidden string, blank in this source. */
    static final String STATES = "".intern();
    final List<JsonSerializable> states;

    public StateGraphic(JsonParams params, StateListDrawable drawable, List<JsonSerializable> states) {
        super(params, drawable);
        this.states = states;
        for (int i = 0; i < drawable.getStateCount(); i++) {
            try {
                states.add(DrawableConverter.fromDrawable(drawable.getStateDrawable(i)));
            } catch (BindingException e) {
                ApptimizeLogger.verbose(EventBinder.TAG, String.valueOf(e));
            }
        }
    }

    @Override
    JSONObject toJson() throws JSONException {
        final JSONArray array = new JSONArray();
        for (JsonSerializable state : states) {
            array.put(state.toJson());
        }
        return new JSONObject().put(STATES, array);
    }
}
