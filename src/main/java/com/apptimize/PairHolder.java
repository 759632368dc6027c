/*
 * Holds two visitors and hands both to a sink, first and then second.
 */
package com.apptimize;

public class PairHolder extends VisitorSource {

    protected Visitor first;
    protected Visitor second;

    public PairHolder(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(VisitorSink sink) {
        sink.add(this.first);
        sink.add(this.second);
    }

}
