/*
 * An immutable holder of one user id; each call to current() builds a new instance rather than
 * returning a shared one.
 */
package com.apptimize;

/**
 * Who the events are about, as it is at the time of {@link #current()}. Nothing in this source names a
 * customer user, so the identity carries none and {@link UserResolver} gives this install's id.
 */
final class UserIdentity {
    final String userId;

    private UserIdentity(String userId) {
        this.userId = userId;
    }

    static UserIdentity current() {
        return new UserIdentity(null);
    }
}
