/*
 * Picks the identity's user id when it is set, otherwise the install id given at construction; a
 * null identity throws NullPointerException.
 */
package com.apptimize;

/**
 * Gives the user an event is recorded for: the identity's customer user id, else this install's id.
 */
class UserResolver {
    private final String installId;

    UserResolver(String installId) {
        this.installId = installId;
    }

    String resolve(UserIdentity identity) {
        return identity.userId != null ? identity.userId : installId;
    }
}
