/*
 * Two-valued marker of where a value comes from.
 */
package com.apptimize;

/**
 * Where a value comes from: this device or the server.
 */
enum SourceType {
    LOCAL, REMOTE
}
