/*
 * Builder holding one label for a LabelEvent. setLabel returns build() for chaining, and labelOf
 * lets the LabelEvent constructor read the label, which is null if it was never set.
 */
package com.apptimize;

public abstract class TaggedEventBuilder<T extends TaggedEventBuilder<T>> extends AbstractBuilder<T, LabelEvent>
{
    private String label;
    
    public T setLabel(final String label) {
        this.label = label;
        return this.build();
    }
    
    public TaggedEventBuilder(final PayloadType payloadType) {
        super(payloadType);
    }
    
    @Override
    public LabelEvent toEvent() {
        return new LabelEvent(this);
    }

    static String labelOf(final TaggedEventBuilder builder) {
        return builder.label;
    }
}
