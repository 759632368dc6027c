package com.apptimize;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the graphic a change names from its JSON, choosing by the graphic's kind, and queues the
 * URIs of the images it needs.
 */
public class EventMapper implements JsonMapper<JSONObject, JsonSerializable> {
    /** The kind key and the kinds: hidden strings, blank in this source. */
    static final String KIND = "".intern();
    static final String EMPTY = "".intern();
    static final String COLOR = "".intern();
    static final String BITMAP = "".intern();

    private final UriQueue queue;
    private final String kind;
    private final Map<String, EventMapper> mappers;

    private EventMapper(UriQueue queue, String kind, Map<String, EventMapper> mappers) {
        this.queue = queue;
        this.kind = kind;
        this.mappers = mappers;
    }

    static EventMapper create(UriQueue queue) {
        final Map<String, EventMapper> mappers = new LinkedHashMap<String, EventMapper>();
        mappers.put(EMPTY, new EventMapper(queue, EMPTY, mappers));
        mappers.put(COLOR, new EventMapper(queue, COLOR, mappers));
        mappers.put(BITMAP, new EventMapper(queue, BITMAP, mappers));
        return new EventMapper(queue, null, mappers);
    }

    /** The mapper of one kind of graphic, or null. */
    JsonMapper<JSONObject, JsonSerializable> findMapper(String name) {
        return mappers.get(name);
    }

    @Override
    public Class<JSONObject> getType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends JsonSerializable> getEntityClass() {
        return JsonSerializable.class;
    }

    @Override
    public JsonSerializable fromJson(JSONObject json) {
        if (kind == null) {
            EventMapper mapper = mappers.get(json.optString(KIND));
            if (mapper == null) {
                // a graphic of no known kind is an image when it names a URI
                mapper = mappers.get(json.has(BitmapGraphic.URI_KEY) ? BITMAP : EMPTY);
            }
            return mapper.fromJson(json);
        }
        if (kind.equals(BITMAP) && json.has(BitmapGraphic.URI_KEY)) {
            try {
                final URI uri = new URI(json.optString(BitmapGraphic.URI_KEY));
                if (queue != null) {
                    queue.add(uri);
                }
                return new BitmapGraphic(uri);
            } catch (URISyntaxException e) {
                throw new BindingException(json.toString(), e);
            }
        }
        if (kind.equals(COLOR) && json.has(ColorGraphic.COLOR)) {
            return new ColorGraphic(null, json.optInt(ColorGraphic.COLOR));
        }
        return new EmptyGraphic();
    }

    @Override
    public JSONObject toJson(JsonSerializable value) {
        try {
            final JSONObject json = value.toJson();
            json.put(KIND, value instanceof BitmapGraphic ? BITMAP : value instanceof ColorGraphic ? COLOR : EMPTY);
            return json;
        } catch (JSONException e) {
            throw new BindingException(String.valueOf(value), e);
        }
    }
}
