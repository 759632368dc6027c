/*
 * Wraps a drawable so it can be set on a view and carried as JSON, together with optional extras
 * (alpha) and a binding context. merge fills either of these in from the graphic being replaced,
 * calls resolve for subclasses that find their drawable late, then applies the alpha. readExtras
 * and writeExtras move the extras in and out of JSON, and each subclass supplies toJson.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A graphic the editor can carry as JSON and set on a view as a drawable: the drawable it wraps
 * and its extras.
 */
public abstract class Graphic extends DrawableWrapper {
    GraphicExtras params;
    BindingContext context;

    protected Graphic(GraphicExtras params, Drawable drawable) {
        super(drawable);
        this.params = params;
    }

    void attach(BindingContext context) {
        this.context = context;
    }

    /** This graphic set in place of the current one: it keeps the current extras when it has none. */
    Graphic merge(Graphic current) {
        // Only missing values are taken over; a graphic with its own extras or context keeps them.
        if (params == null) {
            params = current.params;
        }
        if (context == null) {
            context = current.context;
        }
        // resolve runs after the context has been copied, so a subclass can use the context to
        // find its drawable.
        resolve();
        if (params != null) {
            setAlpha(params.alpha);
        }
        return this;
    }

    /** Finds the drawable to show once the context is known; a graphic that carries its drawable has none to find. */
    void resolve() {
        // the drawable was given when the graphic was made
    }

    void readExtras(JSONObject extras) {
        params = GraphicExtras.fromExtras(extras);
    }

    void writeExtras(JSONObject json) {
        if (params != null) {
            try {
                params.writeTo(json);
            } catch (JSONException e) {
                // The checked JSONException is rethrown as a BindingException carrying the JSON
                // text.
                throw new BindingException(String.valueOf(json), e);
            }
        }
    }

    abstract JSONObject toJson() throws JSONException;
}
