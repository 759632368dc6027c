/*
 * Defines a variant whose payload is a list of ValueItem. populateJson writes ValueItem.toJson of
 * the list under the key in strings[1], and getType returns strings[0]. Both strings are built
 * once, at class load, by the static block and are interned.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListVariant extends Variant {
    private List<ValueItem> items;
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
        // The outer loop makes two passes: the pass with step -1 stores into slot 0, then sets
        // index to 1 and step to 0 and restarts; the pass with step 0 stores into slot 1 and
        // leaves.
        decode:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int mode = length == 1 ? 0 : 1;
            // While pos is below the length, the character at pos is XORed with a key chosen by
            // pos modulo 5 and pos moves on by one; once pos reaches the length, the interned text
            // is stored.
            while (true) {
                if (mode == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 89;
                                break;
                            case 1:
                                key = 46;
                                break;
                            case 2:
                                key = 48;
                                break;
                            case 3:
                                key = 38;
                                break;
                            default:
                                key = 61;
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

    public ListVariant(long id, double percentage, List<ValueItem> items) {
        super(id, percentage);
        // Stored without copying, so later changes to the caller's list show in this variant.
        this.items = items;
    }

    @Override
    protected void populateJson(JSONObject jsonEvent) throws JSONException {
        jsonEvent.put(strings[1], ValueItem.toJson(this.items));
    }

    @Override
    protected String getType() {
        return strings[0];
    }

    public List<ValueItem> getItems() {
        // A read-only view: callers cannot change the list through it, but it still reflects
        // changes made to the list passed in.
        return Collections.unmodifiableList(this.items);
    }
}
