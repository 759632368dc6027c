/*
 * A fluent builder: each setter stores its argument by reference rather than a copy and returns
 * build(), and toEvent hands this builder to a new SetPayload.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

/**
 * Builds a {@link SetPayload}: a set of ids and the samples sent with them.
 */
public abstract class ExperimentRequestBuilder<T extends ExperimentRequestBuilder<T>> extends AbstractBuilder<T, SetPayload> {
    Set<Long> ids;
    List<LongTriple> samples;

    public ExperimentRequestBuilder(final PayloadType type) {
        super(type);
    }

    public T setIds(final Set<Long> ids) {
        this.ids = ids;
        return build();
    }

    public T setSamples(final List<LongTriple> samples) {
        this.samples = samples;
        return build();
    }

    @Override
    public SetPayload toEvent() {
        return new SetPayload(this);
    }
}
