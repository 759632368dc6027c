package com.apptimize;

/**
 * Resolves a value for a string key.
 */
public interface StringLookup
{
    Object lookup(final String key);
}
