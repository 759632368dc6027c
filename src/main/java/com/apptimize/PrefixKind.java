/*
 * Names the kinds of context event; getKey lowercases the constant's name with the root locale,
 * e.g. CUSTOM gives custom.
 */
package com.apptimize;

import java.util.Locale;

/**
 * The kind of a named context event (see {@link ContextEvent}); its key is written with the event.
 */
enum PrefixKind {
    STANDARD, CUSTOM, SYSTEM, USER, INTERNAL;

    String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
