/*
 * Self-typed fluent builder that collects RuleInfo items for a ProcessingPayload.
 */
package com.apptimize;

import java.util.List;

/**
 * Builds a {@link ProcessingPayload}.
 */
public abstract class ListBuilder<T extends ListBuilder<T>>
    extends AbstractBuilder<T, ProcessingPayload> {

    private List<RuleInfo> items;

    public ListBuilder(final PayloadType type) {
        super(type);
    }

    public T setItems(final List<RuleInfo> items) {
        // Keeps the caller's list by reference; ProcessingPayload makes its own copy when toEvent
        // runs.
        this.items = items;
        return build();
    }

    @Override
    public ProcessingPayload toEvent() {
        return new ProcessingPayload(this);
    }

    static List<RuleInfo> itemsOf(final ListBuilder<?> builder) {
        return builder.items;
    }

}
