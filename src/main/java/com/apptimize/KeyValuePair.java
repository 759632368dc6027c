/*
 * An immutable pair of a string key and a string value, both public.
 */
package com.apptimize;

public class KeyValuePair
{
    public final String key;
    public final String value;

    public KeyValuePair(final String key, final String value)
    {
        this.key = key;
        this.value = value;
    }

}
