/*
 * Each callback first updates the owner's own records and then forwards to every
 * ActivityEventCallbacks in the owner's list, so those callbacks see the tracker already updated.
 * Start and stop mark the activity on the owner, resume tracks it, and pause removes it from the
 * resumed set under the owner's lock.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The Application's activity callbacks for {@link ActivityStateTracker}: keeps its started and
 * resumed activities, starts the pause timer when the last one pauses, tells its listeners of each
 * pause, and hands every callback on to the {@link ActivityEventCallbacks} added to the tracker.
 */
final class TrackerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityStateTracker owner;

    TrackerLifecycleCallbacks(ActivityStateTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation changes no state on the owner; it only forwards, and the saved bundle is not
        // passed on.
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            callbacks.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.markActivityStarted(activity);
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            callbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.trackActivity(activity);
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        boolean last;
        synchronized (owner) {
            // The removal and the emptiness check run under one lock, so two pauses cannot both
            // count as the last one. A pause for an activity that was not in the resumed set is
            // never counted as last.
            last = owner.resumedActivities.remove(activity) && owner.resumedActivities.isEmpty();
        }
        // Listeners are called after the lock is released, so their code does not run while
        // holding the owner's lock.
        for (ActivityLifecycleListener listener : owner.listeners) {
            listener.onPause(activity);
        }
        if (last) {
            // Only the last pause schedules the move to the background, and hasMatchingCallerFrame
            // is evaluated now, at pause time.
            owner.scheduleBackgroundTransition(owner.hasMatchingCallerFrame());
        }
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        owner.markActivityStopped(activity);
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            callbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            // The callbacks receive only the activity; the outState bundle is not passed on.
            callbacks.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityEventCallbacks callbacks : owner.callbacks) {
            callbacks.onActivityDestroyed(activity);
        }
    }
}
