/*
 * Tests small helpers, each with inputs built inside the test and only return values checked, so
 * the tests share no state. They cover CryptoUtils' gzip and checksum helpers, a fixed-size
 * CircularBuffer, the ConsList linked list, an LruMap bounded by entry count, ValueComparator's
 * number-aware deep equality, and MethodKey's equals and hashCode.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CryptoUtils, CircularBuffer, ConsList, LruMap, ValueComparator, MethodKey. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void gzipWithBlankCharsetNames() throws Exception {
        // The charset names are blank hidden strings: compressing and decoding to a String throw.
        assertThrows(UnsupportedEncodingException.class, () -> CryptoUtils.gzipCompress("hello"));
        // Builds gzip bytes with the JDK, so decompression can be tested apart from gzipCompress;
        // closing the stream in try-with-resources writes the gzip trailer before toByteArray
        // runs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        assertThrows(UnsupportedEncodingException.class, () -> CryptoUtils.gzipDecompressToString(out.toByteArray()));
        // readAllBytes reads the JDK gzip stream to its end and returns the original five bytes.
        assertArrayEquals("the gzip stream itself round-trips", "hello".getBytes(StandardCharsets.UTF_8),
                CryptoUtils.readAllBytes(new GZIPInputStream(new ByteArrayInputStream(out.toByteArray()))));
    }

    @Test
    public void checksumsHashAndEncryption() {
        // checksumOf goes by numeric value, so Integer 2 and Double 2.0 give one checksum while
        // 2.5 gives another.
        assertEquals(CryptoUtils.checksumOf(2), CryptoUtils.checksumOf(2.0));
        assertNotEquals(CryptoUtils.checksumOf(2), CryptoUtils.checksumOf(2.5));
        Map<String, Object> a = new HashMap<>();
        a.put("n", 2);
        a.put("s", Arrays.asList("x", null));
        // b copies a and differs only by 2.0 for 2, so the map checksums match; the null inside
        // the list causes no error.
        Map<String, Object> b = new HashMap<>(a);
        b.put("n", 2.0);
        assertEquals(CryptoUtils.checksumOfMap(a), CryptoUtils.checksumOfMap(b));
        // Replacing the list's null with "y" must change the checksum.
        b.put("s", Arrays.asList("x", "y"));
        assertNotEquals(CryptoUtils.checksumOf(a), CryptoUtils.checksumOf(b));
        // Digest and key algorithm names are blank hidden strings and the public key is empty: both give "".
        assertEquals("", CryptoUtils.hashSortedStrings(Arrays.asList("b", "a"), null, null, null));
        assertEquals("", CryptoUtils.encryptWithPublicKey("secret"));
    }

    @Test
    public void circularBufferWrapsAround() {
        // Capacity 3: the fourth and fifth adds overwrite 1 and 2, the oldest, so the buffer keeps
        // the last three in the order they came.
        CircularBuffer<Integer> buffer = new CircularBuffer<>(3);
        buffer.add(1);
        buffer.add(2);
        assertEquals(Arrays.asList(1, 2), buffer.toList());
        buffer.add(3);
        assertEquals(Arrays.asList(1, 2, 3), buffer.toList());
        buffer.add(4);
        buffer.add(5);
        // drain returns the contents oldest first and leaves the buffer empty, as the next line
        // checks.
        assertEquals(Arrays.asList(3, 4, 5), buffer.drain());
        assertEquals(Collections.emptyList(), buffer.toList());
    }

    @Test
    public void consListLruAndEquality() {
        // fromList links the nodes in list order and ends with a null next; an empty list gives
        // null, not an empty node.
        ConsList<String> list = ConsList.fromList(Arrays.asList("a", "b"));
        assertEquals("a", list.getValue());
        assertEquals("b", list.getNext().getValue());
        assertNull(list.getNext().getNext());
        assertNull(ConsList.fromList(Collections.emptyList()));

        // With room for two entries, putting c evicts a, the least recently used, leaving b then c
        // in key order.
        LruMap<String, Integer> cache = new LruMap<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(cache.keySet().toArray()));

        Map<String, Object> m1 = new HashMap<>();
        // deepEquals compares numbers by value across Integer, Double and Long, element by
        // element, so [1, 2.0] equals [1.0, 2L]; 2.001 is not 2, and lists of different length
        // differ.
        m1.put("k", Arrays.asList(1, 2.0));
        Map<String, Object> m2 = new HashMap<>();
        m2.put("k", Arrays.asList(1.0, 2L));
        assertTrue(ValueComparator.deepEquals(m1, m2));
        m2.put("k", Arrays.asList(1.0, 2.001));
        assertFalse(ValueComparator.deepEquals(m1, m2));
        assertFalse(ValueComparator.deepEquals(Arrays.asList(1), Arrays.asList(1, 2)));
        // mapsEqual counts 3.00001 as equal to 3, so its number comparison allows at least that
        // small a difference.
        m2.put("k", 3);
        m1.put("k", 3.00001);
        assertTrue(ValueComparator.mapsEqual(m1, m2));

        // Equal arguments give equal keys and equal hash codes; changing only the last number or
        // only the return type makes the keys unequal.
        MethodKey key = new MethodKey("set", String.class, void.class, 1);
        assertEquals(key, new MethodKey("set", String.class, void.class, 1));
        assertEquals(key.hashCode(), new MethodKey("set", String.class, void.class, 1).hashCode());
        assertNotEquals(key, new MethodKey("set", String.class, void.class, 2));
        assertNotEquals(key, new MethodKey("set", String.class, int.class, 1));
    }
}
