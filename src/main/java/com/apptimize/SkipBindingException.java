/*
 * A BindingException whose message is the offending value's text, or "null" for a null value.
 */
package com.apptimize;

/**
 * An attribute's value is of a kind the editor does not carry (for example a drawable it cannot
 * describe); the attribute is left out quietly.
 */
public class SkipBindingException extends BindingException {
    public SkipBindingException(Object value) {
        super(String.valueOf(value));
    }
}
