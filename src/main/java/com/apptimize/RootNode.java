/*
 * Builds a config tree from JSON and walks it. fromJson turns experiments, message rules and
 * experiment configs into child nodes of a root with no criteria. The accept methods run a fresh
 * VisitorSink over the whole tree, with either one visitor or everything a VisitorSource hands in.
 * getItems uses such a walk to gather every variant node.
 */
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
class RootNode extends ObjectNode {
    RootNode(List<? extends ConfigNode> children) {
        // The root carries two empty criterion lists, so it adds no targeting of its own; only its
        // children do.
        super(Collections.<Criterion>emptyList(), Collections.<Criterion>emptyList(), children);
    }

    /**
     * Reads the config's experiments, message rules and experiment configs (keys hidden, blank in this
     * source): a variant node for each variant, a rule node for each rule, an event node for each
     * variant an experiment config lists.
     */
    static RootNode fromJson(JSONObject json, Environment environment) throws JSONException, ConfigException {
        List<ConfigNode> children = new ArrayList<ConfigNode>();
        JSONArray array = json.getJSONArray("");
        for (int i = 0; i < array.length(); i++) {
            Experiment experiment = Experiment.fromJson(array.getJSONObject(i), environment);
            // Copies the variants into a new list, so adding the control leaves the experiment's
            // own list unchanged. The control goes last and is skipped when null.
            List<Variant> all = new ArrayList<Variant>(experiment.getVariants());
            if (experiment.getControl() != null) {
                all.add(experiment.getControl());
            }
            for (Variant variant : all) {
                children.add(variantNode(variant));
            }
        }
        JSONArray rules = json.getJSONArray("");
        for (int i = 0; i < rules.length(); i++) {
            // One child per rule object, in array order.
            children.add(MessageRule.fromJson(rules.getJSONObject(i), environment));
        }
        JSONArray configs = json.getJSONArray("");
        for (int i = 0; i < configs.length(); i++) {
            // Each experiment config adds one EventNode per entry of its variants list, so a
            // config with three entries adds three children.
            for (EventData data : ExperimentConfig.fromJson(configs.getJSONObject(i)).variants) {
                children.add(new EventNode(data));
            }
        }
        return new RootNode(children);
    }

    /** A variant's node: each value of its list is a keyed leaf under the variable's name, a hidden key (blank here). */
    static VariantNode variantNode(Variant variant) {
        List<ConfigNode> values = new ArrayList<ConfigNode>();
        // Variants other than ListVariant get a node with no children.
        if (variant instanceof ListVariant) {
            for (ValueItem item : ((ListVariant) variant).getItems()) {
                // Every leaf gets the same key, so all of a list variant's values are collected
                // under that one key.
                values.add(new KeyedLeafNode("", item.value));
            }
        }
        return new VariantNode(variant, Collections.<Criterion>emptyList(), Collections.<Criterion>emptyList(), values);
    }

    @Override
    public boolean accept(Visitor visitor) {
        // A new sink on each call, so walks never share stacks.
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
        // Unlike accept, this does not visit the children.
        return visitor.accept(this);
    }

    /** The variants anywhere in the tree. */
    List<ActiveItem> getItems() {
        final List<ActiveItem> items = new ArrayList<ActiveItem>();
        accept(new DefaultFilter() {
            @Override
            public boolean accept(VariantNode node) {
                // Relies on a VariantNode being an ActiveItem.
                items.add(node);
                // True keeps the walk going, so variant nodes at any depth are found.
                return true;
            }
        });
        return items;
    }
}
