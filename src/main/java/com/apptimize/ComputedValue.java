/*
 * Abstract ValueSupplier base; it adds only two static int fields shared by all subclasses.
 */
package com.apptimize;

/**
 * A value computed on demand; its static fields are the branch flags that the code reads.
 */
abstract class ComputedValue<T> implements ValueSupplier<T> {
    static int flag;
    static int branchFlag;
}
