/*
 * Carries a duration and an optional session from a RequestBuilder into the event JSON. The
 * session is written, under a key made in the static initializer, only when it is present and
 * complete.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event payload with a duration and an optional session.
 */
class RequestPayload extends EventBase {

    private static final String SESSION_KEY;
    private final long duration;
    private final LongTriple session;

    static {
        // Decodes the obfuscated key.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 44;
                    break;
            }
            // Each character is XORed with the cycle value for index % 5, e.g. index 5 wraps back
            // to 123.
            chars[index] = (char) (chars[index] ^ key);
        }
        SESSION_KEY = new String(chars).intern();
    }

    public static RequestBuilder<?> create() {
        return new SimpleEventBuilder(PayloadType.REQUEST);
    }

    protected RequestPayload(final RequestBuilder<?> builder) {
        super(builder);
        this.duration = RequestBuilder.durationOf(builder);

        this.session = RequestBuilder.sessionOf(builder);
    }

    @Override
    protected void writeSubclassFields(final JSONObject object) throws JSONException {
        object.put("", this.duration);
        // The null check comes first, so a missing session never reaches the getters. A session is
        // written only when neither its second nor its third value is -1; e.g. a triple whose
        // third value is -1 is left out.
        if (this.session != null && this.session.getThirdValue() != -1 &&
            this.session.getSecondValue() != -1) {
            object.put(SESSION_KEY, this.session.toJson());
        }
    }

}
