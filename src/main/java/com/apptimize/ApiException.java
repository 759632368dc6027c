/*
 * A checked exception that carries only a message string, passed straight to Exception.
 */
package com.apptimize;

public class ApiException extends Exception
{
    public ApiException(final String s) {
        super(s);
    }
}
