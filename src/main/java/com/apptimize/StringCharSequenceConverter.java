/*
 * Mapper between String and CharSequence: toJson calls toString on the value, and fromJson returns
 * the string itself, since a String already is a CharSequence.
 */
package com.apptimize;

public class StringCharSequenceConverter implements JsonMapper<String, CharSequence> {

    @Override
    public String toJson(CharSequence value) {
        return value.toString();
    }

    @Override
    public CharSequence fromJson(String value) {
        return value;
    }

    @Override
    public Class<String> getType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getEntityClass() {
        return CharSequence.class;
    }

}
