/*
 * Registers one text attribute for SearchView with the given registry and attaches it. The
 * descriptor pairs a name from names[1] with the TEXT value spec and a converter between String
 * and CharSequence. It reads and writes the view through a reflector on a CharSequence field of
 * SearchView named by names[0]. The names array is filled by the static initializer during class
 * initialization, so it is ready before register can run.
 */
package com.apptimize;

import android.widget.SearchView;

public class SearchViewBinder {
    public static void register(AttributeRegistry builder) {
        // The descriptor is built on every call, so calling register twice hands the registry two
        // equal registrations.
        builder.registerAndAttach(
                AttributeDescriptor.of(names[1], ValueSpec.TEXT,
                        new StringCharSequenceConverter(),
                        FieldReflector.forField(SearchView.class, CharSequence.class, names[0])));
    }

    private static final String[] names;
    static {
        final String[] encoded = { "", "" };
        names = new String[encoded.length];
        // Each character is XORed with one of five key characters chosen by its index mod 5, and
        // the results are interned into names in the same order.
        for (int index = 0; index < encoded.length; index++) {
            final char[] charArray = encoded[index].toCharArray();
            // XOR-decode each character
            int i = 0;
            while (i < charArray.length) {
                final char c = charArray[i];
                final int n = i % 5;
                char c2 = '\0';
                switch (n) {
                    case 0: {
                        c2 = ';';
                        break;
                    }
                    case 1: {
                        c2 = 'B';
                        break;
                    }
                    case 2: {
                        c2 = 'T';
                        break;
                    }
                    case 3: {
                        c2 = 's';
                        break;
                    }
                    default: {
                        c2 = 't';
                        break;
                    }
                }
                charArray[i] = (char)(c ^ c2);
                i++;
            }
            names[index] = new String(charArray).intern();
        }
    }
}
