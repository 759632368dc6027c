/*
 * Holds one static counter, shared by the whole process and starting at zero.
 */
package com.apptimize;

/**
 * Branch counter of the live connection's code (0 unless a build switch sets it).
 */
final class ControlState {
    static int counter;
}
