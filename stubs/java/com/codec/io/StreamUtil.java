// Stands in for the maker's library class StreamUtil (imported as com.codec.io / com.codec.util / com.common.codec / com.common.stream / com.crypto.util; not available); written from its callers.
package com.codec.io;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text on the wire and in storage. Mode "1": streams carry gzip of the UTF-8 text, strings are
 * Base64 (NO_WRAP) of gzip(UTF-8). Mode "0" (or any other): streams carry plain UTF-8, strings are
 * left as they are.
 */
public class StreamUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String COMPRESSED = "1";

    private StreamUtil() {
    }

    /**
     * Reads the whole stream as text; mode "1" gunzips it first. The stream is not closed.
     *
     * @return the text, or null if the stream could not be read
     */
    public static String read(InputStream in, String mode) {
        try {
            InputStream source = COMPRESSED.equals(mode) ? new GZIPInputStream(in) : in;
            return new String(readAll(source), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the text as UTF-8; mode "1" gzips it. The stream is flushed, not closed. */
    public static void write(OutputStream out, String text, String mode) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        if (COMPRESSED.equals(mode)) {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(bytes);
            gzip.finish();
        } else {
            out.write(bytes);
        }
        out.flush();
    }

    public static String encode(String text, String mode) {
        if (!COMPRESSED.equals(mode)) {
            return text;
        }
        return Base64.encodeToString(gzip(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /** @throws IllegalArgumentException if the text is not Base64 of gzip data */
    public static String decode(String text, String mode) {
        if (!COMPRESSED.equals(mode)) {
            return text;
        }
        byte[] data = Base64.decode(text, Base64.NO_WRAP);
        try {
            return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(data))), UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("not encoded text", e);
        }
    }

    /** Same encoding as {@link #encode(String, String)}. */
    public static String encrypt(String text, String mode) {
        return encode(text, mode);
    }

    /** Reverses {@link #encrypt(String, String)}. */
    public static String decrypt(String text, String mode) {
        return decode(text, mode);
    }

    private static byte[] gzip(byte[] bytes) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(buffer);
            gzip.write(bytes);
            gzip.close();
        } catch (IOException e) {
            // a ByteArrayOutputStream does not fail
            throw new IllegalStateException(e);
        }
        return buffer.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        return buffer.toByteArray();
    }
}
