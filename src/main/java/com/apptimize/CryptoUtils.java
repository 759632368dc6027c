/*
 * Gathers byte and string helpers: reading streams fully, gzip round trips, formatting bytes as
 * text, public-key encryption of strings in fixed-size chunks, an order-independent digest over up
 * to four string lists, and structural checksums of nested collections and maps. Charset,
 * algorithm, format and log message names are read from the static strings table, which decode
 * fills when the class is loaded. checksumOf and checksumOfMap call each other to walk nested
 * data, and both feed longs through updateChecksumWithLong. Failures either go up unchecked
 * through sneakyThrow or are logged and turned into an empty string.
 */
package com.apptimize;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CryptoUtils {

    // Encoded string table, decoded when the class is loaded
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Used as the log tag for every error logged here.
     */
    private static final String className = CryptoUtils.class.getSimpleName();

    // X.509-encoded public key used by encryptWithPublicKey
    public static final byte[] publicKey = {
    };

    /**
     * XORs each character with one of five keys, picked by its position mod 5, so position 6 uses
     * the same key as position 1; XOR undoes itself, so the same loop maps text both ways, and the
     * result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Copies the stream into memory in 4096-byte reads until read returns -1; any exception,
     * checked or not, reaches the caller unchecked through sneakyThrow.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    bufferStream.write(buffer, 0, bytesRead);
                }
                inputStream.close();
                return bufferStream.toByteArray();
            } finally {
                inputStream.close();
                bufferStream.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The gzip stream is closed before toByteArray because closing writes the gzip trailer;
     * reading the buffer any earlier would give a cut-off stream.
     */
    public static byte[] gzipCompress(String string) {
        try {
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            byte[] stringAsBytes = string.getBytes(strings[8]);
            GZIPOutputStream gzipStream = new GZIPOutputStream(bufferStream);
            try {
                gzipStream.write(stringAsBytes);
            } finally {
                gzipStream.close();
                bufferStream.close();
            }
            return bufferStream.toByteArray();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The GZIPInputStream constructor reads the header at once and throws IOException on bad data;
     * errors later in reading come out unchecked from readAllBytes.
     */
    public static String gzipDecompressToString(byte[] data) throws IOException {
        GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(data));
        byte[] decompressedData = readAllBytes(gzipStream);
        return new String(decompressedData, strings[0]);
    }

    /**
     * Each byte is formatted with the pattern in strings[1], and the pieces are joined in order.
     */
    public static String bytesToString(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(strings[1], b));
        }
        return sb.toString();
    }

    /**
     * Builds the key from the publicKey bytes on every call, encrypts the string's bytes chunk by
     * chunk and Base64-encodes the result with NO_WRAP, giving one line; on a security or charset
     * error it logs and returns an empty string.
     */
    public static String encryptWithPublicKey(String inputString) {

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(strings[7]);
            PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));

            Cipher cipher = Cipher.getInstance(strings[3]);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cryptInBlocks(inputString.getBytes(strings[4]), Cipher.ENCRYPT_MODE, cipher), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            ApptimizeLogger.errorTagged(className, strings[6], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            ApptimizeLogger.errorTagged(className, strings[5], e);
            return "";
        }
    }

    // Runs the cipher over the data in fixed-size chunks and concatenates the results
    private static byte[] cryptInBlocks(final byte[] data, final int mode, final Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {

        final byte[] EMPTY_ARRAY = {};
        byte[] result = EMPTY_ARRAY;
        // Encrypt mode cuts the input into 100-byte chunks; any other mode uses 128.
        final int blockSize = mode == Cipher.ENCRYPT_MODE ? 100 : 128;

        byte[] currentBuffer = new byte[blockSize];
        for (int i = 0; i < data.length; i++) {
            // A chunk is flushed only when i reaches a multiple of blockSize after the start. For
            // 250 bytes in encrypt mode, i=100 and i=200 each flush 100 bytes, the last buffer
            // gets 250-200=50 bytes, and three cipher outputs are joined.
            if (i > 0 && (i % blockSize == 0)) {
                // flush current buffer
                result = concatArrays(result, cipher.doFinal(currentBuffer));

                // create new buffer
                int newSize = blockSize;
                if (i + blockSize > data.length) {
                    newSize = data.length - i;
                }
                currentBuffer = new byte[newSize];
            }
            // i % blockSize is the right slot because each buffer begins at a multiple of
            // blockSize.
            currentBuffer[i % blockSize] = data[i];
        }

        // Runs even for empty input, in which case the untouched zero-filled first buffer is
        // passed to the cipher.
        result = concatArrays(result, cipher.doFinal(currentBuffer));
        return result;
    }

    /**
     * Each call copies the whole result so far, so the copying grows with the square of the chunk
     * count.
     */
    private static byte[] concatArrays(byte[] array1, byte[] array2) {
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public static String hashSortedStrings(List<String> list1, List<String> list2,
                                            List<String> list3, List<String> list4){

        try {
            // The TreeSet sorts and removes duplicates, so the hash does not depend on which list
            // a string came from, its order or how often it appears; a null list is skipped.
            SortedSet<String> sorted = new TreeSet<String>();
            if (list1 != null){ sorted.addAll(list1); }
            if (list2 != null){ sorted.addAll(list2); }
            if (list3 != null){ sorted.addAll(list3); }
            if (list4 != null){ sorted.addAll(list4); }

            MessageDigest digest = MessageDigest.getInstance(strings[13]);
            for (String item : sorted) {
                // Two zero bytes before each item keep entries apart, so ["ab","c"] and ["a","bc"]
                // hash differently.
                digest.update((byte)0);
                digest.update((byte)0);
                digest.update(item.getBytes(strings[12]));
            }

            return bytesToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            ApptimizeLogger.error(className, strings[11], e);
        } catch (UnsupportedEncodingException e) {
            ApptimizeLogger.error(className, strings[10], e);
        }

        return "";
    }

    // ensure 2.0 and 2 are considered same when checksumming
    private static Object normalizeNumber(Object input) {
        // 2.0 equals (long)2.0, so it becomes Long 2 and prints "2" like Integer 2; 2.5 and NaN
        // fail the test and stay as they are.
        if (input instanceof Double && ((double)input) == ((long)(double)input)) {
            return (long)(double) input;
        } else if (input instanceof Float && ((float)input) == ((long)(float)input)) {
            return (long)(float) input;
        }
        return input;
    }

    public static long checksumOf(Object object) {
        Adler32 check = new Adler32();

        // Item checksums are XORed, so order does not matter and a pair of equal items cancels
        // out; the XOR is then passed through a fresh Adler32.
        if (object instanceof Collection<?>) {
            long result = 0;
            for (Object item : (Collection<?>) object) {
                result ^= checksumOf(item);
            }
            updateChecksumWithLong(check, result);
            return check.getValue();
        }

        if (object instanceof Map<?, ?>) {
            updateChecksumWithLong(check, checksumOfMap((Map<?, ?>) object));
            return check.getValue();
        }

        // null is hashed as the bytes of strings[2]; other values are hashed by their toString
        // text in the default charset, so Integer 5 and String "5" match.
        if (object == null) {
            check.update(strings[2].getBytes());
        } else {
            check.update(normalizeNumber(object).toString().getBytes());
        }

        return check.getValue();
    }

    public static long checksumOfMap(Map<?, ?> map) {
        long result = 0;

        Adler32 keyValueSum = new Adler32();

        // Within an entry, the key is fed before the value, so swapping them changes the sum;
        // entries are combined by XOR, so map iteration order does not matter, and an empty map
        // gives 0.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            updateChecksumWithLong(keyValueSum, checksumOf(entry.getKey()));
            updateChecksumWithLong(keyValueSum, checksumOf(entry.getValue()));

            result ^= keyValueSum.getValue();
            // The reset keeps one entry's bytes out of the next entry's sum.
            keyValueSum.reset();
        }

        return result;
    }

    public static void updateChecksumWithLong(Checksum check, long value) {
        // ByteBuffer writes the long as 8 big-endian bytes.
        byte[] valueBytes = ByteBuffer.allocate(Long.BYTES).putLong(value).array();
        check.update(valueBytes, 0, valueBytes.length);
    }

    public static void checkSerializable(Object object) {
        // Only runs with debug checks on. Serialization goes into a buffer that is thrown away,
        // and a NotSerializableException, which is an IOException, is logged rather than thrown.
        if (Config.debugChecksEnabled) {
            try {
                new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(object);
            } catch (IOException e) {
                ApptimizeLogger.error(className, strings[9], e);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast checks nothing, so the original exception is thrown
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(t), and
        // the method never returns.
        throw (T) thrown;
    }

}
