/*
 * Unchecked exception for attribute failures, with or without a cause; BitmapGraphic.resolve
 * throws it with the URI as the message.
 */
package com.apptimize;

/**
 * An attribute could not be read from or set on a view.
 */
public class BindingException extends RuntimeException {
    public BindingException(String message, Throwable cause) {
        super(message, cause);
    }

    public BindingException(String message) {
        super(message);
    }
}
