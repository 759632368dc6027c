/*
 * Defines a variant whose payload is one Integer. getType names the variant kind from strings[0],
 * and populateJson writes the value into the event JSON under the key in strings[1]. Both strings
 * are built once, when the class loads, by the static block, and are interned. The id and
 * percentage go to Variant's constructor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerVariant extends Variant {
    private final Integer value;
    /**
     * Slot 0 holds the type name and slot 1 the JSON key; both are filled by the static block
     * below.
     */
    private static final String[] strings;

    static {
        String[] result = new String[2];
        int index = 0;
        String encoded = "";
        int step = -1;
        // The outer loop makes two passes, one per slot: the pass with step -1 stores into slot 0,
        // switches index to 1 and step to 0, and restarts; the pass with step 0 stores into slot 1
        // and leaves the loop.
        decode:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int mode = length == 1 ? 0 : 1;
            // The inner loop alternates: while pos is below the length, it XORs the character at
            // pos with a key chosen by pos modulo 5 and moves on by one; once pos reaches the
            // length, it stores the interned text.
            while (true) {
                if (mode == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 79;
                                break;
                            case 2:
                                key = 94;
                                break;
                            case 3:
                                key = 94;
                                break;
                            default:
                                key = 28;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        at = length;
                    }
                    mode = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            result[index] = value;
                            break decode;
                        default:
                            result[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
        strings = result;
    }

    public IntegerVariant(long id, double percentage, Integer value) {
        super(id, percentage);
        this.value = value;
    }

    @Override
    protected void populateJson(JSONObject jsonEvent) throws JSONException {
        // JSONObject.put with a null value removes the key, so a variant without a value sends no
        // value entry.
        jsonEvent.put(strings[1], value);
    }

    @Override
    protected String getType() {
        return strings[0];
    }

    public Integer getValue() {
        return this.value;
    }
}
