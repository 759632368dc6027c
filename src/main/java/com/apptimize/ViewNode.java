/*
 * Mirrors one Android View as a node in a tree whose parent, seen through the `Snapshot`
 * interface, supplies the state to evaluate. Refreshing evaluates the parent's state against this
 * view's rule info and overrides; a non-empty result is stored, children are refreshed, record ids
 * are sent to the event sink, and a binding update is scheduled on the dispatcher. Children are
 * rebuilt from the view's tracked child views through the node factory. Overridden attribute
 * values are reapplied through dispatcher tasks, with the `updating` flag and the `inProgress` set
 * stopping re-entrant overrides. `toJson` serializes geometry, rule path, events and attributes
 * recursively, with overridden values replacing read ones.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements TreeNode
{
    static final String tag;
    private static final String[] strings;

    static {
        // encoded string table, decoded once when the class is loaded
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        // Set after the string table is filled. It is the simple class name and is used as the log
        // tag throughout.
        tag = ViewNode.class.getSimpleName();
    }

    /**
     * Held weakly, so the node does not keep its view alive; every method that needs the view
     * checks `get()` for null and falls back to empty results or does nothing.
     */
    private final WeakReference<View> viewRef;

    /**
     * Snapshot from the parent.
     */
    private Snapshot snapshot;
    /**
     * Index of this node with respect to its parent
     */
    private Integer position;
    /**
     * Overridden values, keyed by attribute descriptor.
     */
    Map<AttributeDescriptor<?, ?, ?>, Object> overrides;
    private final TreeNodeFactory nodeFactory;
    final AttributeRegistry propertyReader;
    private final MainThreadScheduler dispatcher;
    private final EventSink eventSink;
    /**
     * The state after evaluating the snapshot.
     */
    State state;
    private List<TreeNode> children;
    private List<Change> changes;
    /**
     * Once set by `freeze`, `bind` stops replacing snapshot and position, and `propagate` skips
     * this node unless it is called with `exclusive` set.
     */
    private boolean frozen = false;

    /**
     * Version of the last applied state.
     */
    private Integer lastVersion = null;
    /**
     * True while `applyOverridesExcept` runs; `overrideValue` returns immediately while it is set.
     */
    boolean updating = false;
    /**
     * Descriptors whose override is currently being applied through `overrideValue`, which guards
     * against recursion on the same attribute.
     */
    private Set<AttributeDescriptor<?, ?, ?>> inProgress = new HashSet<AttributeDescriptor<?, ?, ?>>();

    /**
     * Collaborators are cached from the factory. The node starts with an empty state and no
     * children until `refreshTree` or `reconcileChildren` builds them.
     */
    public ViewNode(final View view, final Snapshot snapshot, final Integer position, final TreeNodeFactory nodeFactory) {
        changes = new ArrayList<Change>();
        this.viewRef = new WeakReference<View>(view);
        this.snapshot = snapshot;
        this.position = position;
        overrides = new HashMap<AttributeDescriptor<?, ?, ?>, Object>();
        this.nodeFactory = nodeFactory;
        propertyReader = nodeFactory.getPropertyReader();
        dispatcher = nodeFactory.getDispatcher();
        eventSink = nodeFactory.getEventSink();

        children = new ArrayList<TreeNode>();
        state = State.empty();
    }

    @Override
    public void refreshTree() {
        // Refresh runs before children are rebuilt, so it refreshes only the previous child list;
        // the new children are created afterwards with this node as their snapshot.
        refresh();
        children = buildChildren();
    }

    @Override
    public void bind(Snapshot snapshot, Integer newPosition) {
        // Refresh still runs when frozen, but against the snapshot and position bound earlier.
        if (!frozen) {
            this.snapshot = snapshot;
            this.position = newPosition;
        }
        refresh();
    }

    @Override
    public void freeze() {
        frozen = true;
    }

    private State computeState() {
        View view = viewRef.get();
        if (view == null) {
            return State.empty();
        }
        // The parent's current state is evaluated against this view's rule info and a context that
        // carries the overrides.
        State parentState = snapshot.getState();
        RuleInfo info = describeView(view);
        ViewContext viewContext = new ViewContext(propertyReader, view, overrides);
        return parentState.evaluate(info, viewContext);
    }

    @Override
    public void refresh() {
        applyState(computeState());
    }

    private void applyState(State newState) {
        // Going from an empty state to another empty state skips logging, event sending and
        // scheduling entirely.
        if (this.state.isEmpty() && newState.isEmpty()) {
            // nothing to apply
            return;
        }
        // Logs the record count of the previous state, before it is replaced.
        DebugLogger.logValueWithStack(strings[1] + position + strings[0] + this.state.getRecords().size(), viewRef.get());
        this.state = newState;

        // Children run after the new state is stored, so when they evaluate they read this updated
        // state through their snapshot.
        for (TreeNode child : children) {
            child.refresh();
        }

        // Every non-empty apply sends each record's server id again, so repeated refreshes can
        // resend the same ids.
        for (BaseRecord record: this.state.getRecords()) {
            DebugLogger.logValue(strings[2], record);
            eventSink.send(record.getServerId());
        }
        // Saved for `applyStartChanges` and `applyEndChanges`, which filter this list by change
        // type.
        changes = this.state.getChanges();
        scheduleBindingUpdate();

        lastVersion = newState.getVersion();
    }

    @Override
    public JSONObject toJson() {
        try {
            return buildJson();
        } catch (JSONException e) {
            ApptimizeLogger.warning(tag, String.valueOf(viewRef.get()), e);
            return new JSONObject();
        }
    }

    /**
     * Builds a tree representation of this view
     *
     * @return the children for this particular view node
     */
    protected List<TreeNode> buildChildren() {
        // Returns a new list of newly created nodes; the existing `children` field is not modified
        // here.
        final List<TreeNode> children = new ArrayList<TreeNode>();
        final View view = viewRef.get();
        if (view == null) {
            return children;
        }

        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0, number = group.getChildCount(); i < number; i++) {
                // Untracked children are skipped, but `i` remains the raw child index. If child 1
                // of three is untracked, the nodes get positions 0 and 2.
                if (nodeFactory.isTracked(group.getChildAt(i))) {
                    children.add(this.nodeFactory.createNode(group.getChildAt(i), this, i));
                }
            }
        }
        return children;
    }

    @Override
    public void reconcileChildren() {
        // Builds the new child tree and collects every node in it. Each old child then propagates
        // with that set and resets overrides for any old node not contained in it.
        List<TreeNode> oldChildren = children;
        children = buildChildren();
        Set<Snapshot> newNodes = new HashSet<Snapshot>();
        collectNodes(newNodes);
        for (TreeNode node : oldChildren) {
            node.propagate(false, newNodes);
        }
    }

    @Override
    public void collectNodes(Set<Snapshot> accumulator)
    {
        // Depth-first: each child is added before its own descendants.
        for (TreeNode node: children) {
            accumulator.add(node);
            node.collectNodes(accumulator);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // Runs even when the view has already been collected.
        dispatcher.beforeSerialize();
        View view = viewRef.get();
        if (view == null) {
            return new JSONObject(); // empty json
        }

        final JSONObject viewJsonObject = buildViewJson(view);

        final JSONArray children = new JSONArray();
        final JSONArray attributes = propertyReader.collectViewData(view);

        // Fills a value into every attribute entry before they are attached to the JSON.
        writeAttributeValues(view, attributes);
        if (attributes.length() == 0) {
            ApptimizeLogger.verboseTagged(tag, strings[26] + view.getClass().getName());
        }

        for (TreeNode child : this.children) {
            children.put(child.toJson());
        }
        viewJsonObject.put(strings[24], children);
        viewJsonObject.put(strings[25], attributes);

        return viewJsonObject;
    }

    private void writeAttributeValues(final View view, final JSONArray attributes) throws JSONException {
        for (int i = 0; i < attributes.length(); i++) {
            final JSONObject binding = attributes.getJSONObject(i);
            final AttributeDescriptor<?, ?, ?> descriptor = this.propertyReader.find(view, binding.getString(strings[20]));
            final Object value;
            // An overridden value wins over the value read from the view. If a descriptor is
            // overridden with 10 while the view currently reports 5, 10 is written.
            if (overrides.containsKey(descriptor)) {
                // If there is an override we take the overridden
                // value
                value = overrides.get(descriptor);
            } else {
                value = binding.get(strings[19]);
            }
            binding.put(strings[18], value);
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public List<RuleInfo> getRulePath() {
        View view = viewRef.get();
        if (view == null) {
            return new ArrayList<RuleInfo>();
        }

        // Appends this view's info to the list returned by the parent, so the path runs from the
        // root down to this node.
        List<RuleInfo> list = this.snapshot.getRulePath();
        list.add(describeView(view));
        return list;
    }

    protected RuleInfo describeView(View view) {
        // Rule info combines the view's class, a fixed string and this node's position among its
        // siblings.
        return RuleFactory.create(view.getClass(), strings[21], position);
    }

    private JSONObject buildViewJson(final View view) throws JSONException {
        // The offset is added to left and top to produce the view's coordinates.
        final Point offset = ViewGeometry.getOffset(view);

        JSONObject json = new JSONObject();
        if (Config.includeViewString) {
            json.put(strings[15], JSONObject.quote(view.toString()));
        }
        json.put(strings[7], view.getLeft() + offset.x);
        json.put(strings[8], view.getClass().getName());
        json.put(strings[11], RuleInfo.toJsonArray(getRulePath()));
        json.put(strings[10], getViewEvents(view));
        json.put(strings[9], createViewDescriptor(view));
        json.put(strings[17], view.getWidth());
        json.put(strings[16], view.getTop() + offset.y);
        json.put(strings[14], view.getHeight());
        json.put(strings[12], ViewGeometry.getVisibility(view));
        // Child order is written only for ViewGroup views.
        if (view instanceof ViewGroup) {
            json.put(strings[13], ChildOrder.of((ViewGroup) view));
        }
        return json;
    }

    /**
     * Returns a JSON object describing the attributes of the view.
     */
    private JSONObject createViewDescriptor(View view) {
        return new ViewDescriptor(this, view);
    }

    /**
     * Returns the list of events that this view supports
     */
    protected JSONArray getViewEvents(final View view) {
        final JSONArray array = new JSONArray();
        // The array holds at most one event, present only for clickable views.
        if (view.isClickable()) {
            array.put(strings[5]);
        }
        return array;
    }

    /**
     * Reapplies the overrides of this view unless it is among the given nodes,
     * then does the same for its children.
     */
    @Override
    public void propagate(boolean exclusive, Set<Snapshot> newNodes)
    {
        // Children always receive `exclusive = false`, so a frozen descendant is skipped even when
        // an exclusive call reaches it.
        if (frozen && !exclusive) {
            return;
        }

        if (!newNodes.contains(this)) {
            resetOverrides();
        }
        for (TreeNode child: children) {
            child.propagate(false, newNodes);
        }
    }

    private void resetOverrides()
    {
        // An empty exclusion set means every override is reapplied.
        applyOverridesExcept((Collection<AttributeDescriptor>) Collections.EMPTY_SET);
    }

    /**
     * Reapplies all overridden values except those for the given descriptors.
     */
    void applyOverridesExcept(Collection<AttributeDescriptor> excludedElements)
    {
        // The dispatcher hook runs even when the view is gone.
        dispatcher.beforeApply();
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The previous value is restored in `finally`, so a nested call does not clear the flag
        // for an outer call, and an exception does not leave it stuck.
        final boolean oldUpdating = updating;
        updating = true;
        try {
            if (!overrides.isEmpty())
            {
                for (Map.Entry<AttributeDescriptor<?, ?, ?>, Object> binding : overrides.entrySet())
                {
                    final AttributeDescriptor<?, ?, ?> descriptor = binding.getKey();
                    if (excludedElements.contains(descriptor)) continue;
                    // Stays true when reading fails, so a value that cannot be compared is applied
                    // anyway.
                    boolean shouldUpdate = true;
                    try {
                        Object currentValue = descriptor.read(view);
                        // Skips scheduling when the view already holds the overridden value.
                        shouldUpdate = !JsonMapHelper.areEqual(currentValue, binding.getValue());
                    } catch (BindingException e) {
                        ApptimizeLogger.warning(tag, strings[23] + descriptor.getName(), e);
                    } catch (JSONException e) {
                        ApptimizeLogger.warning(tag, strings[22] + descriptor.getName(), e);
                    }
                    if (shouldUpdate) {
                        dispatcher.scheduleApply(view, new PropertyApplyTask(this, descriptor, view, binding.getValue()));
                    }
                }
            }
        } finally {
            updating = oldUpdating;
        }
    }

    /**
     * Schedules the override for the given descriptor.
     */
    private void applyOverride(AttributeDescriptor<?, ?, ?> descriptor)
    {
        // Called off the main thread, this throws instead of scheduling.
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException(strings[6]);
        }

        // Descriptors without a stored override are ignored.
        if (!overrides.containsKey(descriptor))
        {
            return;
        }

        final View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // Only schedules the task; the value is not applied here.
        dispatcher.schedule(new SingleOverrideTask(this, descriptor, view));
    }

    private void scheduleBindingUpdate()
    {
        View view = viewRef.get();
        if (view == null)
        {
            return;
        }
        // Scheduled against the view itself, using the changes stored in `applyState`.
        dispatcher.scheduleForView(view, new ViewBindingUpdateTask(this, view));
    }

    @Override
    public void overrideValue(AttributeDescriptor<?, ?, ?> descriptor, final Method accessor) {
        // Bails out while a bulk reapply is running or while this same descriptor is already being
        // overridden.
        if (updating || inProgress.contains(descriptor)) {
            // We are already executing this override, so we bail out
            return;
        }
        try {
            inProgress.add(descriptor);
            if (Config.checkCallers) {
                // When the config flag is set, the caller is checked before the override is
                // scheduled.
                CallerChecker.checkCaller(descriptor, accessor);
            }
            applyOverride(descriptor);
            // Refresh follows scheduling so the state is re-evaluated with the overrides in place.
            refresh();
        } finally {
            // Removed in `finally`, so an exception does not block later overrides of this
            // descriptor.
            inProgress.remove(descriptor);
        }
    }

    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void applyStartChanges() {
        for (Change change : changes)
        {
            // Only changes of one type fire here; `applyEndChanges` fires those of another type,
            // and both send the change's name.
            if (change.getType().equals(strings[4]))
            {
                eventSink.send(change.getName());
            }
        }
    }

    @Override
    public void applyEndChanges() {
        for (Change change : changes)
        {
            if (change.getType().equals(strings[3]))
            {
                eventSink.send(change.getName());
            }
        }
    }

    /**
     * Uses the same five-position XOR scheme as elsewhere, with its own masks. Position 3, for
     * example, uses 3 % 5 = 3 and therefore mask 124.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 32;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }
}
