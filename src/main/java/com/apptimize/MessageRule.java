/*
 * Config node for a message rule, made of a title, a label, targeting and schedule criteria, and a
 * read-only list of rule entries. fromJson parses these from one JSON object, filling defaults for
 * a missing title or label and requiring the entries array, and toJson writes them back into a new
 * object. buildRequest pairs a single MessageTarget made from the label and title with the entries
 * to form EventData. The two list getters expose the schedule's and the targeting's criteria, and
 * accept lets a visitor handle this node, which has no children. Every JSON key, default and error
 * text comes from lookupStrings, which the static initializer fills once.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRule implements ListProvider, ConfigNode {
    
    private final String title;
	private final String label;
	private final NodeTargeting targeting;
	private final ScheduleCriteria schedule;
	/**
	 * Wrapped read-only at construction, but Collections.unmodifiableList is a view, so later
	 * changes to the list the caller passed in still show through.
	 */
	private final List<RuleInfo> entries;

	/**
	 * No argument is checked here; a null entries list makes Collections.unmodifiableList throw
	 * NullPointerException.
	 */
	MessageRule(final String title, final String label, final NodeTargeting targeting, final ScheduleCriteria schedule, final List<RuleInfo> entries) {
        this.title = title;
		this.label = label;
		this.targeting = targeting;
		this.schedule = schedule;
		this.entries = Collections.unmodifiableList(entries);
	}
	
	/**
	 * Any Throwable raised in the body, such as the ConfigException for a missing entries array,
	 * is passed through rethrow unchanged, so callers see the original exception type even though
	 * nothing is declared.
	 */
	public static MessageRule fromJson(final JSONObject json, final Environment environment) {
        try {
            // optString gives an empty string for a missing key, so either a missing or an empty
            // title falls back to the default at index 7.
            String title = json.optString(lookupStrings[8]);
            if (title == null || "".equals(title)) {
                title = lookupStrings[7];
            }

            // The label follows the same rule: missing or empty falls back to the default at index
            // 3.
            String label = json.optString(lookupStrings[6]);
            if (label == null || "".equals(label)) {
                label = lookupStrings[3];
            }

            // Targeting and schedule are both handed the whole object json, not a nested object,
            // so they read their fields beside the title and label.
            final NodeTargeting targeting = NodeTargeting.fromJson(json, environment);
            final ScheduleCriteria schedule = ScheduleCriteria.fromJson(json, environment);
            // Unlike title and label, the entries have no default: optJSONArray returns null for a
            // missing or non-array value, and that raises ConfigException with the message at
            // index 4.
            final JSONArray jsonArray = json.optJSONArray(lookupStrings[5]);
            if (jsonArray == null) {
                throw new ConfigException(MessageRule.lookupStrings[4]);
            }
            // The raw list from fromJsonArray goes straight to the constructor, which wraps it
            // read-only.
            final List fromJsonArray = RuleInfo.fromJsonArray(jsonArray);
            return new MessageRule(title, label, targeting, schedule, fromJsonArray);
        } catch (Throwable thrown) {
            // rethrow returns RuntimeException only so this line can use throw; it never returns
            // normally, because its body always throws.
            throw rethrow(thrown);
        }
	}

	/**
	 * Targeting and schedule write into the object first, then title and label are put under keys
	 * 2 and 0, and JSONObject.put replaces any existing value under the same key.
	 */
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		this.targeting.writeJson(json);
		this.schedule.writeJson(json);
        json.put(lookupStrings[2], this.title);
        json.put(lookupStrings[0], this.label);
		if (this.entries != null) {
			json.put(lookupStrings[1], RuleInfo.toJsonArray(this.entries));
		}
		return json;
	}

	/**
	 * Each call builds a new one-element target list from the label and title; the entries passed
	 * along are this rule's read-only list.
	 */
	public EventData buildRequest() {
		final List targets = new ArrayList<>();
		targets.add(new MessageTarget(this.label, this.title));
		return new EventData(targets, this.entries);
	}

	/**
	 * The first list comes from the schedule and the second from the targeting's first list, so
	 * callers of ListProvider get the criteria in that order.
	 */
	@Override
	public List<Criterion> getFirstList() {
		return this.schedule.getFirstList();
	}

	@Override
	public List<Criterion> getSecondList() {
		return this.targeting.getFirstList();
	}

    /**
     * Passing this lets the visitor choose its handling by the static type MessageRule and decide
     * the boolean result.
     */
    @Override
    public boolean accept(Visitor visitor) {
        return visitor.accept(this);
    }

	/**
	 * A message rule is a leaf: the result is an empty immutable list, so tree walks stop here.
	 */
	@Override
	public List<ConfigNode> getChildren() {
		return Collections.emptyList();
	}

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not, leaves as
        // is, and callers need no throws clause.
        throw (T) thrown;
    }

    /**
     * Index map from the uses above: 8, 6 and 5 are the title, label and entries keys read by
     * fromJson; 7 and 3 are the default title and label; 4 is the missing-entries message; 2, 0
     * and 1 are the title, label and entries keys written by toJson.
     */
    private static final String[] lookupStrings;
    // Each string is XOR-decoded with a five-byte rolling key
    static {
        // Slots are filled one block at a time, and the array is assigned to the static field only
        // after all nine are set.
        String[] strings = new String[9];

        {
            // Slot 0: the label key written by toJson.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                // The key cycles by index modulo 5, for example index 6 gives 6 % 5 = 1 and uses
                // 38; every block below repeats this same five-value cycle.
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                // The XOR works on each char, so the result stays a valid char, and applying the
                // same key again would give back the input.
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            // Interning makes the stored key the canonical instance of its text.
            strings[0] = new String(chars).intern();
        }

        {
            // Slot 1: the entries key written by toJson.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[1] = new String(chars).intern();
        }

        {
            // Slot 2: the title key written by toJson.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[2] = new String(chars).intern();
        }

        {
            // Slot 3: the default label used when the JSON label is missing or empty.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[3] = new String(chars).intern();
        }

        {
            // Slot 4: the message of the ConfigException thrown when the entries array is missing.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[4] = new String(chars).intern();
        }

        {
            // Slot 5: the entries key read by fromJson.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[5] = new String(chars).intern();
        }

        {
            // Slot 6: the label key read by fromJson.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[6] = new String(chars).intern();
        }

        {
            // Slot 7: the default title used when the JSON title is missing or empty.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[7] = new String(chars).intern();
        }

        {
            // Slot 8: the title key read by fromJson.
            String encoded = "";
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int v0 = 0;
            while (v0 < length) {
                char c = chars[v0];
                int keyByte = 0;
                switch (v0 % 5) {
                    case 0: {
                        keyByte = 85;
                        break;
                    }
                    case 1: {
                        keyByte = 38;
                        break;
                    }
                    case 2: {
                        keyByte = 99;
                        break;
                    }
                    case 3: {
                        keyByte = 69;
                        break;
                    }
                    default: {
                        keyByte = 116;
                        break;
                    }
                }
                char d = (char) (c ^ keyByte);
                chars[v0] = d;
                v0 = v0 + 1;
            }

            strings[8] = new String(chars).intern();
        }

        // Only now does the field point at the filled array.
        lookupStrings = strings;
    }
}
