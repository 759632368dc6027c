/*
 * Base of every analytics event. The constructor copies the common values (type, name, timestamp,
 * timing counters and properties) out of a builder, and two writers turn the event into JSON.
 * toFullJson writes the common fields and then asks the subclass for its own, while toSummaryJson
 * writes only the type label plus whatever writeBaseFields adds. The static read helpers go the
 * other way, pulling single values back out of a stored JSON object, and every key they use comes
 * from the jsonKeys table filled in the static block.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventBase
{
    /**
     * Filled once in the static block and indexed by position in every reader and writer below, so
     * the order of the decode calls decides which key each index means.
     */
    private static final String[] jsonKeys;
    private static final String tag;
    private final long elapsed;
    private final long index;
    private final long count;
    private final long uptime;
    public static boolean debug;
    public final String name;
    public final long timestamp;
    public final PayloadType type;
    /**
     * Maps a KeyPrefix's prefix string to the matching PrefixKind. The static block fills it with
     * five put calls.
     */
    public static final Map<String, PrefixKind> prefixKinds;
    private final Map<String, Object> properties;

    static {
        String[] decoded = new String[14];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        decoded[8] = decode("");
        decoded[9] = decode("");
        decoded[10] = decode("");
        decoded[11] = decode("");
        decoded[12] = decode("");
        decoded[13] = decode("");
        jsonKeys = decoded;
        tag = EventBase.class.getSimpleName();
        prefixKinds = new HashMap<>();
        EventBase.prefixKinds.put(KeyPrefix.STANDARD.getPrefix(), PrefixKind.STANDARD);
        EventBase.prefixKinds.put(KeyPrefix.CUSTOM.getPrefix(), PrefixKind.CUSTOM);
        EventBase.prefixKinds.put(KeyPrefix.SYSTEM.getPrefix(), PrefixKind.SYSTEM);
        EventBase.prefixKinds.put(KeyPrefix.USER.getPrefix(), PrefixKind.USER);
        EventBase.prefixKinds.put(KeyPrefix.INTERNAL.getPrefix(), PrefixKind.INTERNAL);
    }

    // Decodes a string obfuscated with a repeating five-step XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
    
    /**
     * Writes the fields that belong to one kind of event; toFullJson calls it last, after the
     * common fields.
     */
    protected abstract void writeSubclassFields(final JSONObject jsonObject) throws JSONException;
    
    /**
     * getLong throws a JSONException when the key is missing or its value can't be read as a
     * number.
     */
    public static long readTimestamp(final JSONObject jsonObject) throws JSONException {
        return jsonObject.getLong(jsonKeys[2]);
    }
    
    /**
     * By default the summary gets the same subclass fields as the full form. A subclass that
     * overrides writeSubclassFields to call writeBaseFields must also override this method, or the
     * two calls would recurse forever.
     */
    protected void writeBaseFields(final JSONObject jsonObject) throws JSONException {
        this.writeSubclassFields(jsonObject);
    }
    
    static long readDuration(final JSONObject jsonObject) throws JSONException {
        return jsonObject.getLong(jsonKeys[3]);
    }
    
    public static String readName(final JSONObject jsonObject) {
        final String optString = jsonObject.optString(jsonKeys[13]);
        // optString returns an empty string for a missing key, so both a missing name and an empty
        // one come back as null; for example, an object without that key gives null.
        return (optString != null && optString.length() == 0) ? null : optString;
    }
    
    /**
     * Removes the jsonKeys[0] entry from the objects in place, which changes the caller's JSON;
     * removing a key an object doesn't have leaves that object as it was.
     */
    public static void stripKeyFromAll(final List<JSONObject> list) {
        final boolean debug = EventBase.debug;
        for (final JSONObject jsonObject : list) {
            jsonObject.remove(jsonKeys[0]);
            if (debug) {
                break;
            }
        }
    }
    
    /**
     * Copies every common value out of the builder once, so later builder changes don't touch the
     * event. Note that uptime is read from startTimeOf and index from localTimeOf.
     */
    protected EventBase(final AbstractBuilder<?, ?> abstractBuilder) {
        this.type = AbstractBuilder.typeOf(abstractBuilder);
        this.name = AbstractBuilder.userOf(abstractBuilder);
        this.timestamp = AbstractBuilder.timestampOf(abstractBuilder);
        this.elapsed = AbstractBuilder.elapsedOf(abstractBuilder);
        this.uptime = AbstractBuilder.startTimeOf(abstractBuilder);
        this.count = AbstractBuilder.countOf(abstractBuilder);
        this.index = AbstractBuilder.localTimeOf(abstractBuilder);
        // The copy is wrapped read-only. If the builder's properties were never set, they are null
        // here and the HashMap copy throws a NullPointerException.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(AbstractBuilder.eventPropertiesOf(abstractBuilder)));
    }
    
    public JSONObject toFullJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // The common fields go in first: the type is written as its label string, and the
        // properties become a nested object.
        jsonObject.put(jsonKeys[8], this.timestamp);
        jsonObject.put(jsonKeys[11], this.elapsed);
        jsonObject.put(jsonKeys[5], this.uptime);
        jsonObject.put(jsonKeys[9], this.count);
        jsonObject.put(jsonKeys[4], this.index);
        jsonObject.put(jsonKeys[6], new JSONObject(this.properties));
        jsonObject.put(jsonKeys[7], this.type.getLabel());
        // The name key is left out entirely when the name is null or empty, rather than written as
        // a blank.
        if (this.name != null && this.name.length() > 0) {
            jsonObject.put(jsonKeys[10], this.name);
        }
        // Subclass fields are written last, so a subclass key equal to a common key would replace
        // the common value.
        this.writeSubclassFields(jsonObject);
        return jsonObject;
    }
    
    /**
     * The summary starts with the type label under jsonKeys[1], a different index from the one the
     * full form uses, and then adds the subclass's summary fields.
     */
    public JSONObject toSummaryJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(jsonKeys[1], this.type.getLabel());
        this.writeBaseFields(jsonObject);
        return jsonObject;
    }
    
    /**
     * Returns the nested object under jsonKeys[12] as a map. When that key is absent or not an
     * object, optJSONObject gives null and a new, empty, mutable map is returned instead.
     */
    static Map<String, Object> readProperties(final JSONObject jsonObject) {
        final JSONObject propertiesJson = jsonObject.optJSONObject(jsonKeys[12]);
        if (propertiesJson != null) {
            return JsonMapHelper.toMap(propertiesJson);
        }
        return new HashMap<>();
    }
}
