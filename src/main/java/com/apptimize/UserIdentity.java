package com.apptimize;

/**
 * Who the events are about: the customer user id the app set, if any, as it is at the time of
 * {@link #current()}.
 */
final class UserIdentity {
    private static volatile String customerUserId;

    final String userId;

    private UserIdentity(String userId) {
        this.userId = userId;
    }

    static UserIdentity current() {
        return new UserIdentity(customerUserId);
    }

    /** Sets the customer user id of the events recorded from now on; null clears it. */
    static void setCustomerUserId(String userId) {
        customerUserId = userId;
    }
}
