package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of a config tree. Handing it a visitor walks the whole tree ({@link VisitorSink#walk});
 * true when every node was accepted.
 */
class ArrayNode extends ObjectNode {
    ArrayNode(List<? extends Message2> children) {
        super(Collections.<Criterion>emptyList(), Collections.<Criterion>emptyList(), children);
    }

    /** Reads the config's experiments (key hidden, blank in this source): a variant node for each variant. */
    static ArrayNode fromJson(JSONObject json, Analytics analytics) throws JSONException, ConfigException {
        List<Message2> variants = new ArrayList<Message2>();
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            Experiment experiment = Experiment.fromJson(array.getJSONObject(i), analytics);
            List<Variant> all = new ArrayList<Variant>(experiment.getVariants());
            if (experiment.getControl() != null) {
                all.add(experiment.getControl());
            }
            for (Variant variant : all) {
                variants.add(new BooleanNode(variant, Collections.<Criterion>emptyList(),
                        Collections.<Criterion>emptyList(), Collections.<Message2>emptyList()));
            }
        }
        return new ArrayNode(variants);
    }

    @Override
    public boolean accept(Visitor visitor) {
        VisitorSink sink = new VisitorSink();
        sink.add(visitor);
        return sink.walk(this);
    }

    /** Walks the tree with the visitors and stacks that the source hands to a sink. */
    boolean accept(VisitorSource source) {
        VisitorSink sink = new VisitorSink();
        source.accept(sink);
        return sink.walk(this);
    }

    /** Hands this node alone to the visitor. */
    boolean acceptSelf(Visitor visitor) {
        return visitor.accept(this);
    }

    /** The variants anywhere in the tree. */
    List<ActiveItem> getItems() {
        final List<ActiveItem> items = new ArrayList<ActiveItem>();
        accept(new DefaultFilter() {
            @Override
            public boolean accept(BooleanNode node) {
                items.add(node);
                return true;
            }
        });
        return items;
    }
}
