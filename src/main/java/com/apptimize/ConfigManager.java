/*
 * Keeps the current flag assignments as a map from name to a set of strings and pushes each new
 * map, with its checksum, to a proxy. The constructor wires a Refresher and its handler, builds
 * the proxy and starts the first refresh. setFlag and retainFlags each build a new map from the
 * current one and pass it through updateFlags under the instance lock, so getFlags and getChecksum
 * always see a whole snapshot. resolveFlags is a separate static path that evaluates a node tree
 * against a request to produce a flag set.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ConfigManager implements TimedTask {

    public ImageLoadRegistry getStore() {
        return store;
    }

    private final StoreListener store;
    final ResourceCache apiClient;
    final ExecutorService executor;
    /**
     * Always holds an unmodifiable map that is swapped out whole on each update, so a map returned
     * by getFlags never changes afterwards.
     */
    Map<String, Set<String>> flags = Collections.emptyMap();
    RequestSupplier provider;
    final MainThreadScheduler scheduler;
    private final Refresher refresher;
    private final Environment environment;
    private FlagProxy proxy;

    static final String TAG = ConfigManager.class.getSimpleName();

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] unscrambled = new String[4];
        String[] building = unscrambled;
        String part = "";
        int bits = -1;
        int slot = 0;
        decode:
        for (; ; ) {
            char[] key = part.toCharArray();
            for (int i = 0; i < key.length; ++i) {
                int mask = 0;
                switch (i % 5) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                char in = key[i];
                char out = (char) (in ^ mask);
                key[i] = out;
            }
            part = new String(key).intern();
            // bits starts at -1, so the first pass fills slot 0 and each later case fills the next
            // slot; the pass with bits 2 fills slot 3 and leaves the loop with all four slots set.
            switch (bits) {
                case 2:
                    building[slot] = part;
                    break decode;
                case 1:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 3;
                    bits = 2;
                    break;
                case 0:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 2;
                    bits = 1;
                    break;
                default:
                    building[slot] = part;
                    building = unscrambled;
                    part = "";
                    slot = 1;
                    bits = 0;
                    break;
            }
        }
        strings = unscrambled;
    }

    public ConfigManager(Store store,
                         Environment environment,
                         ResourceCache apiClient,
                         MainThreadScheduler scheduler,
                         ExecutorService executor) {
        this.refresher = new Refresher(this, store, environment);
        this.apiClient = apiClient;
        this.store = new StoreListener(this, null);
        this.environment = environment;
        this.executor = executor;
        this.scheduler = scheduler;
        // The handler is registered before refreshNow runs at the end of the constructor, so it is
        // in place when the first refresh starts.
        this.refresher.register(Refresher.KEY, new RefreshHandler(this));
        try {
            this.proxy = new ProxyFactory(this).withMethod(strings[0], ConfigManager.class.getDeclaredMethod("", Map.class)).create(environment);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.errorTagged(TAG, strings[1], e);
        }
        // Runs last, after every field including the proxy has been assigned.
        refreshNow();
    }

    @Override
    public synchronized long getChecksum() {
        return CryptoUtils.checksumOfMap(this.flags);
    }

    @Override
    public synchronized void refreshNow() {
        this.refresher.start();
    }

    public synchronized void setProvider(RequestSupplier provider) {
        this.provider = provider;
    }

    @Override
    public void stop() {
        this.refresher.stop();
    }

    @Override
    public void report() {
        this.proxy.reportChecksum(getChecksum());
    }

    private synchronized void updateFlags(Map<String, Set<String>> flags) {
        // The new HashMap copy keeps later changes to the caller's map out of the stored map, and
        // the wrapper makes the stored map read-only.
        this.flags = Collections.unmodifiableMap(new HashMap(flags));
        // The checksum is computed after the assignment, so the proxy receives the checksum of the
        // same map it is handed.
        this.proxy.invoke(strings[3], getChecksum(), this.flags);
    }

    public synchronized void setFlag(String key, Set<String> features) {
        // Example: with flags {a=[x]}, setFlag("b", [y]) yields {a=[x], b=[y]}, while setFlag("a",
        // [z]) replaces the set for a.
        Map<String, Set<String>> expanded = new HashMap<>(this.flags);
        expanded.put(key, features);
        updateFlags(expanded);
    }

    private synchronized void retainFlags(Set<String> names) {
        Map<String, Set<String>> expanded = new HashMap<>(this.flags);
        // Drops every key that is not in names; an empty names set clears all flags, and names
        // absent from the map add nothing.
        expanded.keySet().retainAll(names);
        updateFlags(expanded);
    }

    public synchronized Map<String, Set<String>> getFlags() {
        return this.flags;
    }

    public StoreEditor newEditor() {
        return new StoreEditor(this);
    }

    static Set<String> resolveFlags(RootNode data, Request request) {
        try {
            RequestTargeting targeting = new RequestTargeting(request);
            // A false result from the tree walk becomes a ConfigException; otherwise the targeting
            // object, filled during the walk, resolves the set.
            if (!data.accept(new RequestVisitor(targeting))) {
                throw new ConfigException(strings[2]);
            }
            return targeting.resolve();
        } catch (Throwable thrown) {
            // Every throwable, including the ConfigException above, is rethrown as is rather than
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static bridge that lets code outside the class reach the private retainFlags.
     */
    static void applyRetainFlags(ConfigManager manager, Set<String> names) {
        manager.retainFlags(names);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is not checked at runtime, so the original throwable propagates; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), because the
        // method never returns normally.
        throw (T) thrown;
    }
}
