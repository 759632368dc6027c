/*
 * An event holding a limit, a set of sample ids and a list of triples, all copied from a
 * SampleEventBuilder. The full JSON writes the limit and the ids, then the triples whose second
 * and third values are both set, as an array under a key built in the static block. The array is
 * left out when no triple qualifies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SampleEvent extends EventBase
{
    private final Set<Long> sampleIds;
    private final int limit;
    private static final String arrayKey;
    private final List<LongTriple> samples;
    
    @Override
    protected void writeSubclassFields(final JSONObject jsonObject) throws JSONException {
        final boolean debug = EventBase.debug;
        jsonObject.put("", this.limit);
        jsonObject.put("", new JSONArray(this.sampleIds));
        final JSONArray jsonArray = new JSONArray();
        for (final LongTriple longTriple : this.samples) {
            // A triple is kept only when neither its second nor its third value is -1. For
            // example, (4, 10, -1) is skipped, while (4, 10, 12) is written through its own
            // toJson.
            if (longTriple.getThirdValue() != -1L && longTriple.getSecondValue() != -1L) {
                jsonArray.put(longTriple.toJson());
            }
            if (debug) {
                break;
            }
        }
        // An empty array is not written, so a missing array key means no triple qualified.
        if (jsonArray.length() > 0) {
            jsonObject.put(SampleEvent.arrayKey, jsonArray);
        }
    }
    
    protected SampleEvent(final SampleEventBuilder<?> sampleEventBuilder) {
        super(sampleEventBuilder);
        this.limit = SampleEventBuilder.limitOf(sampleEventBuilder);
        // Both collections are copied, so the builder's later changes don't reach the event. The
        // id set is also made read-only, while the triple list stays a plain ArrayList. If the
        // builder's ids or samples were never set, they are null and the copy throws.
        this.sampleIds = Collections.unmodifiableSet(new HashSet<Long>(SampleEventBuilder.sampleIdsOf(sampleEventBuilder)));
        this.samples = new ArrayList<LongTriple>(SampleEventBuilder.samplesOf(sampleEventBuilder));
    }
    
    static {
        arrayKey = decode("");
    }
    
    public static SampleEventBuilder<?> create() {
        return new ConcreteSampleEventBuilder(PayloadType.SAMPLE);
    }

    // Decodes a string obfuscated with a repeating five-step XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
