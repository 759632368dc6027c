/*
 * Single-method source of the Request that targeting evaluates against.
 */
package com.apptimize;

/**
 * Gives the current {@link Request} that targeting is evaluated against.
 */
interface RequestSupplier {
    Request getRequest();
}
