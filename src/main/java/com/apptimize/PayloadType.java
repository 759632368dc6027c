/*
 * Names the payload kinds and derives each kind's label from the constant's name.
 */
package com.apptimize;

import java.util.Locale;

/**
 * The kind of an event payload: one for each payload class, written with the event as its label.
 */
enum PayloadType {
    CONTEXT, COUNT, EMPTY, IDENTIFIER, LABEL, PARAMETER, PROCESSING, REQUEST, SAMPLE, SET, TIMING, TIMING_EVENT;

    /**
     * Lowercased with the root locale so the label is the same on every device, e.g. TIMING_EVENT
     * gives timing_event.
     */
    String getLabel() {
        return name().toLowerCase(Locale.ROOT);
    }
}
