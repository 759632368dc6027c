/*
 * Appends JSON debug entries to a file in the app's files directory, gated by a config flag and a
 * logging switch. init stores the collaborators and starts a repeating timer; enable turns logging
 * on. The log methods build a JSONObject and pass it to writeEntry, which opens the file on first
 * use, takes a session number and writes each pretty-printed line with a prefix. All state is
 * static and shared; writeEntry and stop lock on the class, while the entry builders and sendState
 * do not.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogger {
    final static String TAG = DebugLogger.class.getSimpleName();
	private static Environment environment = null;
    private static Context context = null;
    private static DataProvider dataProvider = null;
    private static ViewTreeTracker viewTreeTracker = null;
	/**
	 * Set only by enable and cleared by stop; most entry points return early while it is false.
	 */
	static boolean logging = false;
    private static boolean initialized = false;  // set once the session has been written
    static long timestamp = 0;
    private static Timer timer = null;
    private static OutputStreamWriter writer = null;
    /**
     * Advances once per written line, across every tag and session, so line numbers keep rising
     * within the process.
     */
    private static int lineCount = 0;
    /**
     * Stays 0 until writeEntry opens the file and reads the number from environment.
     */
    private static int sessionId = 0;
    private static final String[] STRINGS;

    static {
        // Encoded message strings, decoded once when the class loads
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        // Each character is XORed with one of five keys chosen by its position modulo 5, so the
        // key sequence repeats every five characters; this runs once per class load.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 95;
                        break;
                    case 1:
                        key = 32;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning lets equal decoded strings share one instance.
            STRINGS[n] = new String(chars).intern();
        }
    }
    
    public static void init(Environment environment, Context context, DataProvider dataProvider, ViewTreeTracker viewTreeTracker) {
        // With the flag off nothing is stored, and the other entry points that check the same flag
        // also do nothing.
        if (!com.apptimize.Config.debugLoggingEnabled) return;
    	DebugLogger.environment = environment;
        DebugLogger.context = context;
        DebugLogger.dataProvider = dataProvider;
        DebugLogger.viewTreeTracker = viewTreeTracker;
        // Repeated init calls replace the collaborators but never start a second timer.
        if (DebugLogger.timer == null) {
            // Started once; runs every second
        	DebugLogger.timer = new Timer();
            // The first run comes after 1000 ms, then repeats every 1000 ms.
            DebugLogger.timer.schedule(new LogFlushTask(), 1000, 1000);
        }
    }
    public static void enable() { DebugLogger.logging = true; }
    synchronized public static void stop() {
		// Logged before logging is cleared, because logMessage returns early once logging is
		// false.
		DebugLogger.logMessage(STRINGS[9]);
    	DebugLogger.logging = false;
    	if (writer != null) {
    		try {
    			writer.close();
    		} catch (IOException e) {
    		} finally {
    			// Clearing the writer makes the next writeEntry reopen the file in append mode and
    			// read a new session number.
    			writer = null;
    		}
    	}
    }
    public static void resetTimestamp() { DebugLogger.timestamp = 0; }

    // Writes the session once, then the profile on every call
    public static void sendState() {
    	if (!com.apptimize.Config.debugLoggingEnabled) return;
        if (!logging) return;
        Log.i(TAG, STRINGS[25]);
        // The session entry is retried on each call until one write succeeds; a null session or a
        // JSONException leaves initialized false. This relies on init having supplied dataProvider
        // and viewTreeTracker.
        if (!initialized) {
        	SessionData sessionData = dataProvider.getSessionData();
            if (sessionData != null) {
                try {
					DebugLogger.writeEntry(STRINGS[24], sessionData.toJson());
                    initialized = true;
                } catch (JSONException e) {
                }
            }
        }
        ProfileData profileData = dataProvider.getProfileData();
        if (profileData != null) {
			DebugLogger.writeEntry(STRINGS[26], profileData.toJson());
        }
        viewTreeTracker.getInteractionTracker().update();
    }

    public static void logValue(String key, Object value) {
        DebugLogger.logValueDetailed(key, value, null, null);
    }
    public static void logValueDetailed(String key, Object value, Object otherValue, Object[] otherValues) {
		if (!com.apptimize.Config.debugLoggingEnabled) return;
        if (!logging) return;
		String valueString;
		try {
			if (value == null) {
				valueString = STRINGS[11];
			} else {
				valueString = value.toString();
			}
			// A value whose text contains either marker string is dropped, and nothing is written
			// for this call.
			if (valueString.contains(STRINGS[12]) || valueString.contains(STRINGS[10])) return;

			JSONObject jsonObject = new JSONObject().put(key, valueString);
			if (otherValue != null) {
				jsonObject.put("", otherValue.toString());
			}
			if (otherValues != null) {
				// Extra values are keyed by their index, and null elements are skipped without
				// renumbering: for {a, null, c} only indexes 0 and 2 appear.
				for (int i = 0; i < otherValues.length; i++) {
					if (otherValues[i] != null) {
						jsonObject.put("" + i, otherValues[i].toString());
					}
					// When singlePass is set, only the first element is examined.
					if (ApptimizeLogger.singlePass) break;
				}
			}
			writeEntry("", jsonObject);
		} catch (JSONException e) {
			// An empty object is still written, so a failed build still produces an entry and its
			// line numbers.
			writeEntry("", new JSONObject());
		}
    }
    public static void logValueWithStack(String key, Object value) {
        DebugLogger.logValueWithStackDetailed(key, value, null, null);
    }
    /**
     * Works like logValueDetailed, but also records the current thread's stack trace and uses its
     * own null placeholder and filter strings.
     */
    public static void logValueWithStackDetailed(String key, Object value, Object otherValue, Object[] otherValues) {
		if (!com.apptimize.Config.debugLoggingEnabled) return;
        if (!logging) return;
		String valueString;
		try {
			if (value == null) {
				valueString = STRINGS[5];
			} else {
				valueString = value.toString();
			}
			if (valueString.contains(STRINGS[8]) || valueString.contains(STRINGS[6])) return;

			JSONObject jsonObject = new JSONObject().put(key, valueString)
					.put(STRINGS[7], Arrays.toString(Thread.currentThread().getStackTrace()));
			if (otherValue != null) {
				jsonObject.put("", otherValue.toString());
			}
			if (otherValues != null) {
				for (int i = 0; i < otherValues.length; i++) {
					if (otherValues[i] != null) {
						jsonObject.put("" + i, otherValues[i].toString());
					}
					if (ApptimizeLogger.singlePass) break;
				}
			}
			writeEntry("", jsonObject);
		} catch (JSONException e) {
			writeEntry("", new JSONObject());
		}
    }

	/**
	 * Also called from inside writeEntry while it holds the class lock. The lock is reentrant and
	 * the writer is already set by then, so the inner entry is written before the outer one.
	 */
	public static void logMessage(String message) {
		if (!com.apptimize.Config.debugLoggingEnabled) return;
        if (!logging) return;
        try {
			DebugLogger.writeEntry("",
                    new JSONObject()
                            .put(STRINGS[1], message)
                            .put(STRINGS[0], Arrays.toString(Thread.currentThread().getStackTrace()))
            );
        } catch (JSONException e) {
			DebugLogger.writeEntry("", new JSONObject());
        }
    }

    /**
     * value must not be null, since only JSONException is caught. Each EventData is serialized
     * through toJson, limited to the first when singlePass is set.
     */
    public static void logList(String key, List<EventData> value) {
		if (!com.apptimize.Config.debugLoggingEnabled) return;
        if (!logging) return;
        try {
            JSONArray array = new JSONArray();
            for (EventData aValue : value) {
                array.put(aValue.toJson());
                if (ApptimizeLogger.singlePass) break;
            }
			DebugLogger.writeEntry("",
                    new JSONObject()
                            .put(STRINGS[4], key)
                            .put(STRINGS[3], Arrays.toString(Thread.currentThread().getStackTrace()))
                            .put(STRINGS[2], array)
            );
        } catch (JSONException e) {
			DebugLogger.writeEntry("", new JSONObject());
        }
    }

    // Writes an entry to the log file, opening the file on first use.
    synchronized public static void writeEntry(String tag, JSONObject object) {
		if (!com.apptimize.Config.debugLoggingEnabled) return;
        if (!logging) return;
        // Returns silently until init has supplied a context.
        if (context == null) return;
        String header = "" + tag + DebugLogger.sessionId + "" + DebugLogger.lineCount + "";
		try {
			if (DebugLogger.writer == null) {
                try {
					ApptimizeLogger.info(TAG, STRINGS[18] + DebugLogger.context.getFilesDir().getAbsolutePath());
					File file = new File(DebugLogger.context.getFilesDir().getAbsolutePath(), STRINGS[15]);
					// Append mode keeps entries from earlier sessions in the same file.
					DebugLogger.writer = new OutputStreamWriter(new FileOutputStream(file, true), STRINGS[23]);
                    System.out.println(STRINGS[13] + DebugLogger.writer + STRINGS[17] + file);
		            // The session number is read before the opening message is logged, so that
		            // message's lines already carry it.
		            DebugLogger.sessionId = DebugLogger.environment.getNumber();
					DebugLogger.logMessage(STRINGS[22] + DebugLogger.sessionId);
                } catch (Exception e) {
                    // A failure is only logged; if the writer is still null, this entry is skipped
                    // and the next call tries again.
                    ApptimizeLogger.error(TAG, STRINGS[21], e);
                }
			}
			// Each line is prefixed with the tag, session number and line number
			if (DebugLogger.writer != null) {
	            try {
	                // The object is pretty-printed with an indent of 4 and split into separate
	                // lines.
	                String[] lines = object.toString(4).split(STRINGS[20]);
	                for (String line : lines) {
	                    line = "" + tag + DebugLogger.sessionId + "" + DebugLogger.lineCount + STRINGS[19] + line;
	                    // A three-line JSON dump uses three consecutive numbers, for example 10,
	                    // 11 and 12.
	                    DebugLogger.lineCount++;
	                    if (DebugLogger.writer != null) {
	                        try {
								// A failed line write is ignored, and its line number is still
								// used up.
								DebugLogger.writer.write(line + "\n");
	                        } catch (Exception e) {
	                        }
	                    }
	                }
	                // Flushes once per entry, not once per line.
	                try { DebugLogger.writer.flush(); } catch (Exception e) { }
	            } catch (JSONException e) {
					ApptimizeLogger.error(TAG, STRINGS[14] + tag + STRINGS[16] + object, e);
				}
			}
			if (tag.startsWith("")) {
				DebugLogger.initialized = true;
			}
			if (!tag.startsWith("")) {
				DebugLogger.resetTimestamp();
			}
        } finally {
        }
    }
}
