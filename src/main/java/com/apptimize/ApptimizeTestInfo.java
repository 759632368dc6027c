/*
 * Two infos are equal when their variant ids match, and hashCode hashes that same id, so infos
 * work as map keys and set members.
 */
package com.apptimize;

/**
 * What the app's listeners are told about a test: the id of the variant this device runs.
 */
public class ApptimizeTestInfo {
    private final long variantId;

    ApptimizeTestInfo(long variantId) {
        this.variantId = variantId;
    }

    public long getVariantId() {
        return variantId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ApptimizeTestInfo && ((ApptimizeTestInfo) other).variantId == variantId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(variantId);
    }
}
