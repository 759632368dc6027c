/*
 * Looks up a pre-fetched response for a request by building a URL from the template stored under
 * `key`, filling it with the request's user attributes and port. `evaluate` returns null when the
 * request holds no responses, when no response is stored under the built URL, or when building the
 * URL fails (the failure is logged as a warning). `writeTo` serializes `key` into a JSON object
 * only when it is non-empty. Message and field-name strings come from a table filled once at class
 * load by `decode`.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class QueryParamCondition extends ConditionSource {

    /**
     * Used both to select the URL template in `evaluate` and as the value written by `writeTo`.
     */
    String key;
    private static final String[] strings;

    static {
        // encoded string table, decoded once when the class is loaded
        String[] encoded = {"", "", ""};
        // Each entry is decoded into the same index, so `strings[i]` always corresponds to
        // `encoded[i]`.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    public QueryParamCondition(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object evaluate(Request request) {
        Object result = null;

        // A null or empty response map returns null before any URL is built.
        if (request.getResponses() == null || request.getResponses().isEmpty()) {
            return result;
        }
        try {
            String url = RuleCondition.buildUrl(request.getUrlTemplates().get(key), request.getUserAttributes(), request.getPort());
            // The response map is keyed by the fully built URL string, so null comes back when
            // nothing was stored under it.
            result = request.getResponses().get(url);
        } catch (MalformedURLException e) {
            // Both URL-building failures are only logged, and `result` stays null.
            ApptimizeLogger.warning(RuleCondition.TAG, strings[0], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLogger.warning(RuleCondition.TAG, strings[1], e);
        }

        return result;
    }

    @Override
    @lombok.SneakyThrows
    public void writeTo(JSONObject obj) {
        // A null or empty key leaves `obj` unchanged.
        if (key != null && !"".equals(key)) {
            obj.put(strings[2], key);
        }
    }

    @Override
    public void clear() {}

    /**
     * XORs each character with a mask picked by position modulo 5, so the masks repeat every five
     * characters; position 7, for example, uses 7 % 5 = 2 and therefore mask 79.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }
}
