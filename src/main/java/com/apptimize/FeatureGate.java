package com.apptimize;

/**
 * Tracks whether the current {@link ListProvider} is enabled, combining the
 * device, network and override filters with the enclosing value.
 */
class FeatureGate extends TypedStack<ListProvider, Boolean> {
    private DeviceFilter deviceFilter;
    private VariantRangeFilter networkFilter;
    private IdSetFilter overrideFilter;

    public FeatureGate() {
        super(ListProvider.class, true);
    }

    @Override
    protected Boolean compute(ListProvider provider) {
        if (overrideFilter.hasIds() && provider instanceof BooleanNode) {
            return overrideFilter.getBooleanResult();
        }
        boolean defaultVal = peek();
        if (!deviceFilter.isEnabled()) {
            defaultVal = false;
        }
        if (provider instanceof ActivityEvent && !networkFilter.isSatisfied()) {
            defaultVal = false;
        }
        if (deviceFilter.isForced()) {
            defaultVal = true;
        }
        if (overrideFilter.isOverridden()) {
            defaultVal = true;
        }
        return defaultVal;
    }
}
