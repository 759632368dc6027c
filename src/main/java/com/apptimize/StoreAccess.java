/*
 * Gives a database's writer and reader, and resets its contents.
 */
package com.apptimize;

public interface StoreAccess
{
    ResponseHandler getWriter();

    DataSource getReader();

    void reset();
}
