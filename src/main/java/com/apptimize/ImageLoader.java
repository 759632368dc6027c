/*
 * Loads the images that changes name and keeps them as drawables keyed by URI. resolveRequests
 * runs each mapping record through the GraphicMapper for its event so the mappers queue image
 * URIs. fetchUris then starts a new generation, routes each URI not yet held by its scheme, and
 * records the success callback. Bitmaps arrive through onBitmapLoaded or onJsonBitmap and leave
 * the pending set. Once that set is empty for the current generation, a CompletionTask is posted
 * to the main thread and the cache is pruned.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements ImageLoadRegistry, TimedTask
{
    public static boolean reentryFlag = false;
    /**
     * Holds the message and key strings, decoded once when the class loads; the code refers to
     * them only by index.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    public static boolean isKnownScheme(String scheme) {
      return KNOWN_SCHEMES.contains(scheme);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(final String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // The key cycles with index % 5, and XOR undoes itself, so applying decode twice gives
            // back the input.
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * The constructor builds one GraphicMapper per entry, and resolveRequests looks records up by
     * their event among these keys.
     */
    private static final Set<String> KNOWN_SCHEMES = Collections.unmodifiableSet(new KnownSchemeSet());

    /**
     * applyMapper runs only for its side effect of queueing URIs through the mapper; the Graphic
     * it builds is dropped.
     */
    private static <S,T> void applyMapper(JsonMapper<S,T> handler, Object data) throws JSONException {
        ApptimizeLogger.debug(TAG, strings[11]+ handler + strings[12] + data);
        // Data of any other type raises JSONException, which lets resolveRequests try a fallback
        // mapper.
        if (handler.getType().isInstance(data)) {
            handler.fromJson(handler.getType().cast(data));
            if (!reentryFlag) {
                return;
            }
        }
        throw new JSONException( strings[10] + data);
    }

    final Context context;
    private final MainThreadScheduler scheduler;
    final Environment environment;
    private UriQueue queue;
    /**
     * Each scheme has its own GraphicMapper, but all of them share the queue field, so one clear
     * empties what every mapper has queued.
     */
    private Map<String, GraphicMapper> handlers;

    UriRequestListener listener;

    /**
     * Holds the loaded images; isAllCached and fetchUris check this map to skip URIs already held.
     */
    Map<URI, Drawable> drawables = new HashMap<URI, Drawable>();
    /**
     * The map is weak, so an entry disappears once nothing else references its drawable.
     */
    Map<Drawable, URI> drawableUris = new WeakHashMap<Drawable, URI>();
    /**
     * Holds the URIs of the current generation still awaited; only when it is empty does
     * onFetchFinished post completion.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Holds the generation in which each URI was last sent to the listener; onJsonBitmap uses it
     * to finish the right fetch, and each new request overwrites the entry.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /**
     * Holds the success tasks by generation; it is cleared at every fetch, so the tasks of an
     * earlier fetch are dropped.
     */
    Map<Integer, List<Task>> callbacks = new ConcurrentHashMap<Integer, List<Task>>();

    final BitmapLoader loader;
    final UriCache storage = new UriCache(this);
    /**
     * The generation is incremented per fetch, and a result carrying an older generation is stored
     * but completes nothing.
     */
    private int generation = 0;

    FlagProxy networkSource;
    FlagProxy fileSource;
      
    public ImageLoader(final Context context, final MainThreadScheduler scheduler, final ExecutorService jsonMapperExecutor,
                     final LoaderConfig loaderConfig, final Environment environment) {
        final boolean flag = reentryFlag;
        // The application context outlives any activity, so keeping it does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.scheduler = scheduler;
        this.environment = environment;
        
          // If a method lookup fails, the error is logged and the proxy field stays null.
          try {
            this.fileSource = new ProxyFactory(this).withMethod(strings[6], ImageLoader.class.getDeclaredMethod("", String.class)).create(environment);
                       
            this.networkSource = new ProxyFactory(this).withMethod(strings[7], ImageLoader.class.getDeclaredMethod("", String.class)).create(environment);
          } catch (NoSuchMethodException e) {
            ApptimizeLogger.error(TAG, strings[8], e);
          }
        // storage is created by its field initialiser before this body runs, so the loader is
        // given a non-null cache.
        this.loader = new BitmapLoader(new LoaderCallback(this), context, jsonMapperExecutor, loaderConfig, this.storage);
        // The queue must exist before the loop below, because every GraphicMapper is built around
        // it.
        this.queue = new UriQueue(this);
        this.handlers = new HashMap<String, GraphicMapper>();

        for (final String action : KNOWN_SCHEMES) {
            this.handlers.put(action, GraphicMapper.create(queue));
            if (flag) {
                break;
            }
        }
        if (Task.state == 0) {
            return;
        }
        reentryFlag = !flag;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void setListener(final UriRequestListener listener) {
        this.listener = listener;
    }

    /**
     * An empty result runs onSuccess at once on the caller's thread, without starting a
     * generation.
     */
    public void loadRequests(final List<EventData> nameRequests, final Task onSuccess) {
        final List<URI> uris = resolveRequests(nameRequests);
        if (uris.isEmpty()) {
            onSuccess.run();
            if (!reentryFlag) {
                return;
            }
        }
        fetchUris(uris, onSuccess);
    }


    private synchronized List<URI> resolveRequests(List<EventData> nameRequests) {
        final boolean flag = reentryFlag;
        final List<BaseRecord> baseRecords = EventData.flatten(nameRequests);
        // Clearing first makes getUris return only the URIs queued by this call's records.
        queue.clear();
        try {
          for (final BaseRecord baseRecord : baseRecords) {
            if (baseRecord instanceof MappingRecord) {
                final MappingRecord mapper = (MappingRecord) baseRecord;
                // Records that are not MappingRecords, or whose event has no handler, are skipped.
                if (handlers.containsKey(mapper.getEvent())) {
                    // first try to handle the mapper based on the mapper's event
                    final GraphicMapper handler = handlers.get(mapper.getEvent());
                    try {
                        applyMapper(handler, mapper.getValue());
                    } catch (JSONException e) {
                        // fall back to the mapper the handler provides for this record
                        final JsonMapper fallback = handler.findMapper(mapper.getMapperName());
                        // Without a fallback mapper for the record's mapper name, a warning is
                        // logged and the record is skipped.
                        if (fallback != null) {
                            applyMapper(fallback, mapper.getValue());
                            if (!flag) {
                                continue;
                            }
                        }
                        ApptimizeLogger.warning(TAG, strings[4], e);
                    }
                } 
            } 
            if (flag) {
                break;
            }
          }
        } 
        catch (JSONException|BindingException e) {
            // A JSONException from a fallback mapper, or a BindingException from any mapper, ends
            // the whole loop, but the URIs queued so far are still returned.
            ApptimizeLogger.warning(TAG, strings[3], e);
        }
        ApptimizeLogger.debug(TAG, strings[5]+ queue.getUris());
        return queue.getUris();
    }

    private synchronized void fetchUris(List<URI> uris, Task onSuccess) {
        final boolean flag = reentryFlag;
        // A new generation makes results of earlier fetches stale, and the clears below drop their
        // pending URIs and callbacks.
        generation++;
        pendingUris.clear();
        callbacks.clear();
        for (final URI uri : uris) {
            // A URI already held as a drawable is neither fetched nor added to the pending set.
            if (drawables.containsKey(uri) && !flag) continue;

            ApptimizeLogger.verbose(TAG, strings[14] + uri);
            pendingUris.add(uri);
            final String scheme = uri.getScheme();

            // One scheme is sent to the listener, with its generation recorded. Two schemes go to
            // the bitmap loader, and one is removed from the pending set without loading. Any
            // other scheme is logged as an error and removed.
            handleScheme: {
                if (scheme.equals(strings[15])) {
                    if (listener == null) {
                        break handleScheme;
                    }
                    requestIds.put(uri, generation);
                    listener.onUriRequested(uri);
                    if (!flag) {
                        break handleScheme;
                    }
                }
                if (scheme.equals(strings[17])||scheme.equals(strings[13])) {
                    loader.load(uri, generation);
                    if (!flag) {
                        break handleScheme;
                    }
                }
                if (scheme.equals(strings[18])) {
                    pendingUris.remove(uri);
                    if (!flag) {
                        break handleScheme;
                    }
                }
                pendingUris.remove(uri);
                ApptimizeLogger.error(TAG, strings[16] + uri);
            }
            if (flag) {
                break;
            }
        }
        // The callback is stored only after dispatch, then onFetchFinished is called at once. So a
        // fetch where nothing is pending (for example, every URI cached) completes immediately.
        callbacks.put(generation, new ArrayList<Task>());
        callbacks.get(generation).add(onSuccess);
        onFetchFinished(generation);
    }

    private synchronized void onFetchFinished(final int generation) {
        // For example, a bitmap reported for generation 3 after a fetch has moved the counter to 4
        // is stored but posts nothing.
        if (generation != this.generation) return;
        if (!pendingUris.isEmpty()) return;
        // The completion runs on the main thread via the scheduler, while pruning happens here
        // under the lock.
        scheduler.post(new CompletionTask(this, generation));
        storage.prune();
    }

    private synchronized void storeBitmap(final URI uri, final Bitmap bitmap) {
        // The app's resources let the drawable scale the bitmap for the screen density.
        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        storage.markUsed(uri);
        drawables.put(uri, drawable);
        drawableUris.put(drawable, uri);
        // Removing the URI from the pending set is what lets onFetchFinished complete the fetch.
        pendingUris.remove(uri);
    }

    final synchronized void onBitmapLoaded(final URI uri, final Bitmap bitmap, final int generation) {
        ApptimizeLogger.info(TAG, strings[21]+ uri);
        storeBitmap(uri, bitmap);
        onFetchFinished(generation);
    }

    /**
     * The Base64 payload follows the expected prefix; a string without that prefix raises
     * IOException, which onJsonBitmap logs.
     */
    private byte []decodeDataUri(String uri) throws IOException {
        final String prefix = strings[2];
        if (!uri.startsWith(prefix)) {
            throw new IOException( strings[1] + uri);
        }
        final String encoded = uri.substring(strings[0].length());
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    /**
     * Reads the image data and its URI from the reply, stores the raw bytes in the cache, and
     * finishes the fetch that requested that URI, if any. Each failure kind is logged and none is
     * rethrown.
     */
    public void onJsonBitmap(final JSONObject object) {
        try {
            final byte[] bytes = decodeDataUri(object.getString(strings[25]));
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            final URI uri = new URI(object.getString(strings[24]));

            // The bytes are cached before the URI is matched to a request, so unrequested images
            // are stored too.
            storage.put(uri, bytes);

            // A URI never sent to the listener is only cached and logged, not turned into a
            // drawable.
            if (requestIds.containsKey(uri)) {
                onBitmapLoaded(uri, bitmap, requestIds.get(uri));
                if (!reentryFlag) {
                    return;
                }
            }
            ApptimizeLogger.info(TAG, strings[26] + uri);
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, strings[23], e);
        } catch (IOException e) {
            ApptimizeLogger.error(TAG, strings[27], e);
        } catch (URISyntaxException e) {
            ApptimizeLogger.error(TAG, strings[22], e);
        }
    }

    /**
     * Registering is the same as loading the requests, with the callback run once every image is
     * held.
     */
    @Override
    public void register(ImageRequestSet eventGroup, Task callback) {
        loadRequests(eventGroup.getRequests(), callback);
    }

    /**
     * Unregistering resolves the requests again and copies each bitmap the loader still holds into
     * the drawables without fetching. URIs the loader lacks are logged and skipped, and the
     * callback always runs afterwards.
     */
    @Override
    public void unregister(ImageRequestSet eventGroup, Task callback) {
        final boolean flag = reentryFlag;
        for (URI uri : resolveRequests(eventGroup.getRequests())) {
            Bitmap bitmap = loader.getBitmap(uri);
            if (bitmap == null) {
                ApptimizeLogger.error(TAG, String.format(strings[19], uri));
                if (!flag) {
                    continue;
                }
            }
            storeBitmap(uri, bitmap);
            if (flag) {
                break;
            }
        }
        callback.run();
    }
    /**
     * The TimedTask methods do nothing here, and getChecksum always reports 0.
     */
    @Override
    public void stop() {}
    @Override
    public void refreshNow() {}
    @Override
    public void report() {}
    @Override
    public long getChecksum() {
        return 0;
    }

    /**
     * The returned binder asks isAllCached whether changes can be applied.
     */
    public RecordBinder createHandler() {
        return new ImageRecordBinder(this);
    }

    /**
     * Marks a parsed URI as used in the cache; a string that does not parse is logged and ignored.
     */
    private void addUri(String uri) {
        URI parsed = null;
        try {
            parsed = new URI(uri);
        }
        catch (URISyntaxException e) {
            ApptimizeLogger.warning(TAG, strings[9], e);
        }
        if (parsed != null) {
            storage.markUsed(parsed);
        }
    }

    private void loadUri(String uri) {
        // loadUri must be called on a worker thread, which assertWorkerThread enforces.
        environment.assertWorkerThread();
        URI parsed = null;
        try {
            parsed = new URI(uri);
        }
        catch (URISyntaxException e) {
            ApptimizeLogger.warning(TAG, strings[20], e);
        }
        if (parsed != null) {
            List<URI> uris = new LinkedList<URI>();
            uris.add(parsed);
            // fetchUris starts a new generation, so this single-URI fetch replaces any fetch in
            // progress, and that fetch's callbacks are dropped.
            fetchUris(uris, new NoOpTask(this));
        }
    }

    /**
     * Returns true if every URI resolved from the given requests already has a drawable.
     *
     * @return true if all drawables for the requests are in cache and no fetching is necessary
     */
    public synchronized boolean isAllCached(List<EventData> nameRequests) {
        final boolean flag = reentryFlag;
        // Resolving clears and refills the shared queue as a side effect, and an empty request
        // list gives true.
        for (URI uri : resolveRequests(nameRequests)) {
            if (!drawables.containsKey(uri)) {
                return false;
            }
            if (flag) {
                break;
            }
        }
        return true;
    }
}
