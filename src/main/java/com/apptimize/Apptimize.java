/*
 * setup stores one Initializer under the class lock and queues the start sequence on TaskRunner;
 * every other public call reaches the SDK through that stored initializer. The listener setters
 * write straight into fields of the data provider. The variable factories register an ApptimizeVar
 * before they wrap the default value, and recordEvent queues its work so the caller's thread does
 * not wait. Called before setup, these calls find no initializer and throw a NullPointerException.
 */
package com.apptimize;

import android.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

/**
 * The host app's entry to the SDK: {@link #setup(Context, String)} starts it once, and the
 * listener calls hand the app's listeners to the SDK's {@link DataProvider}.
 */
public class Apptimize {
    /** Branch flag read by the SDK's loops. */
    static int loopFlag;

    /**
     * Written only in setup, under the class lock, and read through getInitializer, which takes
     * the same lock, so every thread sees the same instance once it is set.
     */
    static Initializer initializer;

    /** Told when the device enters or leaves a test's variant. */
    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    /** Told when a test runs on this device. */
    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    /** Told when an experiment's variant runs on this device. */
    public interface OnExperimentRunListener {
        void onExperimentRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    /** Told when the metadata state changes and when the app comes back to the foreground. */
    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<?> metadataStateFlags);

        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        /** The variant is no longer in the applied config. */
        VARIANT_NOT_IN_CONFIG
    }

    private Apptimize() {
    }

    /** Starts the SDK once for the app with the given app key. */
    public static void setup(Context context, String appKey) {
        setup(context, appKey, new ApptimizeOptions());
    }

    /** Starts the SDK once for the app with the given app key and options. */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // A second setup returns without effect, even with another key or other options; the
        // values of the first call stay.
        if (initializer != null) {
            return;
        }
        // Keeps the application context rather than the one given, so an activity passed in is not
        // held for the life of the process.
        initializer = new Initializer(context.getApplicationContext(), appKey, options);
        // setup returns before the start sequence has run, so the SDK may not be ready yet when it
        // returns.
        TaskRunner.execute(LogTags.TAG, new InitSequenceTask(initializer));
    }

    static synchronized Initializer getInitializer() {
        return initializer;
    }

    /** Hands the app's listener to the SDK; like the three calls below, it is called after {@link #setup}. */
    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        // The field is replaced each time, so only the listener set last is told.
        getInitializer().dataProvider.enrollmentListener = listener;
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        getInitializer().dataProvider.testRunListener = listener;
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        getInitializer().dataProvider.experimentRunListener = listener;
    }

    public static void addMetadataStateChangedListener(MetadataStateChangedListener listener) {
        // Unlike the setters above, this adds to a collection, so several metadata listeners can
        // be told.
        getInitializer().dataProvider.metadataListeners.add(listener);
    }

    /**
     * The running tracker's registry (after {@link #setup}): the app announces its fragments and popups
     * there, on the main thread ({@code objectShown}, {@code objectHidden}, {@code elementAttached},
     * {@code elementDetached}).
     */
    public static ViewRegistry getViewRegistry() {
        return getInitializer().viewTreeTracker.viewRegistry;
    }

    /**
     * Declares a dynamic variable (after {@link #setup}) and registers it (its type name is a hidden
     * string, blank here); get() gives the applied variant's value for it, else the default. An object
     * variable is the one registered first under its name and type ({@link ApptimizeVarFetcher}).
     */
    public static ValueSupplier<Double> createDoubleVariable(String name, double defaultValue) {
        // The ApptimizeVar is made only for its constructor, which registers it in
        // VariableRegistry; the object returned is built separately from the default value.
        new ApptimizeVar<>(name, "", null, defaultValue);
        return new DoubleVariable(defaultValue, name, getInitializer().options);
    }

    public static ValueSupplier<String> createStringVariable(String name, String defaultValue) {
        new ApptimizeVar<>(name, "", null, defaultValue);
        return new StringVariable(defaultValue, name, getInitializer().options);
    }

    @SuppressWarnings("unchecked")
    public static <T> ValueSupplier<T> createObjectVariable(String name, T defaultValue) {
        // Here the registered var goes to ApptimizeVarFetcher, and the result of its get() is what
        // ObjectVariable wraps; the raw type makes the cast to T unchecked.
        return new ObjectVariable(defaultValue, new ApptimizeVarFetcher(new ApptimizeVar<>(name, "", null, defaultValue)).get(),
                getInitializer().options);
    }

    /**
     * Records the app's own event (after {@link #setup}) with its properties, empty or null when it has none:
     * on the worker, for the results server and for the event reporter of the app's processes.
     */
    public static void recordEvent(final String eventName, final Map<String, Object> properties) {
        final Initializer init = getInitializer();
        // A null map becomes an empty one, so neither receiver gets null.
        final Map<String, Object> given = properties == null ? Collections.<String, Object>emptyMap() : properties;
        // Both calls run in this one task, the controller first and then the event reporter, and
        // the UTC time is read when the task runs, not when recordEvent was called.
        TaskRunner.execute(LogTags.TAG, () -> {
            init.controller.enqueueCustomEvent(eventName, given);
            init.eventReporter.logEvent(eventName, PrefixKind.CUSTOM.getKey(), init.env.getUtcTime(), new Object[] {given});
        });
    }

    /** Reports a message the SDK cannot go on without (for example an unsupported platform). */
    static void reportMessage(String message) {
        ApptimizeLogger.errorTagged(LogTags.TAG, message);
    }

    /** The device's logging was switched on remotely: the debug log records from now on. */
    static void onLoggingEnabled() {
        DebugLogger.enable();
    }
}
