/*
 * Parses a status line into a three-digit code and an optional message, and formats it back as the
 * code followed by the message. parse chooses the code's start offset from one of two accepted
 * prefixes, checks the length and the digits, and requires a space before any message. Each
 * failure is a ProtocolException whose text joins a stored message with the whole input, and a
 * catch-all passes it on unchecked through rethrow, so parse declares no throws clause.
 */
package com.apptimize;

import java.net.ProtocolException;

/**
 * A status line made of a prefix, a three digit status code and an optional message.
 */
public final class StatusLine {
    /**
     * Indexes 4 and 3 hold the two accepted line prefixes, and the other indexes hold the leading
     * texts of the ProtocolException messages.
     */
    private static final String[] strings;

    static {
        // Fills indexes 0 through 6 in order while step runs from -1 to 5, and the pass with step
        // 5 leaves the loop; each character is XORed with a key chosen by its position modulo 5.
        String[] result = new String[7];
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
                                key = 112;
                                break;
                            case 1:
                                key = 101;
                                break;
                            case 2:
                                key = 63;
                                break;
                            case 3:
                                key = 67;
                                break;
                            default:
                                key = 35;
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
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            result[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            result[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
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

    public StatusLine(int code, String message) {
        // The constructor does no validation, so a null message is stored as given and toString
        // then omits it.
        this.statusCode = code;
        this.reason = message;
    }

    /**
     * Attempt to parse the supplied string as a status line.
     * Returns {@code null} for {@code null} input.
     *
     * @throws ProtocolException if {@code statusLine} cannot be parsed.
     */
    public static StatusLine parse(String statusLine) {
        try {
            int flag = ProtocolFlags.value;
            if (statusLine == null) {
                return null;
            }

            int codeStart;
            // The strings[4] prefix requires a space at offset 8 and places the code at offset 9,
            // while the strings[3] prefix places it at offset 4.
            if (statusLine.startsWith(strings[4])) {
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException(strings[2] + statusLine);
                }
                codeStart = 9;
            } else if (statusLine.startsWith(strings[3])) {
                codeStart = 4;
            } else {
                throw new ProtocolException(strings[6] + statusLine);
            }
            if (flag != 0) {
                throw new ProtocolException(strings[6] + statusLine);
            }

            // The status code is always 3 digits.
            if (statusLine.length() < codeStart + 3) {
                // Example: a codeStart of 4 needs a length of at least 7, and a codeStart of 9
                // needs at least 12.
                throw new ProtocolException(strings[0] + statusLine);
            }
            int code;
            try {
                // Integer.parseInt also accepts a leading plus or minus sign, so three characters
                // such as -12 give a code of -12.
                code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException(strings[1] + statusLine);
            }

            // An optional message follows the code, separated by a space.
            String message = "";
            // A line of exactly codeStart+3 characters keeps the empty message. A longer line
            // needs a space right after the code, and everything after that space becomes the
            // message. Example: with codeStart 4, a length of 8 gives an empty message, and a
            // length of 10 gives characters 8 and 9.
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(strings[5] + statusLine);
                }
                message = statusLine.substring(codeStart + 4);
            }

            return new StatusLine(code, message);
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword ends the catch block without
            // needing a return value.
            throw rethrow(thrown);
        }
    }

    /**
     * The status code.
     */
    public final int statusCode;

    /**
     * The status message; empty when the parsed line has none.
     */
    public final String reason;

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(statusCode);
        // A parsed line with no message has an empty, non-null reason, so code 200 prints as "200
        // " with a trailing space.
        if (reason != null) {
            result.append(' ').append(reason);
        }
        return result.toString();
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged whether or not it is checked.
        throw (T) thrown;
    }
}
