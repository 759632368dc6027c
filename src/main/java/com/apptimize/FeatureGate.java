/*
 * Decides one Boolean per ListProvider and keeps it on the TypedStack, so each value starts from
 * the enclosing one and the base value before any provider is true.
 */
package com.apptimize;

/**
 * Tracks whether the current {@link ListProvider} is enabled, combining the
 * device, network and override filters with the enclosing value.
 */
class FeatureGate extends TypedStack<ListProvider, Boolean> {
    private DeviceFilter deviceFilter;
    private VariantRangeFilter networkFilter;
    private IdSetFilter overrideFilter;

    public FeatureGate(DeviceFilter deviceFilter, VariantRangeFilter networkFilter, IdSetFilter overrideFilter) {
        super(ListProvider.class, true);
        this.deviceFilter = deviceFilter;
        this.networkFilter = networkFilter;
        this.overrideFilter = overrideFilter;
    }

    @Override
    protected Boolean compute(ListProvider provider) {
        // A VariantNode with override ids takes the override result as it is and ignores the
        // enclosing value and the other filters.
        if (overrideFilter.hasIds() && provider instanceof VariantNode) {
            return overrideFilter.getBooleanResult();
        }
        boolean defaultVal = peek();
        if (!deviceFilter.isEnabled()) {
            defaultVal = false;
        }
        if (provider instanceof VariantRangeNode && !networkFilter.peek()) {
            defaultVal = false;
        }
        if (deviceFilter.isForced()) {
            defaultVal = true;
        }
        if (overrideFilter.getBooleanResult()) {
            defaultVal = true;
        }
        return defaultVal;
    }
}
