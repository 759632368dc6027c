/*
 * Builds and wires the SDK's components step by step, each init method filling fields that later
 * steps read, so the order matters: logging's DeviceCache comes before metadata and listeners,
 * storage's Store before network and results, and listeners' AppManager and ActivityStateTracker
 * before instrumentation. The DataProvider made in the constructor is the hub, handed the config
 * manager, metadata, device cache and results controller as each appears. Store work shares one
 * single-thread executor, so its tasks run one at a time in the order they were submitted.
 * finished is written last and marks the whole sequence as done.
 */
package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates the SDK's parts for one start and joins them; {@link InitSequenceTask} runs its steps in
 * order on the worker. The parts stay reachable here.
 */
final class Initializer {
    static boolean debug;

    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final Environment env = new Environment();
    final DataProvider dataProvider;
    final MainThreadScheduler dispatcher = new MainThreadScheduler();
    /**
     * One core thread with an unbounded queue: database tasks queue up in order and never run in
     * parallel, and the zero keep-alive has no effect because core threads are not timed out.
     */
    final ThreadPoolExecutor storeExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    DeviceCache deviceCache;
    ConfigManager configManager;
    Store store;
    KeyValueStore keyValueStore;
    SyncManager syncManager;
    final CallbackRegistry callbackRegistry = new CallbackRegistry();
    WebSocketClient webSocketClient;
    EventReporter eventReporter;
    MetadataManager metadataManager;
    ApptimizeController controller;
    AppManager appManager;
    ActivityStateTracker activityStateTracker;
    SessionController sessionController;
    ImageLoader imageLoader;
    ViewTreeTracker viewTreeTracker;
    AttributeRegistry attributeRegistry;
    /**
     * Volatile, so a thread that reads true also sees every field assigned before finishInit set
     * it.
     */
    volatile boolean finished;

    Initializer(Context context, String appKey, ApptimizeOptions options) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        // Made first because initConfig, initMetadata and initResults hand their parts to it.
        this.dataProvider = new DataProvider(context, env, appKey);
    }

    void initLogging() {
        ApptimizeLogger.setLogLevel(options.getLogLevel());
        // Kept for initMetadata and initListeners, which run later and read it.
        deviceCache = new DeviceCache(context, env, true, true);
    }

    void initConfig() {
        // Same getInstance arguments as initStorage, so both ask DatabaseHelper for the primary
        // database on the shared executor.
        configManager = new ConfigManager(DatabaseHelper.getInstance(context, DatabaseKind.PRIMARY, storeExecutor),
                env, new ResourceCache(context), dispatcher, TaskRunner.service);
        configManager.setProvider(new ProviderAdapter(dataProvider));
        // Links both ways: the manager reads through the adapter, and the provider keeps the
        // manager.
        dataProvider.configManager = configManager;
    }

    void initStorage() {
        store = DatabaseHelper.getInstance(context, DatabaseKind.PRIMARY, storeExecutor);
        keyValueStore = KeyValueStore.getInstance();
    }

    void initNetwork() {
        // Unset, the addresses are the code's own, hidden strings that are blank in this source.
        syncManager = new SyncManager(appKey, LogTags.TAG, appKey, Objects.toString(options.getLiveServerUrl(), ""),
                new WebSocketFactory(),
                dataProvider, store, env, false, true, false);
        webSocketClient = syncManager.channel;
        syncManager.registerCallbacks(callbackRegistry);
        syncManager.setPaused(false);
        // Events stay in this process unless the app has activities in another, which reach the service.
        EventHandler events = new EventHandler(new RegistryStore(context), null);
        eventReporter = AppUtils.hasOtherProcessActivity(context)
                ? new RemoteServiceClient(events, context, env.getEventRouter()) : new ReportingAdapter(events);
        // Connects at once, whichever reporter was picked.
        eventReporter.connect();
    }

    void initMetadata() {
        metadataManager = new MetadataManager(context, env, Objects.toString(options.getMetadataServerUrl(), ""),
                dataProvider.metadataListener());
        dataProvider.metadata = metadataManager;
        dataProvider.deviceCache = deviceCache;
    }

    void initResults() {
        // Unset, the address is the code's own, a hidden string that is blank in this source.
        String resultsUrl = Objects.toString(options.getResultsServerUrl(), "");
        // The factory opens a new connection to the results address each time it is called, and
        // the URL is parsed at that point, so a malformed address fails at that call rather than
        // here.
        controller = ApptimizeController.create(store, env,
                () -> (HttpURLConnection) new URL(resultsUrl).openConnection(), AppUtils.getStoredInstallId(context, env));
        dataProvider.results = controller;
    }

    void initListeners() {
        AtomicReference<AppManager> manager = new AtomicReference<>();
        // Runs ManagerInitTask through TaskRunner and waits for it, so the reference already holds
        // whatever AppManager the task stored when the next line reads it.
        TaskRunner.runAndWait(new ManagerInitTask(context, context, manager));
        appManager = manager.get();
        // Needs deviceCache from initLogging.
        activityStateTracker = new ActivityStateTracker(new LifecycleSource(appManager.application), env, deviceCache);
    }

    void initInstrumentation() {
        imageLoader = new ImageLoader(context, dispatcher, TaskRunner.service, LoaderConfig.DEFAULT, env);
        // Needs appManager, activityStateTracker and syncManager from the earlier steps.
        viewTreeTracker = new ViewTreeTracker(appManager.classLoader, activityStateTracker, syncManager, env,
                dataProvider, dispatcher, imageLoader, false);
        attributeRegistry = viewTreeTracker.getAttributeRegistry();
    }

    /** Times the parts by the app's foreground: results session, live connection, metadata on a return while not up to date. */
    void initScheduler() {
        sessionController = new SessionController(controller, eventReporter, env);
        activityStateTracker.addListener(sessionController);
        activityStateTracker.addListener(callbackRegistry);
        // ActivityCallbackAdapter turns the provider's notifyForegrounded method into a tracker
        // listener.
        activityStateTracker.addListener(new ActivityCallbackAdapter(dataProvider::notifyForegrounded));
    }

    /** The debug log needs the parts made above; the last good metadata applies, then a fresh copy is fetched. */
    void finishInit() {
        DebugLogger.init(env, context, dataProvider, viewTreeTracker);
        metadataManager.useCachedMetadata();
        dataProvider.refresh();
        // Set last, so finished reads true only once every step above has run.
        finished = true;
    }
}
