/*
 * Subclasses decide what accept adds to the sink; the base keeps no state.
 */
package com.apptimize;

/**
 * Hands the visitors (and stacks) it holds to a {@link VisitorSink}.
 */
abstract class VisitorSource {
    public abstract void accept(VisitorSink sink);
}
