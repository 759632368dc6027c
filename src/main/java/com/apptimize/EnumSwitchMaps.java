/*
 * Maps each SourceType and DeliveryMode ordinal to a fixed case number starting at 1, so switches
 * can branch on stable ints; for example, REMOTE's ordinal slot holds 2. Each NoSuchFieldError
 * catch lets loading continue when a constant is missing at run time, leaving its slot 0.
 */
package com.apptimize;

// Ordinal lookup tables for switches over SourceType and DeliveryMode.
class EnumSwitchMaps {
    static final int[] deliveryModeOrdinals;
    static final int[] sourceTypeOrdinals = new int[SourceType.values().length];
    static {
        try {
            sourceTypeOrdinals[SourceType.LOCAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            sourceTypeOrdinals[SourceType.REMOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        deliveryModeOrdinals = new int[DeliveryMode.values().length];
        try {
            deliveryModeOrdinals[DeliveryMode.IMMEDIATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            deliveryModeOrdinals[DeliveryMode.BATCHED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            deliveryModeOrdinals[DeliveryMode.DEFERRED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
