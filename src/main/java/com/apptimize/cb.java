package com.apptimize;

import android.widget.TextView;

/**
 * Registers the text attribute of TextViews. The attribute's name and accessor name are hidden
 * strings, blank in this source.
 */
final class cb {
    private static final String NAME = "".intern();
    private static final String PROPERTY = "".intern();

    private cb() {
    }

    static void a(EventBinder collector) {
        collector.registerAndAttach(AttributeDescriptor.of(NAME, Flags.TEXT, new StringCharSequenceConverter(),
                FieldReflector.<CharSequence, TextView>forField(TextView.class, CharSequence.class, PROPERTY)));
    }
}
