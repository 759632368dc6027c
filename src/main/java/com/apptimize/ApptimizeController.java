/*
 * Turns each kind of request into a payload builder, stamps it with local and UTC time, the
 * controller's fixed start time and the resolved user, then passes it to a ControllerDelegate, but
 * only while that delegate does not report itself disabled. The public lifecycle and submit
 * methods forward straight to the same delegate with no such check. Pending events sit in a Store
 * fronted by a PendingBuffer. The load and count methods must run on the environment's worker
 * thread, hold the buffer's lock while reading, and loosen the StrictMode disk policy only for the
 * length of that read. Construction also tries to build a FlagProxy that routes two named methods
 * back to this instance.
 */
package com.apptimize;

import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/// Builds event payloads and hands them to its delegate
public class ApptimizeController
{
    /**
     * Logging tag, assigned in the static block below to the class's simple name.
     */
    final static String TAG;
    public static boolean initialized;

    //region Static initialization

    static {
        TAG = ApptimizeController.class.getSimpleName();
        ApptimizeController.initialized = false;
    }

    //endregion

    //region Constructors

    public ApptimizeController(final Store store, final UserResolver resolver, final UploadConnectionFactory storage, final Environment environment, final PendingBuffer pendingBuffer, final TaskExecutor uploadExecutor) {
        this.store = store;
        this.resolver = resolver;
        this.storage = storage;
        this.environment = environment;
        this.pendingBuffer = pendingBuffer;
        this.uploadExecutor = uploadExecutor;
        // Read once here, so every payload built later carries this same start time through
        // setTimeRange.
        this.startTime = this.environment.getStartTime();
        try {
            // The proxy maps two names from the strings table to methods of this class. The table
            // is filled by a later static block, but static initialization finishes before any
            // constructor runs, so the entries are already in place here.
            this.pipeline = new ProxyFactory(this)
                .withMethod(ApptimizeController.strings[1], ApptimizeController.class.getDeclaredMethod("", AbstractBuilder.class, DeliveryMode.class))
                .withMethod(ApptimizeController.strings[2], ApptimizeController.class.getDeclaredMethod("", String.class))
                .create(environment);
        }
        catch (NoSuchMethodException ex) {
            // On a failed method lookup the error is logged with strings[0] and construction goes
            // on, leaving pipeline at its default null.
            ApptimizeLogger.errorTagged(ApptimizeController.TAG, ApptimizeController.strings[0], ex);
        }
        // Created after every other field is assigned, so the delegate, which receives this
        // instance, never sees an unset field. Every public method dereferences delegate.
        this.delegate = this.createDelegate();
    }

    /** The controller the start makes: events kept in the store, uploaded over the storage's connections, recorded for the user the {@link UserResolver} gives. */
    static ApptimizeController create(final Store store, final Environment environment, final UploadConnectionFactory uploads, final String installId) {
        // Each controller gets its own PendingBuffer over the given store and its own
        // single-thread executor, so tasks run on that executor execute one at a time.
        return new ApptimizeController(store, new UserResolver(installId), uploads, environment, new PendingBuffer(store), new TaskExecutor(Executors.newSingleThreadExecutor()));
    }

    //endregion

    //region Members

    final Store store;
    /**
     * Also the monitor that loadPendingEvents and countPendingEvents hold, so a buffer write-out
     * and a store read never interleave between those two methods.
     */
    final PendingBuffer pendingBuffer;
    final UploadConnectionFactory storage;
    final long startTime;
    /**
     * Stays null when the constructor's method lookup throws.
     */
    FlagProxy pipeline;
    final TaskExecutor uploadExecutor;
    final Environment environment;
    private final UserResolver resolver;
    private ControllerDelegate delegate;

    //endregion

    //region Public methods

    public void submit(final String id) {
        // These public methods forward unconditionally; unlike sendRequest, they do not consult
        // isDisabled first.
        this.delegate.submit(id);
    }

    public void flushAll() {
        this.delegate.flushAll();
    }

    public void stop() {
        this.delegate.stop();
    }

    public void start() {
        this.delegate.start();
    }

    public void pause() {
        this.delegate.pause();
    }

    public void enqueueIds(final Set<PrefixKind> prefixKinds) {
        this.delegate.enqueueIds(prefixKinds);
    }

    //endregion

    //region Protected methods

    protected void dispatch(final AbstractBuilder<?, ?> builder, final DeliveryMode method) {
        // The overridable step that sendRequest calls last, so an override sees payloads that
        // already carry timestamps and a user.
        this.forward(builder, method);
    }

    protected void enqueueEvent(final String eventName, final PrefixKind prefixKind, final Map<String, Object> parameters) {
        // Context events go BATCHED, while custom events below go DIRECT.
        this.sendRequest(ContextEvent.create().setName(eventName).setKind(prefixKind).setProperties(parameters), DeliveryMode.BATCHED);
    }

    protected void enqueueCustomEvent(final String eventName, final Map<String, Object> parameters) {
        this.sendRequest(ParameterPayload.create().setName(eventName).setProperties(parameters), DeliveryMode.DIRECT);
    }

    protected void enqueueSample(final LongTriple sample) {
        // The duration comes from the sample's first value, and the whole triple is also attached
        // as the session.
        this.sendRequest(RequestPayload.create().setDuration(sample.getFirstValue()).setSession(sample), DeliveryMode.BATCHED);
    }

    protected void sendHeartbeat() {
        // An empty event sent DIRECT serves as the heartbeat; sendAll below sends an empty payload
        // BATCHED instead.
        this.sendRequest(EmptyEvent.create(), DeliveryMode.DIRECT);
    }

    protected void sendAll() {
        this.sendRequest(EmptyPayload.create(), DeliveryMode.BATCHED);
    }

    protected void enqueueBatch(final int batchSize, final Set<Long> deferredIds, final List<LongTriple> batchData) {
        this.sendRequest(SampleEvent.create().setLimit(batchSize).setSampleIds(deferredIds).setSamples(batchData), DeliveryMode.BATCHED);
    }

    protected void enqueueUpdates(final Set<Long> updates, final List<LongTriple> data) {
        // The user is resolved here for the payload and resolved again by applyUserContext before
        // dispatch.
        this.sendRequest(SetPayload.create().setIds(updates).setSamples(data).setUser(this.resolver.resolve(UserIdentity.current())), DeliveryMode.BATCHED);
    }

    protected void enqueueRecords(final List<RuleInfo> record) {
        this.sendRequest(ProcessingPayload.create().setItems(record), DeliveryMode.DIRECT);
    }

    /**
     * Does nothing in this class; a subclass may override it.
     */
    protected void onRecordsSent(final List<RuleInfo> data) {
    }

    protected List<JSONObject> loadPendingEvents() {
        // The thread is checked before any disk access or locking.
        this.environment.assertWorkerThread();
        List<JSONObject> events = new ArrayList<JSONObject>();
        // Disk writes are allowed for this read. The old policy is restored in the outer finally
        // even if opening the source or reading throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final StoreAccess source = this.store.openSource();
            synchronized (this.pendingBuffer) {
                // Buffered entries are written to the store before the reader is taken, under the
                // same lock, so the entries read below include them.
                this.pendingBuffer.writeToStore();
                final DataSource reader = source.getReader();
                try {
                    events = reader.getEntries();
                    // The reader is flushed after a successful read. reset runs even if getEntries
                    // throws, in which case the exception propagates and nothing is returned.
                    reader.flush();
                }
                finally {
                    reader.reset();
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return events;
    }

    protected boolean hasPendingEvents() {
        // When the environment is disabled this returns false without touching the store or
        // checking the thread.
        if (this.environment.isEnabled()) {
            return this.countPendingEvents() != 0;
        }
        return false;
    }

    protected int countPendingEvents() {
        this.environment.assertWorkerThread();
        int count = 0;
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final StoreAccess source = this.store.openSource();
            synchronized (this.pendingBuffer) {
                final DataSource reader = source.getReader();
                try {
                    // Counts stored entries plus those still buffered, without writing the buffer
                    // out: 5 stored and 2 buffered gives 7.
                    count = reader.getCount() + this.pendingBuffer.size();
                    reader.flush();
                }
                finally {
                    reader.reset();
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        return count;
    }

    protected void uploadEvents(final List<JSONObject> events, final HttpURLConnection connection) {
        // Uploading is left entirely to the delegate.
        this.delegate.upload(events, connection);
    }

    //endregion

    //region Private methods

    private void forward(final AbstractBuilder<?, ?> builder, final DeliveryMode method) {
        this.delegate.dispatch(builder, method);
    }

    private void sendRequest(final AbstractBuilder<?, ?> builder, final DeliveryMode method) {
        // When the delegate is disabled the request is dropped whole: no clock reads, no user
        // lookup, no dispatch.
        if (!this.delegate.isDisabled()) {
            // Timestamps and user are applied before dispatch, so the delegate always receives a
            // fully stamped builder.
            this.applyTimestamps(builder);
            this.dispatch(builder, method);
        }
    }
    private void applyTimestamps(final AbstractBuilder<?, ?> builder) {
        // Local and UTC times are read fresh for every request.
        this.applyTimeRange(builder, this.environment.getLocalTime(), this.environment.getUtcTime());
    }

    private void applyTimeRange(final AbstractBuilder<?, ?> builder, final long localTimestamp, final long utcTimestamp) {
        // Times are set first, then the user.
        this.setTimeRange(builder, localTimestamp, utcTimestamp);
        this.applyUserContext(builder);
    }

    private void applyUserContext(final AbstractBuilder<?, ?> builder) {
        // The current identity is resolved on every request, so a change of user shows up in the
        // next payload.
        builder.setUser(this.resolver.resolve(UserIdentity.current()));
    }

    private void setTimeRange(final AbstractBuilder<?, ?> builder, final long localTimestamp, final long utcTimestamp) {
        builder.setLocalTime(localTimestamp);
        builder.setUtcTime(utcTimestamp);
        // Every payload gets the same start time, the one captured in the constructor.
        builder.setStartTime(this.startTime);
    }

    private ControllerDelegate createDelegate() {
        return new DefaultControllerDelegate(this);
    }

    //endregion

    static final private String[] strings;

    static {
        // Three entries, all used by the constructor: 0 is the log message for a failed lookup,
        // and 1 and 2 are the names given to the proxy.
        final String[] array = new String[3];
        array[0] = decode("");
        array[1] = decode("");
        array[2] = decode("");
        strings = array;
    }

    // Each character is XORed with a repeating five-value key
    private static String decode(final String encoded) {
        // Works on a copy of the characters. index % 5 picks the key, so positions 0, 5, 10 and so
        // on share one key; for example, index 7 gives 7 % 5 = 2 and key 95. Running decode twice
        // returns the input, because XOR with the same key undoes itself.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interned, so equal results from separate calls are the same String instance.
        return new String(chars).intern();
    }
}
