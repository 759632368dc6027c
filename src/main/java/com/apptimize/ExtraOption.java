/*
 * Two constants; ON comes first in ordinal order.
 */
package com.apptimize;

/**
 * An option of {@link ConfigFlags}: on or off.
 */
enum ExtraOption {
    ON, OFF
}
