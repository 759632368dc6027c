/*
 * Interface to one SDK database: access to its reader and writer, and a reload that recreates it.
 */
package com.apptimize;

/**
 * One of the SDK's databases ({@link DatabaseHelper#getInstance}): the source its events and entries are
 * read from and written to.
 */
interface Store {
    StoreAccess openSource();

    /** Drops what the database holds and creates it again. */
    void reload();
}
