/*
 * Names the three states that MetadataManager's flag set may hold at once.
 */
package com.apptimize;

/**
 * The state flags of the SDK's metadata, as {@link MetadataManager} keeps them.
 */
public enum MetadataFlag {
    REFRESHING, STALE, UP_TO_DATE
}
