/*
 * Ties each constant to the PrefixKind of the same name; getPrefix returns that kind's key, so the
 * prefix text lives in PrefixKind, not here.
 */
package com.apptimize;

/**
 * The prefix of an event name for each {@link PrefixKind}; {@link EventBase#prefixKinds} maps it back.
 */
enum KeyPrefix {
    STANDARD(PrefixKind.STANDARD), CUSTOM(PrefixKind.CUSTOM), SYSTEM(PrefixKind.SYSTEM), USER(PrefixKind.USER),
    INTERNAL(PrefixKind.INTERNAL);

    private final PrefixKind kind;

    KeyPrefix(PrefixKind kind) {
        this.kind = kind;
    }

    String getPrefix() {
        return kind.getKey();
    }
}
