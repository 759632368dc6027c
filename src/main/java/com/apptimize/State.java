/*
 * An immutable snapshot of the changes that reach one point of the view tree. A root starts from
 * initial with no entries, and apply installs a list of entries and bumps the version. Each child
 * node calls evaluate with its own rule to narrow the entries to those whose path goes on through
 * it. getRecords, getBindings and getChanges return only the records whose path ends exactly at
 * the current depth.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The changes in force at one point of the view tree: the entries (records aimed at a path of
 * rules) whose path leads through here, the rules from the root to here, and the version of the
 * changes. A node evaluates its parent's state with its own rule to get the part that reaches it.
 */
public final class State {
    /**
     * A shared instance with a null version and level, returned whenever nothing reaches a node.
     */
    private static final State EMPTY = new State(Collections.<RuleInfo>emptyList(),
            Collections.<EventData>emptyList(), null, null);

    private final List<RuleInfo> path;
    private final List<EventData> entries;
    private final Integer version;
    private final Integer level;

    private State(List<RuleInfo> path, List<EventData> entries, Integer version, Integer level) {
        this.path = path;
        this.entries = entries;
        this.version = version;
        this.level = level;
    }

    /** The state before any change arrived. */
    static State initial() {
        // Version 0 here, so the first apply yields 1.
        return new State(Collections.<RuleInfo>emptyList(), Collections.<EventData>emptyList(), 0, null);
    }

    /** The state of a node that nothing reaches. */
    static State empty() {
        return EMPTY;
    }

    /** A new version of this state holding the given entries, made at the given nesting level. */
    State apply(List<EventData> changes, Integer nestLevel) {
        // Keeps the path but replaces the entries with an unmodifiable copy. A null version
        // restarts at 1, so apply on EMPTY gives 1. Otherwise it adds one: initial's 0 becomes 1,
        // then 2, 3 on later applies.
        return new State(path, Collections.unmodifiableList(new ArrayList<EventData>(changes)),
                version == null ? 1 : version + 1, nestLevel);
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    /** The part of this state that reaches the view that the rule describes. */
    State evaluate(RuleInfo info, ViewContext viewContext) {
        final List<RuleInfo> childPath = new ArrayList<RuleInfo>(path);
        childPath.add(info);
        final List<EventData> reaching = new ArrayList<EventData>();
        // An entry reaches the child when its path starts with the child's path. If its path ends
        // exactly at the child, it must also fit the view, unless no view context is given. For
        // example, an entry with path [A,B] always reaches child [A], but reaches child [A,B] only
        // if the view supports all its mapped attributes.
        for (EventData entry : entries) {
            if (startsWith(entry.getPath(), childPath) && (entry.getPath().size() > childPath.size()
                    || viewContext == null || supportsAll(entry, viewContext))) {
                reaching.add(entry);
            }
        }
        // Returns the shared EMPTY rather than a state with the child path, so an empty result
        // loses the path and the version.
        if (reaching.isEmpty()) {
            return EMPTY;
        }
        // Version and level pass down unchanged from the parent.
        return new State(Collections.unmodifiableList(childPath), Collections.unmodifiableList(reaching), version, level);
    }

    /** The records aimed at this very point. */
    List<BaseRecord> getRecords() {
        final List<BaseRecord> records = new ArrayList<BaseRecord>();
        for (EventData entry : entries) {
            // Entries longer than the path aim at a descendant, so only those ending here
            // contribute records.
            if (entry.getPath().size() == path.size()) {
                records.addAll(entry.getRecords());
            }
        }
        return records;
    }

    /** The attribute changes aimed at this very point. */
    List<MappingRecord> getBindings() {
        final List<MappingRecord> bindings = new ArrayList<MappingRecord>();
        for (BaseRecord record : getRecords()) {
            if (record instanceof MappingRecord) {
                bindings.add((MappingRecord) record);
            }
        }
        return bindings;
    }

    List<Change> getChanges() {
        final List<Change> changes = new ArrayList<Change>();
        for (BaseRecord record : getRecords()) {
            if (record instanceof Change) {
                changes.add((Change) record);
            }
        }
        return changes;
    }

    Integer getVersion() {
        return version;
    }

    Integer getLevel() {
        return level;
    }

    /** Whether the view has every attribute the entry changes. */
    private static boolean supportsAll(EventData entry, ViewContext viewContext) {
        for (BaseRecord record : entry.getRecords()) {
            if (record instanceof MappingRecord && !viewContext.supports(((MappingRecord) record).getEvent())) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWith(List<RuleInfo> target, List<RuleInfo> prefix) {
        // A target shorter than the prefix cannot start with it.
        if (target.size() < prefix.size()) {
            return false;
        }
        for (int i = 0; i < prefix.size(); i++) {
            // Compares step by step with RuleFactory.same, that is by JSON text, not by object
            // identity.
            if (!RuleFactory.same(target.get(i), prefix.get(i))) {
                return false;
            }
        }
        return true;
    }
}
