/*
 * Implementers give their id as a boxed Long.
 */
package com.apptimize;

/**
 * An item of the configuration that is active on this device; its id is reported to the server.
 */
interface ActiveItem {
    Long getId();
}
