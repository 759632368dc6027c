/*
 * Holds a set of ids and a list of LongTriple sessions from an ExperimentRequestBuilder.
 * writeSubclassFields first calls its own writeBaseFields, which writes the ids as a JSON array.
 * It then adds an array of the sessions whose second and third values are not -1, but only when at
 * least one such session exists.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set payload.
 */
class SetPayload extends EventBase {

    private static final String ITEMS_KEY;
    private final Set<Long> ids;

    private final List<LongTriple> sessions;

    static {
        // Decodes the obfuscated key.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        ITEMS_KEY = new String(chars).intern();
    }

    public static ExperimentRequestBuilder<?> create() {
        return new ConcreteRequestBuilder(PayloadType.SET);
    }

    protected SetPayload(final ExperimentRequestBuilder<?> builder) {
        super(builder);

        // The ids are copied into an unmodifiable set and the sessions into a new list, so builder
        // changes made later do not reach the payload; duplicate ids collapse to one.
        this.ids = Collections.unmodifiableSet(new HashSet<>(builder.ids));
        this.sessions = new ArrayList<>(builder.samples);

    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        boolean debug = EventBase.debug;
        writeBaseFields(object);

        JSONArray items = new JSONArray();

        for (LongTriple session : this.sessions) {
            if (session.getThirdValue() != -1 && session.getSecondValue() != -1) {
                items.put(session.toJson());
            }

            if (debug) {
                break;
            }
        }

        // An empty or fully filtered session list leaves the key out rather than writing an empty
        // array; e.g. two sessions where one has second value -1 give a one-element array.
        if (items.length() > 0) {
            object.put(ITEMS_KEY, items);
        }

    }

    @Override
    protected void writeBaseFields(final JSONObject object) throws JSONException {
        object.put("", new JSONArray(this.ids));
    }

}
