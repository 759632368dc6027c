/*
 * Names the states, NONE through BACKGROUND, that the tracker can report.
 */
package com.apptimize;

/**
 * The last transition {@link ActivityStateTracker} told its listeners of; a listener added later
 * is brought up to date with it.
 */
enum Visibility {
    NONE, FIRST_FOREGROUND, FOREGROUND, BACKGROUND
}
