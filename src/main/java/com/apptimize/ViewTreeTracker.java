/*
 * Tracks the view trees of activities, attached elements and other shown objects, keeping a
 * TrackedTree and a rule list for each in one of three TrackerCaches. Trees and rule lists are
 * built on first request, on the scheduler's thread, and are reused from the cache afterwards.
 * Lifecycle callbacks either queue tasks on the MainThreadScheduler or deactivate or suspend
 * cached rule lists through the DataProvider. Layout responses start the InteractionTracker and
 * hand parsed events to the ImageLoader, and flush brings every tree up to date with the current
 * State before sending interactions.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeTracker implements ActivityMonitor
{
    private static final String[] lookupStrings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    static final String logTag = ViewTreeTracker.class.getSimpleName();

    public static boolean debugEnabled = false;

    private final EventSink eventSink;
    final MainThreadScheduler threadHandler;
    final DataProvider dataProvider;
    final TreeNodeFactory nodeFactory;

    final InteractionTracker interactionTracker;
    /**
     * When false, every activity is tracked; when true, only activities that AppUtils reports as
     * explicitly enabled are tracked, as decided in shouldTrack.
     */
    final boolean checkVisibility;

    private final TrackerCache <Activity> activityCache = new TrackerCache <Activity>(true);
    final TrackerCache <Object> objectCache = new TrackerCache <Object>(true);

    TrackerCache <ElementRef> elementCache = new TrackerCache <ElementRef>(false);

    /**
     * Weak keys let an entry go once its view is otherwise unreachable; each value records whether
     * the view's activity passed shouldTrack.
     */
    final Map <Object, Boolean> visibilityMap = new WeakHashMap <Object, Boolean>();

    ImageLoader imageLoader;

    private AttributeRegistry attributeRegistry;
    ViewRegistry viewRegistry;

    /**
     * Current state, passed to every tree when it is built or updated; handleLayoutResponse also
     * reads its level.
     */
    State config = State.initial();
    /**
     * Built on the first getDelegate call and reused afterwards.
     */
    private WysiwygController delegate = null;
    final ActivityController activityController = new ActivityController(this);

    // Reverses the XOR masking of the stored strings
    private static String decode(String encoded)
    {
        // The key cycles every five characters, so positions 1 and 6 use the same key.
        final char[] chars = encoded.toCharArray();

        for (int index = 0; index < chars.length; index++)
        {
            final int key;

            switch (index % 5)
            {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 79;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars).intern();
    }

    private static void registerAttributes(AttributeRegistry collector, ImageLoader imageLoader)
    {
        // Resources come from the image loader and go to the two graphic attributes that need
        // them.
        final Resources res = imageLoader.getResources();

        ViewGraphicAttribute.register(collector, res);
        ImageViewGraphicAttribute.register(collector, res, imageLoader);
        ProgressBarAttributes.registerProgressBarAttributes(collector);
        SearchViewBinder.register(collector);
        TextViewTextAttribute.register(collector);
        CompoundButtonBooleanAttribute.register(collector);
        ButtonTextAttribute.register(collector);
        ViewIntegerAttribute.register(collector);
        ImageViewIntegerAttribute.register(collector);
        CheckedTextViewBooleanAttribute.register(collector);
        SwitchTextAttribute.register(collector);

        ProgressBarGraphicAttribute.register(collector, imageLoader);
    }

    public ViewTreeTracker(ClassLoader appClassLoader, ActivityStateTracker lifecycleTracker,
                           SyncManager syncManager, Environment environment, DataProvider dataProvider,
                           MainThreadScheduler threadHandler, ImageLoader imageLoader, boolean checkVisibility)
    {
        // Read once, so later changes to debugEnabled do not affect this constructor.
        final boolean debug = debugEnabled;

        this.threadHandler = threadHandler;
        this.imageLoader = imageLoader;
        this.dataProvider = dataProvider;
        // The order below matters: the node factory needs the attribute registry and the event
        // sink, and the registry is given the factory back once the factory exists.
        viewRegistry = new ViewRegistry(threadHandler, environment);
        viewRegistry.addListener(new ViewRegistryListener(this));
        attributeRegistry = new AttributeRegistry();
        eventSink = new EventSink(this);
        nodeFactory = new TreeNodeFactory(appClassLoader, attributeRegistry, threadHandler, eventSink, environment);
        this.checkVisibility = checkVisibility;

        this.attributeRegistry.setNodeFactory(nodeFactory);

        // Attributes are registered after that link, so the registry already holds the factory
        // when they are added.
        registerAttributes(attributeRegistry, imageLoader);

        // Must exist before the image loader is given it as its listener below.
        interactionTracker = new InteractionTracker(this, syncManager, environment, threadHandler);

        if (lifecycleTracker != null)
        {
            lifecycleTracker.addListener(new ActivityForwarder(this));
        }

        if (syncManager != null)
        {
            // Calling getDelegate here creates the controller during construction.
            syncManager.setHandler(getDelegate());
        }

        this.imageLoader.setListener(interactionTracker);

        // If data is already present, an unforced refresh is queued straight away; the
        // PageListener is registered only after this.
        if (dataProvider.getCurrent() != null)
        {
            requestRefresh(false);
        }

        dataProvider.addListener(new PageListener(this));

        // Editor listeners are added only when ApptimizeCore reports itself enabled.
        if (ApptimizeCore.isEnabled())
        {
            if (lifecycleTracker != null)
            {
                lifecycleTracker.addListener(new EditorActivityListener(this));
            }

            this.nodeFactory.getEventSink().addListener(new NotifierListener(this));
        }

        if (debug)
        {
            Task.count++;
        }
    }

    void requestRefresh(boolean force)
    {
        // force is false for the start-up refresh and true when refreshAll asks.
        this.threadHandler.execute(new TrackerRefreshTask(this, force));
    }

    public JSONArray getViewsJson( Activity activity )
    {
        final boolean stopOnFirst;
        stopOnFirst = debugEnabled;

        // Both checks run before any tree is read or built.
        this.threadHandler.checkActivity(activity);
        this.threadHandler.checkThread();

        final JSONArray viewArray = new JSONArray();

        // An untracked activity yields an empty array. Otherwise the activity's tree comes first,
        // built if needed, followed by every element tree, or only the first of them while
        // debugEnabled is set.
        if (this.shouldTrack(activity))
        {
            viewArray.put(this.getActivityTracker(activity).toJson());

            for (TrackedTree tracker : this.elementCache.getTrackers())
            {
                viewArray.put(tracker.toJson());

                if (stopOnFirst)
                {
                    break;
                }
            }
        }

        return viewArray;
    }

    final TrackedTree getActivityTracker(Activity activity)
    {
        threadHandler.checkActivity(activity);
        threadHandler.checkThread();

        // A cached tree is returned as is; otherwise a new one is built from the current config
        // and cached, so later calls for the same activity return the same tree.
        TrackedTree activityTracker = this.activityCache.getTracker(activity);

        if (activityTracker != null)
        {
            return activityTracker;
        }

        activityTracker = TrackedTree.create(activity, this.config, this.nodeFactory);
        this.activityCache.putTracker(activity, activityTracker);
        return activityTracker;
    }

    TrackedTree getElementTracker(Activity activity, ElementRef key, View view)
    {
        this.threadHandler.checkThread();

        TrackedTree tracker = this.elementCache.getTracker(key);

        if (tracker != null)
        {
            return tracker;
        }

        // Element trees are keyed by the ElementRef, and the view is used only at creation, so a
        // new view under a known key reuses the old tree.
        tracker = TrackedTree.create(key, activity, view, this.config, this.nodeFactory);
        this.elementCache.putTracker(key, tracker);
        return tracker;
    }

    TrackedTree getObjectTracker(Object object, View topView, Integer level)
    {
        this.threadHandler.checkThread();

        TrackedTree tracker = this.objectCache.getTracker(object);
        if (tracker != null)
        {
            return tracker;
        }

        // The top view and level are used only when the tree is first built; later calls with
        // different values return the cached tree.
        tracker = TrackedTree.create(object, topView, level, this.config, this.nodeFactory);
        this.objectCache.putTracker(object, tracker);
        return tracker;
    }

    List <RuleInfo> getActivityViews(Activity activity)
    {
        threadHandler.checkActivity(activity);
        threadHandler.checkThread();

        // Rule lists are cached per activity just like trees; a new list wraps a single rule built
        // from the activity's class.
        List <RuleInfo> views = activityCache.getRules(activity);
        if (views != null)
        {
            return views;
        }

        RuleInfo rule = RuleFactory.create(lookupStrings[0],
                activity.getClass(), null);

        views = new ActivityRuleList(this, rule);

        activityCache.putRules(activity, views);
        return views;
    }

    List <RuleInfo> getElementViews(Activity activity, ElementRef element)
    {
        this.threadHandler.checkThread();

        List <RuleInfo> views = this.elementCache.getRules(element);
        if (views != null)
        {
            return views;
        }

        // The rule pairs the class of the element's target with the activity's class.
        RuleInfo rule = RuleFactory.create(lookupStrings[5],
                element.getTarget().getClass(), activity.getClass());

        views = new ActivityRuleList(this, rule);

        this.elementCache.putRules(element, views);
        return views;
    }

    List <RuleInfo> getObjectViews(Object object, Integer level)
    {
        this.threadHandler.checkThread();

        List <RuleInfo> views = objectCache.getRules(object);
        if (views != null)
        {
            return views;
        }

        // Unlike the activity and element rules, this one also carries the nesting level.
        RuleInfo rule = RuleFactory.create(lookupStrings[1],
                object.getClass(), null, level);

        views = new ActivityRuleList(this, rule);

        objectCache.putRules(object, views);
        return views;
    }

    public List <Object> getElementObjects()
    {
        final boolean stopOnFirst;
        stopOnFirst = debugEnabled;

        List <Object> elements = new ArrayList <Object>();

        // Collects each element key's target, or at most one while debugEnabled is set; an empty
        // cache gives an empty list.
        for (ElementRef key : this.elementCache.getKeys())
        {
            elements.add(key.getTarget());

            if (stopOnFirst)
            {
                break;
            }
        }

        return elements;
    }

    final List<TrackedTree> getAllTrackers()
    {
        // A new list on each call, holding activity trees, then element trees, then object trees.
        final List <TrackedTree> allTrackers = new ArrayList<TrackedTree>();

        allTrackers.addAll(this.activityCache.getTrackers());
        allTrackers.addAll(this.elementCache.getTrackers());
        allTrackers.addAll(this.objectCache.getTrackers());

        return allTrackers;
    }

    final void refreshAll()
    {
        // The scheduler is cleared before the forced refresh is queued.
        threadHandler.clear();
        requestRefresh(true);
    }

    final void scheduleUpdate()
    {
        threadHandler.post(new FlushTask(this));
    }

    void handleLayoutResponse(final Activity activity, final JSONObject result)
    {
        threadHandler.checkActivity(activity);
        threadHandler.checkThread();

        // optString yields an empty string when the field is missing, so the tracker is started
        // either way.
        interactionTracker.start(result.optString(lookupStrings[3]));

        try
        {
            // A missing or malformed events array throws JSONException: it is logged at info
            // level, no events are loaded, and interactions are still flushed below.
            final List <EventData> events = EventData.listFromJson(result.getJSONArray(lookupStrings[4]));
            // The level is read now, so the callback applies events at the level in force when the
            // response arrived.
            final Integer nestLevel = this.config.getLevel();

            imageLoader.loadRequests(events, new ApplyCallback(this, nestLevel, events));
        }
        catch (JSONException exception)
        {
            ApptimizeLogger.infoTagged( logTag, lookupStrings[2], exception );
        }

        interactionTracker.flush();
    }

    void recordInteraction( JSONObject event )
    {
        interactionTracker.record( event );
    }

    void attachLayoutListeners(final TrackedTree activityTracker, final View primary)
    {
        this.threadHandler.checkThread();
        final ViewTreeObserver observer = primary.getViewTreeObserver();

        if (observer != null)
        {
            // Two separate LayoutChangeListener instances are added, one for layout passes and one
            // for scroll changes; nothing is added when the observer is null.
            observer.addOnGlobalLayoutListener(new LayoutChangeListener(this));
            observer.addOnScrollChangedListener(new LayoutChangeListener(this));
        }

        // A null tree is allowed; then only the interactions are flushed.
        if (activityTracker != null)
        {
            activityTracker.update(this.config);
        }

        interactionTracker.flush();
    }

    final void flushInteractions()
    {
        interactionTracker.flush();
    }

    public void onResumed(final Activity activity)
    {
        // The scheduler is told about the activity before the tracking task is queued.
        this.threadHandler.resume(activity);
        this.threadHandler.execute(new ActivityTrackTask(this));
    }

    final void onActivityPaused(Activity activity)
    {
        // Only a rule list built earlier is deactivated; pausing never creates one.
        List <RuleInfo> rules = this.activityCache.getRules(activity);

        if (rules != null)
        {
            dataProvider.deactivate(rules);
        }
    }

    public void onDestroyed(Activity activity)
    {
        // Only the scheduler releases the activity here; cached trees and rules are left as they
        // are.
        this.threadHandler.release(activity);
    }

    void trackVisibility(Object view, Activity activity)
    {
        visibilityMap.put(view, this.shouldTrack(activity));
    }

    void pauseObject(Object view)
    {
        List<RuleInfo> rules = objectCache.getRules(view);

        if (rules != null)
        {
            // Suspends the rules, whereas onObjectHidden deactivates them.
            dataProvider.suspend(rules);
        }
    }

    final void onObjectShown(final Object object, final View topView, final Integer level)
    {
        this.threadHandler.post(new FragmentBindTask(this, object, topView, level));
    }

    void onObjectHidden(Object object)
    {
        List<RuleInfo> rules = objectCache.getRules(object);

        if (rules != null)
        {
            dataProvider.deactivate(rules);
        }
    }

    void onElementAttached(final ElementRef key, final View view)
    {
        // The attach work is queued as a PopupAttachTask instead of being done in this call.
        this.threadHandler.execute(new PopupAttachTask(this, key, view));
    }

    void onElementDetached(final ElementRef key)
    {
        // Rules are deactivated right away, before the detach task is queued.
        List<RuleInfo> rules = elementCache.getRules(key);
        if (rules != null)
        {
            dataProvider.deactivate(rules);
        }

        this.threadHandler.execute(new PopupDetachTask(this, key));
    }

    boolean shouldTrack(final Activity activity)
    {
        // For example, with checkVisibility false this returns true for any activity without
        // asking AppUtils.
        return (!this.checkVisibility) || AppUtils.isExplicitlyEnabled(activity);
    }

    /** The tracker does nothing when an activity starts: its tree is built when it resumes. */
    public void onStarted(Activity activity)
    {
    }

    /** Brings every tracked tree up to date with the state and sends the interaction log. */
    final void flush()
    {
        for (TrackedTree tracker : getAllTrackers())
        {
            tracker.update(this.config);
        }

        interactionTracker.flush();
    }

    final InteractionTracker getInteractionTracker()
    {
        return interactionTracker;
    }

    public AttributeRegistry getAttributeRegistry()
    {
        return attributeRegistry;
    }

    public MessageHandler getDelegate()
    {
        // Created only when first asked for; the constructor asks for it when a SyncManager is
        // given.
        if (delegate == null)
        {
            delegate = new WysiwygController(this);
        }

        return delegate;
    }
}
