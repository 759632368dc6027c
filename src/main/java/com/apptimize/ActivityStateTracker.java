/*
 * Tracks a foreground and background lifecycle state and reports each change to registered
 * listeners. trackActivity adds an activity to the weak-keyed resumed set, and only a resume into
 * an empty set reaches onActivityResumed. scheduleBackgroundTransition moves the state to PAUSING
 * and arms the timer. onPauseTimeout completes the move to BACKGROUND only if no resume arrived in
 * the meantime. Every state change happens under the object lock and every listener callback runs
 * outside it, while visibility and a weak reference to the last foregrounded activity let
 * notifyListener replay the current state to a listener added later.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the application is in the foreground or the background and notifies
 * registered listeners as that changes.  A listener added through
 * {@link #addListener(ActivityLifecycleListener)} is first brought up to date with the
 * current state.  Leaving the foreground first moves to a pausing state and schedules a timer.
 */
public class ActivityStateTracker implements LifecycleListenerRegistry, ActivityStateSource {
    private static final String tag = ActivityStateTracker.class.getSimpleName();
    /**
     * Filled once by the static initializer: indexes 2 and 3 are warning texts, and indexes 1 and
     * 0 are the class and method names that hasMatchingCallerFrame compares stack frames against.
     */
    private static final String[] strings;

    static {
        // Fills the four slots in order 0, 1, 2, 3: step starts at -1, and each finished string is
        // stored at index before index and step advance, until the pass with step 2 leaves the
        // outer loop.
        String[] result = new String[4];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // A one-character input goes straight to the transform; any other length meets the
            // length check first, which sends it back to mode 0 one character at a time until pos
            // reaches length, so each character is transformed exactly once.
            int mode = length == 1 ? 0 : 1;
            while (true) {
                if (mode == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The XOR key cycles through five values by position, so characters 0, 5
                        // and 10 share one key.
                        switch (pos % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 111;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 111;
                                break;
                            default:
                                key = 124;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        at = length;
                    }
                    mode = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (currentStep) {
                        case 0:
                            result[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            result[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            result[index] = value;
                            break decode;
                        default:
                            result[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
        strings = result;
    }

    private final Environment environment;
    private final DeviceCache sessionStore;

    /**
     * Read and written only under the lock; it stays INITIAL until the first resume, then moves
     * among FOREGROUND, PAUSING and BACKGROUND.
     */
    private LifecycleState state;
    /**
     * Built in the constructor from a PauseTimerTask for this tracker;
     * scheduleBackgroundTransition either fires it at once or after a delay of 600.
     */
    private Subscription timer;
    /**
     * Copy-on-write, so a dispatch loop iterates a snapshot and is unaffected by addListener calls
     * made during it; each entry wraps a listener together with the session store.
     */
    List<GuardedLifecycleListener> listeners;
    final List<ActivityEventCallbacks> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Weak-keyed sets, so an activity that is garbage-collected drops out without an explicit
     * removal.
     */
    Set<Activity> resumedActivities;
    private Set<Activity> startedActivities;
    /**
     * The last broadcast visibility and the activity it went out with; notifyListener replays
     * these, and the weak reference keeps the tracker from holding the activity alive.
     */
    private Visibility visibility;
    private WeakReference<Activity> currentActivity;

    public ActivityStateTracker(LifecycleSource supplier, Environment environment, DeviceCache sessionStore) {
        int flag = suppressFlag;
        this.listeners = new CopyOnWriteArrayList<>();
        this.resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        this.visibility = Visibility.NONE;
        this.currentActivity = new WeakReference<>(null);
        this.sessionStore = sessionStore;
        this.environment = environment;
        // The timer exists before the state is set and before the callbacks are registered below,
        // so every field is assigned by the time any lifecycle callback can reach this tracker.
        this.timer = environment.getTimerFactory().schedule(new PauseTimerTask(this));

        this.state = LifecycleState.INITIAL;

        // With a null supplier, nothing is registered, and the tracker moves only through direct
        // calls on its methods.
        if (supplier != null) {
            supplier.register(new TrackerLifecycleCallbacks(this));
        }
        if (flag != 0) {
            Task.count++;
        }
    }

    @Override
    public void addListener(ActivityLifecycleListener listener) {
        // Refresh the listener with our current state and then add
        // to the list of listeners which get automatic notifications.
        notifyListener(listener);
        // The replay above goes to the raw listener, while later broadcasts go through the guarded
        // wrapper stored here.
        listeners.add(new GuardedLifecycleListener(sessionStore, listener));
    }

    @Override
    public void addListener(ActivityEventCallbacks callbacks) {
        this.callbacks.add(callbacks);
    }

    /**
     * Replays nothing until a resume has stored an activity that is still reachable. With
     * suppressFlag at zero, exactly one callback fires: onFirstResume for FIRST_FOREGROUND,
     * onBackground for BACKGROUND, onResume for FOREGROUND, and none for NONE.
     */
    private void notifyListener(ActivityLifecycleListener listener) {
        int flag = suppressFlag;
        Activity activity = currentActivity.get();
        if (activity == null) {
            return;
        }

        switch (visibility) {
        case FIRST_FOREGROUND:
            listener.onFirstResume(activity);
            if (flag == 0) {
                return;
            }
            // fall through
        case BACKGROUND:
            listener.onBackground();
            if (flag == 0) {
                return;
            }
            // fall through
        case FOREGROUND:
            listener.onResume(activity);
            break;
        default:
            break;
        }
    }

    /**
     * Only a tracker still in PAUSING moves to BACKGROUND, so a resume that arrives during the
     * delay sets FOREGROUND and turns this call into a no-op. The state changes under the lock,
     * but the listener loop runs after the lock is released.
     */
    final void onPauseTimeout() {
        int flag = suppressFlag;
        final boolean movedToBackground;

        synchronized (this) {
            if (state == LifecycleState.PAUSING) {
                this.state = LifecycleState.BACKGROUND;
                movedToBackground = flag == 0;
            } else {
                movedToBackground = false;
            }
        }

        if (movedToBackground) {
            this.visibility = Visibility.BACKGROUND;
            for (ActivityLifecycleListener listener : listeners) {
                listener.onBackground();
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * A request made while already PAUSING or BACKGROUND is logged and ignored, so one pause does
     * not arm the timer a second time. With immediate set, the timer fires now; otherwise it waits
     * 600, giving a quick resume the chance to cancel the background move.
     */
    synchronized void scheduleBackgroundTransition(boolean immediate) {
        if (state == LifecycleState.PAUSING || state == LifecycleState.BACKGROUND) {
            ApptimizeLogger.warningTagged(tag, strings[2]);
            return;
        }
        this.state = LifecycleState.PAUSING;
        if (immediate) {
            timer.fireNow();
            if (suppressFlag == 0) {
                return;
            }
        }
        timer.fireAfter(600L);
    }

    private void onActivityResumed(Activity activity) {
        int flag = suppressFlag;
        boolean needsCallback = false;
        boolean firstForeground = false;

        // With suppressFlag at zero, the cases work as follows: FOREGROUND only logs; PAUSING
        // returns to FOREGROUND silently, so the pending timeout finds nothing to do; INITIAL
        // reports a first resume; and BACKGROUND reports an ordinary resume.
        synchronized (this) {
            switch (state) {
            case FOREGROUND:
                ApptimizeLogger.warningQuiet(tag, strings[3]);
                if (flag == 0) {
                    break;
                }
                // fall through
            case PAUSING:
                this.state = LifecycleState.FOREGROUND;
                if (flag == 0) {
                    break;
                }
                // fall through
            case INITIAL:
                this.state = LifecycleState.FOREGROUND;
                needsCallback = true;
                firstForeground = true;
                if (flag == 0) {
                    break;
                }
                // fall through
            case BACKGROUND:
                this.state = LifecycleState.FOREGROUND;
                needsCallback = true;
                break;
            default:
                break;
            }
        }

        if (needsCallback) {
            // Visibility and the current activity are updated before dispatch, so a listener added
            // during the loop below has this resume replayed to it by notifyListener.
            this.visibility = firstForeground ? Visibility.FIRST_FOREGROUND : Visibility.FOREGROUND;
            this.currentActivity = new WeakReference<>(activity);
            for (ActivityLifecycleListener listener : listeners) {
                // With suppressFlag at zero, a first resume gives each listener onFirstResume
                // only, and onResume is kept for returns from the background.
                if (firstForeground) {
                    listener.onFirstResume(activity);
                    if (flag == 0) {
                        continue;
                    }
                }
                listener.onResume(activity);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    final synchronized void markActivityStarted(Activity activity) {
        startedActivities.add(activity);
    }

    final synchronized void markActivityStopped(Activity activity) {
        startedActivities.remove(activity);
    }

    /**
     * Scans the current thread's stack for a frame whose class and method names equal strings[1]
     * and strings[0]; with suppressFlag non-zero, only the first element is checked.
     */
    final boolean hasMatchingCallerFrame() {
        int flag = suppressFlag;
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackElem : trace) {
            if (stackElem.getClassName().equals(strings[1])
                            && stackElem.getMethodName().equals(strings[0])) {
                return true;
            }
            if (flag != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Only the resume that takes the set from empty to non-empty is forwarded. For example,
     * resuming A on an empty set broadcasts, and then resuming B while A is still held broadcasts
     * nothing.
     */
    void trackActivity(Activity activity) {
        boolean didTransitionToEmpty;

        synchronized (this) {
            didTransitionToEmpty = this.resumedActivities.isEmpty();
            this.resumedActivities.add(activity);
        }
        if (didTransitionToEmpty) {
            onActivityResumed(activity);
        }
    }

    /**
     * When non-zero, listener dispatch stops after the first listener and several
     * transitions take alternate paths.
     */
    public static int suppressFlag;

}
