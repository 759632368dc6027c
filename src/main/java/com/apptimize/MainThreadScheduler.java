/*
 * Funnels view work onto the main thread through one Handler, and every post carries a shared
 * token, so clear can remove all of it at once. execute runs a task inline when already on the
 * main thread and posts it otherwise. dispatch logs a task's RuntimeException instead of letting
 * it escape. The activity in front is kept weakly: resume sets it, and release clears it only for
 * that same activity.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The editor's UI-thread scheduler: runs the view work of the tree on the main thread, now or
 * later, and keeps the activity that is in front.
 */
public class MainThreadScheduler {
    static final String TAG = MainThreadScheduler.class.getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The tag on every posted runnable; clear uses it to remove exactly this scheduler's pending
     * work from the main Handler.
     */
    private final Object token = new Object();
    /**
     * Weak, so this scheduler does not keep a destroyed activity alive.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    volatile Thread worker;

    /** Runs the task on the main thread after the work already posted. */
    public void post(final Task task) {
        // postAtTime with the current uptime runs the task after what is already queued for now,
        // with the token attached.
        handler.postAtTime(new RunnableWrapperTask(this, task), token, SystemClock.uptimeMillis());
    }

    /** Runs the task now when called on the main thread, else posts it there. */
    public void execute(final Task task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs before execute returns, ahead of tasks already
            // posted.
            dispatch(task);
        } else {
            post(task);
        }
    }

    public void schedule(final Task task) {
        post(task);
    }

    /** Applies a value to a view on the main thread. */
    public void scheduleApply(final View view, final Task task) {
        execute(task);
    }

    /** Runs view work once the view's pending work is done. */
    public void scheduleForView(final View view, final Task task) {
        post(task);
    }

    /** Runs a task, logging what it throws so one broken view does not stop the others. */
    void dispatch(final Task task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            ApptimizeLogger.error(TAG, String.valueOf(task), e);
        }
    }

    public void beforeApply() {
        checkThread();
    }

    public void beforeSerialize() {
        checkThread();
    }

    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The message carries the calling thread's name, so the log shows which thread made
            // the call.
            throw new IllegalStateException(Thread.currentThread().getName());
        }
    }

    /** Logs when work meant for one activity runs while another is in front. */
    public void checkActivity(final Activity expected) {
        final Activity current = activity.get();
        // No warning is logged while no activity is set.
        if (current != null && current != expected) {
            ApptimizeLogger.warning(TAG, String.valueOf(expected), new IllegalStateException(String.valueOf(current)));
        }
    }

    public void resume(final Activity resumed) {
        setActivity(resumed);
    }

    void setActivity(final Activity resumed) {
        activity = new WeakReference<Activity>(resumed);
    }

    Activity getActivity() {
        return activity.get();
    }

    /** Hands the activity in front to the listener on the main thread. */
    public void withActivity(final ActivityListener listener) {
        // The call object gets this scheduler and reaches the main thread through execute.
        execute(new ActivityListener.Call(this, listener));
    }

    public void release(final Activity destroyed) {
        // Compared by identity, so releasing an activity that is no longer in front leaves the
        // current one in place.
        if (activity.get() == destroyed) {
            activity = new WeakReference<Activity>(null);
        }
    }

    /** Drops the work posted and not run yet. */
    public void clear() {
        handler.removeCallbacksAndMessages(token);
    }
}
