/*
 * Pairs a target object with a fixed table of methods keyed by name, and calls entries on that
 * target through reflection, logging reflective failures instead of throwing them. The timed-task
 * operations do nothing, and the checksum is always zero.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link TimedTask} holding methods by name which can be invoked
 * reflectively on a target object.
 */
class ReflectiveDispatcher implements TimedTask {
    private Object target;
    /**
     * Copied into a new HashMap and wrapped as unmodifiable, so later changes to the caller's map
     * have no effect here.
     */
    private Map<String, Method> methodsByName;
    /**
     * Two log messages: index 0 for access failures, and index 1 for exceptions thrown from inside
     * the invoked method.
     */
    private static final String[] strings;

    static {
        // Fills slot 0 on the first pass, where step is -1, and slot 1 on the second, where step 0
        // ends the loop; each character is XORed with a key chosen by its position modulo 5.
        String[] result = new String[2];
        int index = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int mode = length == 1 ? 0 : 1;
            while (true) {
                if (mode == 0) {
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 45;
                                break;
                            case 1:
                                key = 5;
                                break;
                            case 2:
                                key = 125;
                                break;
                            case 3:
                                key = 54;
                                break;
                            default:
                                key = 50;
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

    public ReflectiveDispatcher(Object target, Map<String, Method> methodsByName) {
        this.target = target;
        this.methodsByName = Collections.unmodifiableMap(new HashMap<>(methodsByName));
    }

    @Override
    public long getChecksum() {
        return 0L;
    }

    @Override
    public void refreshNow() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void report() {
    }

    /**
     * Looks up the method by name and calls it on target with args as its parameters. An exception
     * thrown inside the called method arrives wrapped in InvocationTargetException and is logged,
     * not rethrown, and only the two reflective checked exceptions are caught here.
     */
    private void invokeMethod(String callback, Object args[]) {
        try {
            methodsByName.get(callback).invoke(target, args);
        } catch (IllegalAccessException e) {
            ApptimizeLogger.error(LogTags.TAG, strings[0], e);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.error(LogTags.TAG, strings[1], e);
        }
    }
}
