/*
 * Captures one reflected method call: its Method, receiver, arguments and result. get first logs
 * the call through DebugLogger.logValueWithStackDetailed under the tag set in the static
 * initializer. It then returns whatever ApptimizeCore.dispatchHooks gives for the same values,
 * rather than the stored result itself. Because logging comes first, the call is logged even if
 * dispatch throws.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class ProxyMethodCall extends ComputedValue {
    final Method method;
    final Object thisObj;
    /**
     * Stored without copying, so later changes the caller makes to the array are seen by get.
     */
    final Object[] args;
    final Object result;
    private static final String tag;

    // Decodes the tag by XOR with a five-value key.
    static {
        // Only one string is processed here, so the result goes straight into tag with no slot
        // table.
        char[] chars = "".toCharArray();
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
                    // The key by position modulo 5 is 53, 101, 53, 46, 50; for example, position 3
                    // uses 46.
                    switch (pos % 5) {
                        case 0:
                            mask = 53;
                            break;
                        case 1:
                            mask = 101;
                            break;
                        case 2:
                            mask = 53;
                            break;
                        case 3:
                            mask = 46;
                            break;
                        default:
                            mask = 50;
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
                // Interned so that equal text shares one instance.
                String plain = new String(buffer).intern();
                tag = plain;
                break;
            }
            phase = 0;
        }
    }

    ProxyMethodCall(Method method, Object thisObj, Object[] args, Object result) {
        this.method = method;
        this.thisObj = thisObj;
        this.args = args;
        this.result = result;
    }

    @Override
    public Object get() {
        DebugLogger.logValueWithStackDetailed(tag, method, thisObj, args);
        return ApptimizeCore.dispatchHooks(thisObj, method, result, args);
    }
}
