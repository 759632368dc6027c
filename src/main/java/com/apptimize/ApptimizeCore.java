/*
 * Maps each hooked method to its hooks and numbers the hooked methods in the order they were first
 * hooked. addHook fills both; invokeHooked finds a method by its number, calls it by reflection,
 * and then dispatchHooks runs every hook of that method on the target. A counter for each thread
 * tracks how deep that thread is in hook dispatch, and a separate flag lets only one reflective
 * lookup run at a time.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The method hooks of the editor: the hooks put on setters, the calls of hooked methods that go
 * through it (numbered call sites and proxied calls), and whether a hooked call is under way; and
 * whether a reflective lookup of the app's state (AppUtils.getActivity) is under way.
 */
final class ApptimizeCore {
    private static final Map<Method, List<MethodHook>> hooks = new ConcurrentHashMap<Method, List<MethodHook>>();
    private static final List<Method> numbered = new CopyOnWriteArrayList<Method>();
    private static final AtomicBoolean lookingUp = new AtomicBoolean();
    /**
     * Each thread has its own int, held in an array so it can be changed in place.
     */
    private static final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[1];
        }
    };

    private ApptimizeCore() {
    }

    /** Puts a hook on the method; returns the number its call sites use. */
    static synchronized long addHook(Method method, MethodHook hook) {
        // Being synchronized makes the check, the put and the numbering one step, so two threads
        // hooking the same method get the same number.
        List<MethodHook> list = hooks.get(method);
        if (list == null) {
            list = new CopyOnWriteArrayList<MethodHook>();
            hooks.put(method, list);
            numbered.add(method);
        }
        list.add(hook);
        // Example: hooking m1, then m2, then m1 again returns 0, 1 and 0; numbers never shift,
        // because methods are never removed from the list.
        return numbered.indexOf(method);
    }

    /** Whether setters carry hooks, so the editor can follow the app's own changes. */
    static boolean isEnabled() {
        return !hooks.isEmpty();
    }

    /** Whether a reflective lookup may start (none is under way); when so, this one is under way. */
    static boolean isHookReady() {
        // The check and the claim happen in one atomic step: of two callers at once only one gets
        // true, and later callers get false until shutdownHooks clears the flag.
        return lookingUp.compareAndSet(false, true);
    }

    /** Whether this thread is inside a hooked call. */
    static boolean hasPending() {
        return depth.get()[0] > 0;
    }

    /** Ends the reflective lookup that {@link #isHookReady} let start; the hooks stay. */
    static void shutdownHooks() {
        lookingUp.set(false);
    }

    /** Tells the method's hooks that it ran on the target; gives back the call's result. */
    static Object dispatchHooks(Object target, Method method, Object result, Object[] args) {
        final List<MethodHook> list = hooks.get(method);
        if (list == null) {
            return result;
        }
        // The depth goes up before the hooks run and down in finally, so a hook that throws still
        // leaves the count right.
        depth.get()[0]++;
        try {
            for (MethodHook hook : list) {
                hook.onCall(target);
            }
        } finally {
            depth.get()[0]--;
        }
        return result;
    }

    /** Runs the hooked method of the given number on the target with the arguments it takes, then its hooks. */
    static Object invokeHooked(Object target, ValueWrapper number, Object a1, Object a2, Object a3, Object a4,
                               Object a5, Object a6, Object a7, Object a8) {
        final Method method = numbered.get(((Number) number.value).intValue());
        // The eight slots are cut to the method's parameter count; example: a setter with one
        // argument keeps only a1.
        final Object[] args = Arrays.copyOf(new Object[]{a1, a2, a3, a4, a5, a6, a7, a8},
                method.getParameterTypes().length);
        final Object result;
        try {
            method.setAccessible(true);
            result = method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(method.toString(), e);
        } catch (InvocationTargetException e) {
            // The target's own exception is thrown again unwrapped; the unchecked cast in rethrow
            // lets a checked cause through without declaring it.
            throw ApptimizeCore.<RuntimeException>rethrow(e.getCause());
        }
        return dispatchHooks(target, method, result, args);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
