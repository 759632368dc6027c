/*
 * Scans the current thread's stack to verify that each frame belonging to one of an
 * AttributeDescriptor's methods also matches the expected caller Method, and logs an error
 * otherwise. Frames are matched by declaring class name and method name only. For that reason
 * hasDuplicateMethods rejects any candidate list containing overloads, and hasRepeatedLine rejects
 * a candidate seen twice at one line number, as in recursion. Each failing frame and candidate
 * pair logs on its own, so one check can log several errors.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallerChecker {

    /**
     * Holds the class's simple name, set in the static initializer's last state together with
     * messages.
     */
    private static final String TAG;

    private final static String[] messages;

    // Decodes the string table by XOR with a five-value key.
    static {
        // Two slots: the first string goes to slot 0 through the default case, and the second goes
        // to slot 1 through case 0, which then publishes the table.
        String[] decoded = new String[2];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        int nextState = -1;
        outer: while (true) {
            int state = nextState;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char ch = work[index];
                        int mask;
                        // The key by position modulo 5 is 125, 31, 35, 99, 31; for example,
                        // position 8 gives 8 % 5 = 3 and mask 99.
                        switch (pos % 5) {
                            case 0:
                                mask = 125;
                                break;
                            case 1:
                                mask = 31;
                                break;
                            case 2:
                                mask = 35;
                                break;
                            case 3:
                                mask = 99;
                                break;
                            default:
                                mask = 31;
                                break;
                        }
                        work[index] = (char) (ch ^ mask);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    String plain = new String(buffer).intern();
                    switch (state) {
                        case 0:
                            target[slot] = plain;
                            messages = decoded;
                            TAG = CallerChecker.class.getSimpleName();
                            break outer;
                        default:
                            target[slot] = plain;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            nextState = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * The outer loop covers every frame and the inner loop every candidate, so cost grows with
     * frames times candidates. Each frame that also matches the caller adds a fresh trace and
     * scan.
     */
    public static void checkCaller(
        AttributeDescriptor desc,
        Method caller) {

        List<Method> calleeCandidates = desc.getMethods();
        StackTraceElement[] currentTrace = Thread.currentThread().getStackTrace();

        for (StackTraceElement frame : currentTrace) {

            for (Method calleeCandidate : calleeCandidates) {

                if (matchesFrame(frame, calleeCandidate)) {

                    // Starts as a failure, so a candidate frame that does not also match the
                    // caller is reported.
                    boolean match = false;

                    if (matchesFrame(frame, caller)) {
                        match = true;
                        // With overloads the frame cannot be tied to one Method, so the match is
                        // cleared even though the names agree.
                        if (hasDuplicateMethods(calleeCandidates)) {
                            match = false;
                        }

                        // Takes a new trace rather than reusing currentTrace; a candidate seen at
                        // the same line twice fails the check.
                        if (hasRepeatedLine(Thread.currentThread().getStackTrace(), calleeCandidate)) {
                            match = false;
                        }
                    }

                    if (!match) {
                        // The new Exception only carries the current stack into the log. This
                        // error call is untagged, so outside developer mode ApptimizeLogger drops
                        // it.
                        ApptimizeLogger.error(TAG, messages[0] + desc.getName() + messages[1], new Exception());
                    }
                }
            }
        }
    }

    /**
     * Parameter types are ignored, so all overloads sharing a name match the same frame.
     */
    private static boolean matchesFrame(StackTraceElement element, Method method) {
        return (element.getClassName().equals(method.getDeclaringClass().getName()) &&
                element.getMethodName().equals(method.getName()));
    }

    private static boolean hasRepeatedLine(StackTraceElement [] stackTrace, Method calleeCandidate) {
        Set<Integer> seen = new HashSet<>();
        for (StackTraceElement element : stackTrace) {
            if (matchesFrame(element, calleeCandidate)) {
                if (seen.contains(element.getLineNumber())) {
                    return true;
                }
                seen.add(element.getLineNumber());
            }
        }
        return false;
    }

    /**
     * Compares every pair, and equals skips a method against itself. Two foo overloads in one
     * class return true, but the same Method listed twice does not.
     */
    private static boolean hasDuplicateMethods(List<Method> calleeCandidates) {
        for (Method c : calleeCandidates) {
            for (Method d : calleeCandidates) {
                if (!c.equals(d) && c.getDeclaringClass().equals(
                                           d.getDeclaringClass()) &&
                    c.getName().equals(d.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
