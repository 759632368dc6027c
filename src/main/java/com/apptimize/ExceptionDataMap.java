/*
 * Builds a string-to-object map that describes a reported exception. It keeps the reporter and the
 * exception and starts with one entry: the CryptoUtils checksum of the text that DeviceId.describe
 * produces for the exception.
 */
package com.apptimize;

import java.util.HashMap;

class ExceptionDataMap extends HashMap <String, Object>
{
    final ExceptionReporter owner;
    final Exception exception;
    private static final String errorKey = decode("");

    // Reverses the XOR masking of the stored string
    private static String decode(String encoded)
    {
        final char[] chars = encoded.toCharArray();

        // The key repeats every five characters, so positions 0 and 5 share one key.
        for (int index = 0; index < chars.length; index++)
        {
            final int key;

            switch (index % 5)
            {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 126;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return new String(chars).intern();
    }

    ExceptionDataMap(ExceptionReporter owner, Exception exception)
    {
        this.owner = owner;
        this.exception = exception;

        // The map is empty before this put, so every instance starts with exactly this one key
        // before callers add more.
        this.put(errorKey, CryptoUtils.checksumOf(DeviceId.describe(exception)));
    }
}
