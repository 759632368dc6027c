/*
 * One static field whose value is shared by every reader in the process.
 */
package com.apptimize;

/**
 * Branch switch of the service's message routing (false unless a build switch sets it).
 */
final class DebugFlags {
    static boolean enabled;
}
