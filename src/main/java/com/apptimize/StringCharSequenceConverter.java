package com.apptimize;

public class StringCharSequenceConverter implements JsonMapper<String, CharSequence> {

    @Override
    public String fromCharSequence(CharSequence value) {
        return value.toString();
    }

    @Override
    public CharSequence toCharSequence(String value) {
        return value;
    }

    @Override
    public Class<String> getStringClass() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getCharSequenceClass() {
        return CharSequence.class;
    }

}
