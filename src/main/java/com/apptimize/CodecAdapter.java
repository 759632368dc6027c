/*
 * Wraps another JSON mapper for Graphic entities so that decoding and encoding also carry the
 * graphic's extras. The delegate does the main conversion, and the adapter then reads extras from
 * the same JSONObject or writes them into it.
 */
package com.apptimize;

import org.json.JSONObject;

public class CodecAdapter<E extends Graphic> implements JsonMapper<JSONObject, E>
{
    private JsonMapper<JSONObject, E> delegate;
    
    private CodecAdapter(final JsonMapper<JSONObject, E> delegate) {
        this.delegate = delegate;
    }
    
    public static <E extends Graphic> CodecAdapter create(final JsonMapper<JSONObject, E> jsonMapper) {
        return new CodecAdapter<E>(jsonMapper);
    }
    
    @Override
    public Class<? extends E> getEntityClass() {
        return this.delegate.getEntityClass();
    }
    
    @Override
    public Class<JSONObject> getType() {
        return JSONObject.class;
    }
    
    @Override
    public E fromJson(final JSONObject jsonObject) {
        // The delegate builds the entity first, and its extras are then filled from the same input
        // object; the unchecked cast back to E relies on the delegate returning an E.
        final Graphic graphic = this.delegate.fromJson(jsonObject);
        graphic.readExtras(GraphicExtras.extractExtras(jsonObject));
        return (E)graphic;
    }
    
    @Override
    public JSONObject toJson(final E e) {
        // Extras are written after the delegate has run, so they land in the very object the
        // delegate returned.
        final JSONObject json = this.delegate.toJson(e);
        e.writeExtras(json);
        return json;
    }
}
