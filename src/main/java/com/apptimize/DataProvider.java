/*
 * Holds the SDK's per-device state and applies each new config to it. Fetched metadata reaches
 * applyConfig through metadataListener as a RootNode. applyConfig walks the node with a
 * RequestVisitor and an EventTracker built for the current Request, then swaps in the enabled
 * variants, keyed entries and event data. It also bumps the sequence number and hands the resolved
 * flags to ConfigManager. App listeners are then notified by tasks posted to the main thread or
 * run on TaskRunner, while the synchronized methods guard the config state and the pending rule
 * list.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's state for this app and device: the identity a request carries, the config applied
 * last with the variants and entries in it, the rules waiting to be recorded, and the app's
 * listeners, which the notifier tasks tell of enrollment, runs, metadata state and foregrounding.
 */
class DataProvider {
    private static final String TAG = DataProvider.class.getSimpleName();

    private final Context context;
    private final Environment env;
    private final String appKey;
    /**
     * Every app-facing callback is posted through this handler, so listeners run on the main
     * thread whichever thread applied the config.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners may be added while applyConfig is iterating over them.
     */
    private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();
    final List<Apptimize.MetadataStateChangedListener> metadataListeners = new CopyOnWriteArrayList<>();
    volatile Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    volatile Apptimize.OnTestRunListener testRunListener;
    volatile Apptimize.OnExperimentRunListener experimentRunListener;

    private RootNode current;
    /**
     * Replaced whole on each apply; the previous map survives only long enough to compare
     * enrollments.
     */
    private Map<Long, EventRecord> tracked = new LinkedHashMap<>();
    private Map<String, KeyedNode> entries = new LinkedHashMap<>();
    private List<EventData> events = new ArrayList<>();
    /**
     * Every variant id found enabled so far in this process; it is never cleared, so firstRun is
     * true only for a variant's first config.
     */
    private final Set<Long> ranVariants = new HashSet<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<RuleInfo> pending = new ArrayList<>();
    /**
     * Incremented once per applied config and copied into every Request.
     */
    private long sequenceNumber;
    private final RefreshTrigger refreshTrigger = new RefreshTrigger(this);
    ApptimizeController results;
    MetadataManager metadata;
    DeviceCache deviceCache;
    ConfigManager configManager;
    /** The variants forced on for this device: their ids reach the gate of each request's walk. */
    final OverrideStore overrides = new OverrideStore();

    DataProvider(Context context, Environment env, String appKey) {
        this.context = context;
        this.env = env;
        this.appKey = appKey;
        // Metadata state events from the router become MetadataStateNotifier tasks on the main
        // thread.
        env.getEventRouter().subscribe(EventType.METADATA_STATE, flags -> notifyMetadataState((EnumSet<?>) flags));
    }

    void addListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Applies a new config: the variants {@link EventTracker} records as enabled for this device's
     * request become its enrollment, their keyed entries the variables' values and the flags of the
     * {@link ConfigManager}, their event data the view changes; listeners are told.
     */
    synchronized void applyConfig(RootNode config) {
        // Read before current is replaced, so only the very first config fires onConfigLoaded.
        boolean first = current == null;
        Map<Long, EventRecord> enabled = new LinkedHashMap<>();
        Map<String, KeyedNode> keyed = new LinkedHashMap<>();
        List<EventData> records = new ArrayList<>();
        // The tracker writes its results into these fresh collections, which become the new state
        // only after the walk finishes.
        EventTracker tracker = new EventTracker(tracked, enabled, new HashSet<Long>(), keyed,
                new HashMap<String, Long>(), records, env);
        // Built from a snapshot taken now, so the attributes and forced variants at this moment
        // decide which variants are enabled.
        RequestTargeting targeting = new RequestTargeting(getRequest());
        EventTracker.assignEnabled(tracker, targeting.gate);
        EventTracker.assignSource(tracker, targeting.owner);
        config.accept(new RequestVisitor(targeting, tracker));
        Map<Long, VariantNode> found = new LinkedHashMap<>();
        // Keeps only the items the walk enabled; for example, items 5, 7 and 9 with only 7 enabled
        // give found = {7}.
        for (ActiveItem item : config.getItems()) {
            if (enabled.containsKey(item.getId())) {
                found.put(item.getId(), (VariantNode) item);
            }
        }
        // The old enrollment is kept aside for the comparison below before the new state replaces
        // it.
        Map<Long, EventRecord> previous = tracked;
        current = config;
        tracked = enabled;
        entries = keyed;
        events = records;
        // Variables receive the new values before any listener hears of the change.
        ApptimizeVar.applyValues(keyed);
        sequenceNumber++;
        try {
            // Flags are resolved against a fresh request, and a failure is only logged, so the
            // notifications below still go out.
            configManager.setFlag(appKey, ConfigManager.resolveFlags(config, configManager.provider.getRequest()));
        } catch (Exception e) {
            // the proxy's method name is a hidden string, blank here: the flags are stored, handing them on throws
            ApptimizeLogger.warningQuiet(TAG, e.toString(), e);
        }

        // Read once from the volatile field, so every notification of this apply uses the same
        // listener.
        Apptimize.OnTestEnrollmentChangedListener enrollment = enrollmentListener;
        // A previously enrolled id missing from the new config is reported as unenrolled; for
        // example, previous {1, 2} and found {2, 3} post an unenrollment for 1 only.
        for (Long id : previous.keySet()) {
            if (enrollment != null && !found.containsKey(id)) {
                mainHandler.post(new UnenrollmentNotifier(this, enrollment, new ApptimizeTestInfo(id),
                        Apptimize.UnenrollmentReason.VARIANT_NOT_IN_CONFIG));
            }
        }
        for (Map.Entry<Long, VariantNode> entry : found.entrySet()) {
            // In the same example, only 3 is new, so only 3 gets a VariantEnrollmentNotifier on
            // the worker.
            if (enrollment != null && !previous.containsKey(entry.getKey())) {
                TaskRunner.execute(TAG, new VariantEnrollmentNotifier(this, enrollment, entry.getValue()));
            }
            // Run notices go out for every enabled variant on every apply, not just new ones;
            // firstRun says whether this id was new to ranVariants.
            boolean firstRun = ranVariants.add(entry.getKey());
            if (experimentRunListener != null || testRunListener != null) {
                TaskRunner.execute(TAG, new ExperimentRunNotifier(this, experimentRunListener, testRunListener,
                        entry.getKey(), firstRun));
            }
        }
        // Change listeners are called directly on the applying thread, after the notifications
        // above have been queued.
        for (ConfigChangeListener listener : listeners) {
            if (first) {
                listener.onConfigLoaded();
            }
            listener.onConfigChanged();
        }
    }

    synchronized RootNode getCurrent() {
        return current;
    }

    /** The entries of the current config by key. */
    synchronized Map<String, KeyedNode> getEntries(ConfigScope scope) {
        // A copy taken under the lock, so callers do not share the map that applyConfig replaces.
        return new LinkedHashMap<>(entries);
    }

    /** The view changes of the current config's enabled variants. */
    synchronized List<EventData> getEvents() {
        // Returns the list itself; applyConfig replaces it rather than modifying it, so the list a
        // caller holds stays that of one config.
        return events;
    }

    /** A forced refresh, run on the worker ({@link RefreshTrigger}). */
    void refresh() {
        refreshTrigger.trigger();
    }

    /** Fetches the metadata again; unless forced, only when it is not up to date. */
    void refresh(boolean force) {
        // Without a metadata manager nothing happens; a refresh that is not forced is skipped
        // while the flags include UP_TO_DATE.
        if (metadata != null && (force || !metadata.getFlags().contains(MetadataFlag.UP_TO_DATE))) {
            metadata.refresh();
        }
    }

    /** Applies each good copy of the metadata that {@link MetadataManager} fetched: its remote settings, then the config. */
    ResponseListener<JSONObject> metadataListener() {
        return new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, HttpURLConnection connection) {
                // Settings are applied before the config is parsed, so they take effect even when
                // parsing fails.
                deviceCache.applyRemoteSettings(response);
                try {
                    // A config that fails to parse is logged and dropped, and the previous config
                    // stays in force.
                    applyConfig(RootNode.fromJson(response, env));
                } catch (ConfigException | JSONException e) {
                    ApptimizeLogger.warningQuiet(TAG, e.toString(), e);
                }
            }

            @Override
            public void onStart() {
                // the flags of the fetch are kept by MetadataManager
            }

            @Override
            public void onRequest(HttpURLConnection connection) {
                // the request goes out as MetadataManager made it
            }

            @Override
            public void onFinish() {
                // the flags of the fetch are kept by MetadataManager
            }
        };
    }

    /** The app came back to the foreground: its listeners are told, then the metadata is fetched again unless up to date. */
    void notifyForegrounded() {
        // Computed with the same UP_TO_DATE test that refresh(false) uses, so the notifier reports
        // whether this very call is about to fetch.
        boolean willRefresh = metadata != null && !metadata.getFlags().contains(MetadataFlag.UP_TO_DATE);
        mainHandler.post(new ForegroundNotifier(this, willRefresh));
        refresh(false);
    }

    void notifyMetadataState(EnumSet<?> flags) {
        // Posts a copy so that later changes to the caller's set do not reach the listeners.
        mainHandler.post(new MetadataStateNotifier(this, EnumSet.copyOf((EnumSet) flags)));
    }

    synchronized void notifyEnrolled(Apptimize.OnTestEnrollmentChangedListener listener, VariantNode variant) {
        mainHandler.post(new EnrollmentNotifier(this, listener, new ApptimizeTestInfo(variant.getId())));
    }

    synchronized void notifyExperimentRun(final Apptimize.OnExperimentRunListener experimentListener,
                                          Apptimize.OnTestRunListener testListener, Long variantId, final boolean firstRun) {
        // Both listeners get the same info on the main thread: the experiment listener through a
        // lambda, the test listener through a TestRunNotifier.
        final ApptimizeTestInfo info = new ApptimizeTestInfo(variantId);
        if (experimentListener != null) {
            mainHandler.post(() -> experimentListener.onExperimentRun(info,
                    firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO));
        }
        if (testListener != null) {
            mainHandler.post(new TestRunNotifier(this, testListener, info, firstRun));
        }
    }

    /** Rules that stopped applying: kept to be recorded with the next ones. */
    synchronized void suspend(List<RuleInfo> rules) {
        // No task is queued; these rules wait for a later deactivate or processPending.
        pending.addAll(rules);
    }

    /** Rules that stopped applying: recorded now with any kept before. */
    synchronized void deactivate(List<RuleInfo> rules) {
        pending.addAll(rules);
        // Queues an ExecuteTask on the worker for the pending list, which includes any rules
        // suspended earlier.
        TaskRunner.execute(TAG, new ExecuteTask(this));
    }

    /** Hands the rules waiting to be recorded to the results controller. */
    void processPending() {
        List<RuleInfo> rules;
        synchronized (this) {
            // Without a results controller, the rules stay pending for a later call.
            if (results == null || pending.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, but handed over outside it, so enqueueRecords
            // never runs while holding this object's lock.
            rules = new ArrayList<>(pending);
            pending.clear();
        }
        results.enqueueRecords(rules);
    }

    String getAppKey() {
        return appKey;
    }

    String getDeviceId() {
        return DeviceId.getDeviceId();
    }

    String getUserId() {
        // The stored install id serves as the user id.
        return AppUtils.getStoredInstallId(context, env);
    }

    String getAppVersion() {
        return AppUtils.getVersionName(context);
    }

    synchronized Map<String, Object> getAttributes() {
        return new HashMap<>(attributes);
    }

    synchronized long getSequenceNumber() {
        return sequenceNumber;
    }

    SessionData getSessionData() {
        return new SessionData(getAppKey(), getDeviceId(), getUserId(), getAppVersion());
    }

    ProfileData getProfileData() {
        return new ProfileData(getAttributes());
    }

    Request getRequest() {
        // Each call takes a fresh snapshot of identity, attributes, sequence number and current
        // time, and passes -1 as the last argument.
        Request request = new Request(getAppKey(), getDeviceId(), getUserId(), getAppVersion(), getAttributes(),
                getSequenceNumber(), TimeSource.now(), -1);
        // Only the override keys, the forced variant ids, are added; their values are not used
        // here.
        request.getForcedVariants().addAll(overrides.getOverrides().keySet());
        return request;
    }
}
