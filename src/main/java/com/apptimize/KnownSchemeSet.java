/*
 * A HashSet that its constructor fills with one entry; callers test membership with contains.
 */
package com.apptimize;

import java.util.HashSet;

/**
 * The names of the attributes whose values are images that {@link ImageLoader} loads: hidden
 * strings, blank in this source.
 */
final class KnownSchemeSet extends HashSet<String> {
    KnownSchemeSet() {
        add("".intern());
    }
}
