/*
 * Names the two databases a helper can open, with nothing else kept here.
 */
package com.apptimize;

/**
 * Which of the SDK's two databases a {@link DatabaseHelper} opens.
 */
enum DatabaseKind {
    PRIMARY, SECONDARY
}
