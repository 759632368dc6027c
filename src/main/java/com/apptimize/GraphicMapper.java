/*
 * Converts graphic JSON to Graphic objects and back. create builds one mapper for each kind
 * (empty, color, bitmap), all sharing one map, and returns a dispatching mapper with no kind that
 * picks a mapper by the kind key. The bitmap mapper parses the URI, adds it to the queue when
 * there is one, and returns a BitmapGraphic. toJson writes the graphic's own JSON and tags it with
 * the kind matching its class, so reading it back selects the same mapper.
 */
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
public class GraphicMapper implements JsonMapper<JSONObject, Graphic> {
    /** The kind key and the kinds: hidden strings, blank in this source. */
    static final String KIND = "".intern();
    static final String EMPTY = "".intern();
    static final String COLOR = "".intern();
    static final String BITMAP = "".intern();

    private final UriQueue queue;
    private final String kind;
    /**
     * This map is shared by every mapper made in one create call, so findMapper gives the same
     * answer on each of them.
     */
    private final Map<String, GraphicMapper> mappers;

    private GraphicMapper(UriQueue queue, String kind, Map<String, GraphicMapper> mappers) {
        this.queue = queue;
        this.kind = kind;
        this.mappers = mappers;
    }

    static GraphicMapper create(UriQueue queue) {
        // LinkedHashMap keeps the kinds in the order they are put.
        final Map<String, GraphicMapper> mappers = new LinkedHashMap<String, GraphicMapper>();
        mappers.put(EMPTY, new GraphicMapper(queue, EMPTY, mappers));
        mappers.put(COLOR, new GraphicMapper(queue, COLOR, mappers));
        mappers.put(BITMAP, new GraphicMapper(queue, BITMAP, mappers));
        // A null kind marks the dispatching mapper returned to callers.
        return new GraphicMapper(queue, null, mappers);
    }

    /** The mapper of one kind of graphic, or null. */
    JsonMapper<JSONObject, Graphic> findMapper(String name) {
        return mappers.get(name);
    }

    @Override
    public Class<JSONObject> getType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends Graphic> getEntityClass() {
        return Graphic.class;
    }

    @Override
    public Graphic fromJson(JSONObject json) {
        // When the kind key names no mapper, the dispatcher falls back on the presence of a URI,
        // so a graphic tagged wrongly still reaches a mapper.
        if (kind == null) {
            GraphicMapper mapper = mappers.get(json.optString(KIND));
            if (mapper == null) {
                // a graphic of no known kind is an image when it names a URI
                mapper = mappers.get(json.has(BitmapGraphic.URI_KEY) ? BITMAP : EMPTY);
            }
            return mapper.fromJson(json);
        }
        // A bitmap mapper given JSON without a URI, or a color mapper without a color, returns an
        // EmptyGraphic instead of failing.
        if (kind.equals(BITMAP) && json.has(BitmapGraphic.URI_KEY)) {
            try {
                final URI uri = new URI(json.optString(BitmapGraphic.URI_KEY));
                // The queue is null for mappers built with create(null); those read graphics
                // without queueing their images.
                if (queue != null) {
                    queue.add(uri);
                }
                return new BitmapGraphic(uri);
            } catch (URISyntaxException e) {
                // A URI that does not parse is rethrown unchecked as a BindingException carrying
                // the whole JSON.
                throw new BindingException(json.toString(), e);
            }
        }
        if (kind.equals(COLOR) && json.has(ColorGraphic.COLOR)) {
            // The graphic gets no extras here (null params), so a later merge takes them from the
            // graphic it replaces.
            return new ColorGraphic(null, json.optInt(ColorGraphic.COLOR));
        }
        return new EmptyGraphic();
    }

    @Override
    public JSONObject toJson(Graphic value) {
        try {
            final JSONObject json = value.toJson();
            // Any class other than BitmapGraphic and ColorGraphic is tagged as the empty kind.
            json.put(KIND, value instanceof BitmapGraphic ? BITMAP : value instanceof ColorGraphic ? COLOR : EMPTY);
            return json;
        } catch (JSONException e) {
            throw new BindingException(String.valueOf(value), e);
        }
    }
}
