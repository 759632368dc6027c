/*
 * Checks how StatusLine.parse reads an HTTP status line: the first eight characters are a prefix,
 * a space follows, then exactly three digits become statusCode, and the text after the next space
 * becomes reason, empty when there is none.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.ProtocolException;

import org.junit.Test;

/** StatusLine.parse. Its prefixes are hidden strings (blank here), so any 8 characters pass as the prefix. */
public class StatusLineTest {
    @Test
    public void parsesCodeAndReason() {
        StatusLine line = StatusLine.parse("HTTP/1.1 404 Not Found");
        assertEquals(404, line.statusCode);
        assertEquals("Not Found", line.reason);
        assertEquals("", StatusLine.parse("HTTP/1.0 200").reason);
    }

    @Test
    public void refusesBadCodeAndMissingSpace() {
        // Each line breaks a different rule: a non-digit in the code, no space after the code,
        // something other than a space after the prefix, and a code shorter than three digits.
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1 2x0 OK"));
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1 200OK"));
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1_200 OK"));
        assertThrows(ProtocolException.class, () -> StatusLine.parse("HTTP/1.1 20"));
    }
}
