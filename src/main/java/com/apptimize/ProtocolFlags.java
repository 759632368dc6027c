/*
 * Holds one static int, zero by default, that the status line parser reads.
 */
package com.apptimize;

/**
 * Branch switch of the status line parser (0 unless a build switch sets it).
 */
final class ProtocolFlags {
    static int value;
}
