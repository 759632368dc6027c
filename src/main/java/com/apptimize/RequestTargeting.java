/*
 * Builds the filters for one request and wires them: the feature gate combines the device,
 * variant-range and forced-variant filters. A RequestVisitor walk fills keys, which resolve
 * returns.
 */
package com.apptimize;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The targeting of one request over a config tree: the filters that decide which nodes are enabled
 * ({@link FeatureGate} over {@link DeviceFilter}, {@link VariantRangeFilter} and {@link IdSetFilter}
 * of the request's forced variants), the current variant ({@link VariantStack}) and the keys of
 * the enabled entries found ({@link #resolve()}).
 */
class RequestTargeting {
    final IdSetFilter overrides;
    final VariantRangeFilter range = new VariantRangeFilter();
    final DeviceFilter device;
    final FeatureGate gate;
    final VariantStack owner = new VariantStack();
    /**
     * LinkedHashSet keeps keys in the order the walk first found them and drops repeats.
     */
    final Set<String> keys = new LinkedHashSet<String>();

    RequestTargeting(Request request) {
        overrides = new IdSetFilter(request.getForcedVariants());
        device = new DeviceFilter(request);
        gate = new FeatureGate(device, range, overrides);
    }

    Set<String> resolve() {
        // Returns the live set, empty until a walk has run.
        return keys;
    }
}
