/*
 * Generic supplier interface whose get method returns a value of type E.
 */
package com.apptimize;

public interface ValueSupplier<E> {

    E get();

}
