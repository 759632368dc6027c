/*
 * Serves as the base for JSON-backed records: each instance takes a process-wide local id from a
 * shared counter, plus an optional server id read from the JSON it is built from. Subclasses
 * supply readFromJson, while toJson and fillJson write the server id back out and toString reports
 * both ids. Labels and JSON keys come from the lookupStrings table, which is filled when the class
 * loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRecord
{
    /**
     * Stays null until a server id is read in the constructor or set later; while it is null,
     * fillJson writes nothing for it.
     */
    private Long serverId = null;
    private long localId = 0;

    public static boolean debugMode = false;

    private static final String[] lookupStrings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    /**
     * Next local id to hand out; it is read and advanced only while the constructor holds the
     * BaseRecord class lock.
     */
    private static Long nextLocalId = 1L;

    // Reverses the XOR masking of the stored strings
    private static String decode(String encoded)
    {
        final char[] chars = encoded.toCharArray();

        // Each character is XORed with a key that repeats every five positions, so index 7 uses
        // the same key as index 2; interning lets equal results share one instance.
        for (int index = 0; index < chars.length; index++)
        {
            final int key;

            switch (index % 5)
            {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 114;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars).intern();
    }

    protected BaseRecord(JSONObject jsonRecord)
    {
        // The lock makes the read and the increment one step, so records built at the same time
        // never share a local id: the first record gets 1 and the next gets 2.
        synchronized (BaseRecord.class)
        {
            this.localId = nextLocalId;
            nextLocalId = nextLocalId + 1;
        }

        if (jsonRecord != null)
        {
            try
            {
                // A missing or non-numeric field throws JSONException, which is swallowed and
                // leaves serverId null.
                this.serverId = jsonRecord.getLong(lookupStrings[4]);
            }
            catch (JSONException ignored)
            {
            }
        }

        // The new record, with its local id and any server id, is passed to DebugLogger under the
        // label at index 3.
        DebugLogger.logValueWithStack(lookupStrings[3], this);
    }

    public void setServerId( Long serverId )
    {
        this.serverId = serverId;

        DebugLogger.logValueWithStack(lookupStrings[5], this);
    }

    public Long getServerId()
    {
        return this.serverId;
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();

        this.fillJson(json);
        return json;
    }

    public void fillJson( JSONObject destination )
    {
        if (this.serverId != null)
        {
            try
            {
                // The id is written as a primitive long; a failing put is ignored, so the
                // destination simply lacks the field.
                destination.put(lookupStrings[6], this.serverId.longValue());
            }
            catch (JSONException ignored)
            {
            }
        }
    }

    /**
     * Subclasses fill their own fields from source; the base constructor reads only the server id.
     */
    public abstract void readFromJson( JSONObject source );

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();

        builder.append(lookupStrings[1])
                .append( localId )
                .append( lookupStrings[0] )
                .append( serverId == null ? lookupStrings[2] : serverId);
        return builder.toString();
    }
}
