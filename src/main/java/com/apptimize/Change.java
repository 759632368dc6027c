/*
 * Defines an abstract record that is built from a JSONObject, whose handling is left to
 * BaseRecord, while subclasses supply a type and a name. Its toString appends a suffix that is
 * computed once, when the class is initialized.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract class Change extends BaseRecord {

    /**
     * Computed once during class initialization and reused by every toString call.
     */
    private static final String SUFFIX = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(final String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // The key cycles through five values by position, so index 7 (7 % 5 = 2) uses 60.
            switch (index % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled instance for equal content.
        return new String(chars).intern();
    }

    protected Change(final JSONObject object) {
        super(object);
    }

    @Override
    public String toString() {
        return super.toString() + SUFFIX;
    }

    public abstract String getType();

    public abstract String getName();
}
