/*
 * Builder that collects a sample limit, a set of ids and a list of triples for a SampleEvent. Each
 * setter keeps its value by reference and returns build() so calls chain on type T. The static
 * readers hand the fields to the SampleEvent constructor.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class SampleEventBuilder<T extends SampleEventBuilder<T>> extends AbstractBuilder<T, SampleEvent>
{
    /**
     * The limit defaults to 0. The id set and the triple list default to null, and both must be
     * set before toEvent, since SampleEvent copies them.
     */
    private int limit;
    private Set<Long> sampleIds;
    private List<LongTriple> samples;
    
    public T setLimit(final int limit) {
        this.limit = limit;
        return this.build();
    }
    
    @Override
    public SampleEvent toEvent() {
        return new SampleEvent(this);
    }
    
    public T setSamples(final List<LongTriple> samples) {
        this.samples = samples;
        return this.build();
    }
    
    public SampleEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    public T setSampleIds(final Set<Long> sampleIds) {
        this.sampleIds = sampleIds;
        return this.build();
    }

    static int limitOf(final SampleEventBuilder builder) {
        return builder.limit;
    }

    static Set sampleIdsOf(final SampleEventBuilder builder) {
        return builder.sampleIds;
    }

    static List samplesOf(final SampleEventBuilder builder) {
        return builder.samples;
    }
}
