/*
 * A map of error details that keeps the report, code and stack trace as fields, with the code and
 * stack trace also stored as two map entries. The entry keys are built once in the static block,
 * so every instance uses the same two keys.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorPayload extends HashMap<String, Object>
{
    final ErrorReport report;
    final String code;
    final String stackTrace;
    private static final String[] keys;

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        keys = decoded;
    }
    
    ErrorPayload(final ErrorReport report, final String code, final String stackTrace) {
        this.report = report;
        // Each assignment sits inside the put call, so the final field and the map entry get the
        // same value. The code goes under keys[1] and the stack trace under keys[0].
        this.put(keys[1], this.code = code);
        this.put(keys[0], this.stackTrace = stackTrace);
    }

    // Decodes a string obfuscated with a repeating five-step XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 33;
                    break;
            }
            // The key cycles by position: for example, index 7 gives 7 % 5 = 2 and so key 110.
            // Interning makes equal results share one String instance.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
