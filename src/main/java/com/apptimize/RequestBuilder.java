/*
 * Fluent builder holding a duration and an optional LongTriple session for a RequestPayload. Each
 * setter returns build() so calls chain, and RequestPayload reads the values back through the
 * static accessors.
 */
package com.apptimize;

/**
 * Builds a {@link RequestPayload}.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>>
    extends AbstractBuilder<T, RequestPayload> {
    /**
     * Stays 0, and session stays null, when their setters are never called.
     */
    private long duration;
    private LongTriple session;

    public RequestBuilder(final PayloadType type) {
        super(type);
    }

    public T setDuration(final long duration) {
        this.duration = duration;
        return build();
    }

    public T setSession(final LongTriple session) {
        this.session = session;
        return build();
    }

    @Override
    public RequestPayload toEvent() {
        return new RequestPayload(this);
    }

    static long durationOf(final RequestBuilder<?> builder) {
        return builder.duration;
    }

    static LongTriple sessionOf(final RequestBuilder<?> builder) {
        return builder.session;
    }
}
