/*
 * Passes empty criteria and child lists to ObjectNode and sends visitors to the LeafNode overload;
 * format and buildName are static helpers for log text and qualified names.
 */
package com.apptimize;

import java.util.Collections;

import org.json.JSONObject;

/**
 * A leaf of the config tree: no children, no criteria. The base of the keyed entries and event nodes.
 */
class LeafNode extends ObjectNode {
    LeafNode() {
        super(Collections.<Criterion>emptyList(), Collections.<Criterion>emptyList(),
                Collections.<ConfigNode>emptyList());
    }

    @Override
    public boolean accept(Visitor visitor) {
        // accept(this) picks the LeafNode overload at compile time, so subclasses that do not
        // override this method are visited as plain leaves.
        return visitor.accept(this);
    }

    /** The key quoted for a log line. */
    static String format(String key) {
        // Adds surrounding quotes and escapes inner ones: a"b becomes "a\"b".
        return JSONObject.quote(key);
    }

    /** The name of a variable qualified by its type and nested type, the parts that are set joined by dots. */
    static String buildName(String type, String nestedType, String name) {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[] {type, nestedType, name}) {
            if (part != null) {
                // Null parts are skipped and dots go only between the parts present: ("Foo", null,
                // "bar") gives Foo.bar, and all nulls give an empty name.
                builder.append(builder.length() == 0 ? "" : ".").append(part);
            }
        }
        return builder.toString();
    }
}
