/*
 * Fans out show, hide, attach and detach events to its listeners after the dispatcher checks the
 * thread. Shown and attached events reach listeners only while the environment is enabled; hidden
 * and detached events always go out. Each attached element is mapped to one ElementRef, so
 * listeners get the same key on attach and on detach.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Where the app's fragments and popups are announced as they show and go; it tells its
 * listeners on the main thread while the SDK is enabled.
 */
public class ViewRegistry {
    private final MainThreadScheduler dispatcher;
    private final Environment environment;
    /**
     * Copy-on-write, so adding a listener during a dispatch leaves the loop in progress untouched.
     */
    private final List<ViewRegistryListener> listeners = new CopyOnWriteArrayList<ViewRegistryListener>();
    private final Map<Object, ElementRef> elements = new WeakHashMap<Object, ElementRef>();

    public ViewRegistry(MainThreadScheduler dispatcher, Environment environment) {
        this.dispatcher = dispatcher;
        this.environment = environment;
    }

    void addListener(ViewRegistryListener listener) {
        listeners.add(listener);
    }

    public void objectShown(Object object, View topView, Integer level, Activity activity) {
        dispatcher.checkThread();
        if (environment.isEnabled()) {
            for (ViewRegistryListener listener : listeners) {
                listener.onObjectShown(object, topView, level, activity);
            }
        }
    }

    public void objectHidden(Object object) {
        dispatcher.checkThread();
        for (ViewRegistryListener listener : listeners) {
            listener.onObjectHidden(object);
        }
    }

    public synchronized void elementAttached(Object element, View view) {
        dispatcher.checkThread();
        ElementRef key = elements.get(element);
        // The first attach creates the element's key, even while disabled, and later attaches
        // reuse it, so a detach always finds the key of an attached element.
        if (key == null) {
            key = new ElementRef(element);
            elements.put(element, key);
        }
        if (environment.isEnabled()) {
            for (ViewRegistryListener listener : listeners) {
                listener.onElementAttached(key, view);
            }
        }
    }

    public synchronized void elementDetached(Object element) {
        dispatcher.checkThread();
        // Removal makes a second detach, or a detach of an element never attached, find no key and
        // notify nobody.
        final ElementRef key = elements.remove(element);
        if (key != null) {
            for (ViewRegistryListener listener : listeners) {
                listener.onElementDetached(key);
            }
        }
    }
}
