/*
 * Keeps the SDK's SQLite storage for queued events and key/value entries, one store per
 * DatabaseKind, and hands out readers and writers over it. Callers get a store from getInstance;
 * getReader returns a NotReadyStore and queues a background CreateTask until the database file
 * exists or openWritable has run onCreate, then returns a TransactionStore. The ready and
 * initInProgress flags are shared state that decide which reader is returned. The event methods
 * take the SQLiteDatabase they work on from the caller, so connection and transaction handling
 * stay with the store classes.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper implements StoreAccess {

    /**
     * One Store per DatabaseKind, created lazily. Only the synchronized getInstance touches it,
     * which keeps a HashMap usable across threads.
     */
    private static Map<DatabaseKind, Store> instances;

    static final String TAG;

    private static final String[] STRINGS;

    // All string constants are stored XOR-obfuscated and decoded once at class load.
    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };

        // The loop runs over strings.length, so encoded must hold at least 41 entries or decoding
        // fails at class load.
        String[] strings = new String[41];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(encoded[i]);
        }

        STRINGS = strings;
        TAG = DatabaseHelper.class.getSimpleName();
        instances = new HashMap<DatabaseKind, Store>();
    }

    /**
     * XORs each char in place with a key that repeats every five positions. Interning makes equal
     * decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyFor(index));
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * Key for a position; for example index 7 gives 7 % 5 = 2, so that char is XORed with 55.
     */
    private static int keyFor(int index) {
        switch (index % 5) {
            case 0:
                return 94;
            case 1:
                return 61;
            case 2:
                return 55;
            case 3:
                return 93;
            default:
                return 7;
        }
    }

    /**
     * The first call for a kind builds a StoreImpl, and later calls return that same object even
     * if they pass a different context or executor.
     */
    public static synchronized Store getInstance(Context context, DatabaseKind databaseKind, ThreadPoolExecutor executor) {
        if (!instances.containsKey(databaseKind)) {
            Store instance = new StoreImpl(context, databaseKind, executor);
            instances.put(databaseKind, instance);
        }
        return instances.get(databaseKind);
    }

    private static final int DATABASE_VERSION = 6;

    private final String databaseName;

    AtomicBoolean initInProgress = new AtomicBoolean(false);
    private AtomicBoolean ready = new AtomicBoolean(false);

    private Context context;
    private final ThreadPoolExecutor executor;

    public DatabaseHelper(Context context, DatabaseKind databaseKind, ThreadPoolExecutor executor) {
        // getDatabaseName is static, so it can run before the instance exists; SECONDARY maps to
        // one name and every other kind to the other.
        super(context, getDatabaseName(databaseKind), null, DATABASE_VERSION);
        databaseName = getDatabaseName(databaseKind);
        this.context = context;
        this.executor = executor;
    }

    private static String getDatabaseName(DatabaseKind databaseKind) {
        if (databaseKind == DatabaseKind.SECONDARY) {
            return STRINGS[4];
        }
        return STRINGS[3];
    }

    /**
     * Runs two statements on the writable database, then onCreate to rebuild the schema in place.
     */
    @Override
    public void reset() {
        SQLiteDatabase writeableDb = getWritableDatabase();
        ApptimizeLogger.warning(TAG, STRINGS[2] + databaseName);
        writeableDb.execSQL(STRINGS[1]);
        writeableDb.execSQL(STRINGS[0]);
        onCreate(writeableDb);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(STRINGS[15]);
        db.execSQL(STRINGS[16]);
    }

    /**
     * Every upgrade runs the same five statements, plus a sixth only for old versions below 5,
     * then onCreate. Going from 4 to 6 runs all six; going from 5 to 6 runs five.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(STRINGS[7]);
        db.execSQL(STRINGS[10]);
        db.execSQL(STRINGS[9]);
        db.execSQL(STRINGS[8]);
        db.execSQL(STRINGS[5]);

        if (oldVersion < 5) {
            db.execSQL(STRINGS[6]);
        }

        onCreate(db);
    }

    /**
     * Stores the event's timestamp and its full JSON as one row. A failed insert returns -1 and is
     * only logged, so callers are not told.
     */
    private void insertEvent(SQLiteDatabase db, EventBase event) throws JSONException {
        if (event == null) {
            throw new NullPointerException();
        }
        ContentValues values = new ContentValues();
        values.put(STRINGS[29], Long.valueOf(event.timestamp));
        values.put(STRINGS[27], event.toFullJson().toString());
        long rowId = db.insert(STRINGS[28], null, values);
        if (rowId == -1) {
            ApptimizeLogger.errorTagged(TAG, STRINGS[30]);
        }
    }

    /**
     * Null and empty lists are logged and skipped. A JSON failure on one event is logged and the
     * loop goes on to the next. The loop only continues while Apptimize.loopFlag, read once on
     * entry, is zero.
     */
    void insertEvents(SQLiteDatabase db, List<EventBase> events) {
        int rC = Apptimize.loopFlag;

        if (events == null) {
            ApptimizeLogger.warning(TAG, STRINGS[37]);
            return;
        }

        if (events.isEmpty()) {
            ApptimizeLogger.warning(TAG, STRINGS[36]);
            return;
        }

        for (EventBase event : events) {
            try {
                insertEvent(db, event);
            } catch (JSONException e) {
                ApptimizeLogger.error(TAG, STRINGS[38], e);
            }

            if (rC != 0) break;
        }
    }

    /*package*/ final List<JSONObject> loadAll(SQLiteDatabase db) {
        int rC = Apptimize.loopFlag;

        List<JSONObject> events = new ArrayList<JSONObject>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[26], new String[0]);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                try {
                    events.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    ApptimizeLogger.error(TAG, STRINGS[25], e);
                }
                if (rC != 0) return events;
            }

        } catch (Exception e) {
            ApptimizeLogger.error(TAG, STRINGS[24], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /*package*/ final int count(SQLiteDatabase db) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[40], new String[0]);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            ApptimizeLogger.error(TAG, STRINGS[39], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Column 0 holds the stored timestamp and column 1 the event JSON. A mismatch between them is
     * logged, but the parsed event is still returned. The method returns null when there are no
     * rows or on any error.
     */
    JSONObject loadLatest(SQLiteDatabase db) {
        JSONObject result = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRINGS[12], new String[0]);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                JSONObject latest = new JSONObject(cursor.getString(1));
                if (EventBase.readTimestamp(latest) != cursor.getLong(0)) {
                    ApptimizeLogger.errorTagged(TAG, STRINGS[14]);
                }
                result = latest;
            }
        } catch (JSONException e) {
            ApptimizeLogger.error(TAG, STRINGS[13], e);
        } catch (Exception e) {
            ApptimizeLogger.error(TAG, STRINGS[11], e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    void deleteEvents(SQLiteDatabase db, List<JSONObject> sentEvents) {
        int rC = Apptimize.loopFlag;

        // Joins the events' timestamps with the separator string; timestamps 100 and 200 give
        // "100", separator, "200". An event whose timestamp can't be read is left out, so fewer
        // rows may be deleted than events passed in.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i != sentEvents.size(); i++) {
            try {
                long timestamp = EventBase.readTimestamp(sentEvents.get(i));
                if (builder.length() != 0) {
                    builder.append(STRINGS[21]);
                }
                builder.append(timestamp);

            } catch (JSONException e) {
                ApptimizeLogger.error(TAG, STRINGS[17], e);
            }

            if (rC != 0) {
                break;
            }
        }

        int removed = db.delete(STRINGS[20], STRINGS[18] + builder.toString() + "", new String[0]);

        // A count mismatch is logged at info level only; nothing is retried.
        if (removed != sentEvents.size()) {
            ApptimizeLogger.info(TAG, STRINGS[19] + sentEvents.size() + STRINGS[22] + removed);
        }
    }

    /**
     * Both arguments must be non-null. A failed insert is logged rather than thrown.
     */
    void insertEntry(SQLiteDatabase usedDb, String key, String value) {
        if (key == null) {
            throw new NullPointerException();
        }

        if (value == null) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);
        long rowId = usedDb.insert(STRINGS[31], null, values);
        if (rowId == -1) {
            ApptimizeLogger.errorTagged(TAG, STRINGS[32]);
        }
    }

    void runStatement(SQLiteDatabase usedDb, String statement) {
        if (statement == null) {
            throw new NullPointerException();
        }
        // The statement is passed as a bound argument to a fixed SQL string, not executed as SQL
        // itself.
        Object[] bindArgs = {statement};
        usedDb.execSQL(STRINGS[23], bindArgs);
    }

    /**
     * Binds key as the only selection argument and returns the first column of the first row, or
     * null when nothing matches or the query fails.
     */
    String queryValue(SQLiteDatabase usedDb, String key) {
        String result = null;
        Cursor cursor = null;
        try {
            String[] selectionArgs = {key};
            cursor = usedDb.rawQuery(STRINGS[34], selectionArgs);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            ApptimizeLogger.error(TAG, STRINGS[35] + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A database counts as ready once the flag is set. While creation is queued it reports false
     * even if the file already exists. Otherwise the existence of the database file decides.
     */
    private synchronized boolean isDatabaseReady() {
        if (ready.get()) {
            return true;
        }

        if (initInProgress.get()) {
            return false;
        }

        File file = context.getDatabasePath(databaseName);
        return file.exists();
    }

    private void scheduleCreate() {
        if (ready.get()) {
            return;
        }

        // compareAndSet lets only one caller queue a CreateTask, however many readers ask while
        // creation is pending.
        if (!initInProgress.compareAndSet(false, true)) {
            return;
        }

        ApptimizeLogger.infoQuiet(TAG, STRINGS[33] + databaseName);
        executor.submit(new CreateTask(this));
    }

    /*package*/ final SQLiteDatabase openWritable() {
        SQLiteDatabase db = getWritableDatabase();
        if (!ready.get()) {
            onCreate(db);
            ready.set(true);
        }
        return db;
    }

    @Override
    public synchronized DataSource getReader() {
        if (!isDatabaseReady()) {
            scheduleCreate();
            return new NotReadyStore(this);
        }

        return new TransactionStore(this);
    }

    @Override
    public ResponseHandler getWriter() {
        return new SyncStore(this);
    }
}
