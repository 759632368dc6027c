/*
 * Adapts a binder that works with Drawable into one that works with Graphic for the same view
 * type. Class and method lookups pass straight to the delegate. A read converts the delegate's
 * Drawable into a Graphic and attaches the binding context. A bind first reads the current value,
 * merges the incoming value with it, and passes the merged result to the delegate.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Can be used to contain a ValueBinder<Drawable, V> to act as a ValueBinder<Graphic, V>
 *
 */
public class ViewValueAdapter<V extends View> implements ValueBinder<Graphic, V> {
    private static final String logTag = ViewValueAdapter.class.getSimpleName();
    private BindingContext binding;
    private ValueBinder<Drawable, V> delegate;

    public ViewValueAdapter(BindingContext binding, ValueBinder<Drawable, V> delegate) {
        this.binding = binding;
        this.delegate = delegate;
    }

    @Override
    public Class<V> getViewClass() {
        return delegate.getViewClass();
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return delegate.getMethod();
    }

    @Override
    public void bind(V view, Graphic value) {
        // The current value is read before binding so that merge receives what the view shows now.
        final Graphic current = toValue(view);
        final Graphic result = value.merge(current);
        delegate.bind(view, result);
    }

    @Override
    public Graphic toValue(V view) {
        final Graphic graphic = DrawableConverter.fromDrawable(delegate.toValue(view));
        // Each read builds a new Graphic through DrawableConverter and attaches the context to it
        // before returning.
        graphic.attach(binding);
        return graphic;
    }
}
