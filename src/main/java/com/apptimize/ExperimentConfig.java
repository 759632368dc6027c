/*
 * Immutable record of an experiment's name, key and EventData variants. fromJson builds it from
 * JSON, and toJson turns it back into JSON through ExperimentJson. The JSON field names live in
 * jsonKeys, filled by the static initializer: index 2 names the variants array, 1 the name and 0
 * the key. Because fromJson is marked SneakyThrows, a JSONException from a missing or mistyped
 * field propagates even though fromJson declares none.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ExperimentConfig {
    public final List<EventData> variants;
    public final String name;
    public final String key;

    private static final String[] jsonKeys;

    // Decodes the string table by XOR with a five-value key.
    static {
        // Three slots are filled in order: the default case fills slot 0, state 0 fills slot 1,
        // and state 1 fills slot 2 and publishes the table.
        String[] decoded = new String[3];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int nextState = -1;
        outer: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char ch = work[index];
                        int mask;
                        // The key by position modulo 5 is 127, 26, 74, 22, 78; for example,
                        // position 4 uses 78 and position 5 starts over at 127.
                        switch (pos % 5) {
                            case 0:
                                mask = 127;
                                break;
                            case 1:
                                mask = 26;
                                break;
                            case 2:
                                mask = 74;
                                break;
                            case 3:
                                mask = 22;
                                break;
                            default:
                                mask = 78;
                                break;
                        }
                        work[index] = (char) (ch ^ mask);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String plain = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[slot] = plain;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            nextState = 1;
                            continue outer;
                        case 1:
                            target[slot] = plain;
                            jsonKeys = decoded;
                            break outer;
                        default:
                            target[slot] = plain;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextState = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    private ExperimentConfig(List<EventData> variants, String name, String key) {
        // unmodifiableList wraps the list without copying it. Callers cannot change variants
        // through this object, but later changes to the passed list still show through.
        this.variants = Collections.unmodifiableList(variants);
        this.name = name;
        this.key = key;
    }

    @lombok.SneakyThrows
    public static ExperimentConfig fromJson(JSONObject json) {
        // Arguments follow the constructor's order of variants, name, then key; because both are
        // Strings, swapping name and key would still compile.
        return new ExperimentConfig(
            EventData.listFromJson(json.getJSONArray(jsonKeys[2])),
            json.getString(jsonKeys[1]),
            json.getString(jsonKeys[0]));
    }

    public JSONObject toJson() {
        // Each call builds a new ExperimentJson from this instance.
        return new ExperimentJson(this);
    }
}
