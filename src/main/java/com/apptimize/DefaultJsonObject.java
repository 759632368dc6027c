/*
 * JSONObject that the constructor fills with three integer entries, 0, 4 and 8, under keys taken
 * from its string table. If a put throws JSONException, a warning is logged and the object keeps
 * only the entries added before the failure.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultJsonObject extends JSONObject {

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] unscrambled = new String[4];
        String[] building = unscrambled;
        String part = "";
        int bits = -1;
        int slot = 0;
        decode:
        for (; ; ) {
            char[] key = part.toCharArray();
            // Each character is XORed with a mask chosen by its index mod 5, so the masks repeat
            // every five characters.
            for (int i = 0; i < key.length; ++i) {
                int mask = 0;
                switch (i % 5) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                char in = key[i];
                char out = (char) (in ^ mask);
                key[i] = out;
            }
            part = new String(key).intern();
            // bits starts at -1, so the first pass fills slot 0 and each later case fills the next
            // slot; the pass with bits 2 fills slot 3 and ends the loop.
            switch (bits) {
                case 2:
                    building[slot] = part;
                    break decode;
                case 1:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 3;
                    bits = 2;
                    break;
                case 0:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 2;
                    bits = 1;
                    break;
                default:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 1;
                    bits = 0;
                    break;
            }
        }
        strings = unscrambled;
    }

    DefaultJsonObject() {
        try {
            // The puts run in order, so an exception stops the remaining ones, and construction
            // still completes.
            put(strings[0],  0);
            put(strings[2],  4);
            put(strings[3],  8);
        } catch (JSONException e) {
            ApptimizeLogger.warningTagged(LogTags.TAG, strings[1], e);
        }
    }

}
