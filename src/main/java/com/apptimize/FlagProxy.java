/*
 * Forwards a named call by reflection to a target object only when its checksum differs from the
 * last one recorded, so repeated deliveries of the same state are dropped. invoke and
 * reportChecksum share the recorded checksum under the instance lock, while the reflective call
 * runs outside it. reportChecksum posts VALUE_MISMATCH through the environment's event router when
 * a reported checksum differs from the recorded one.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands flag changes on. A call names a method registered with the {@link ProxyFactory}; it is
 * invoked on the target with the arguments when their checksum differs from the one handed on
 * last. A report posts {@link EventType#VALUE_MISMATCH} when the checksum reported differs from it.
 */
class FlagProxy {
    static final String TAG = FlagProxy.class.getSimpleName();

    private final Object target;
    private final Map<String, Method> methods;
    private final Environment environment;
    private Long handedOn;

    FlagProxy(Object target, Map<String, Method> methods, Environment environment) {
        this.target = target;
        // The map is copied, so later changes to the caller's map do not change which methods can
        // be called.
        this.methods = new HashMap<String, Method>(methods);
        this.environment = environment;
    }

    void invoke(String name, long checksum, Object... args) {
        Method method;
        synchronized (this) {
            if (handedOn != null && handedOn == checksum) {
                return;
            }
            // The checksum is recorded before the method lookup. So a call naming an unregistered
            // method still blocks later calls that carry the same checksum.
            handedOn = checksum;
            method = methods.get(name);
        }
        if (method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (IllegalAccessException e) {
            // Failures are logged, not rethrown; for an exception thrown by the method itself, its
            // cause is logged instead of the reflection wrapper.
            ApptimizeLogger.error(TAG, name, e);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.error(TAG, name, e.getCause());
        }
    }

    void reportChecksum(long checksum) {
        Long last;
        synchronized (this) {
            last = handedOn;
        }
        // A null value means invoke has never run, which also counts as a mismatch.
        if (last == null || last != checksum) {
            environment.getEventRouter().post(EventType.VALUE_MISMATCH, checksum);
        }
    }
}
