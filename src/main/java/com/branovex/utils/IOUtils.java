/*
 * Reads whole streams into a String or byte array, copies byte or character streams, and closes
 * resources while swallowing errors. The read and copy methods close the streams they are given,
 * so callers must not reuse them; FileHelper.copyFile relies on this. Each loop uses a
 * 4096-element buffer and writes before it reads, so the first pass writes zero elements and the
 * final -1 is never written.
 */
package com.branovex.utils;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Helper class for IO methods
 */
public class IOUtils {

    /**
     * Read the complete input stream as UTF-8 text.
     *
     * @param content to read
     * @return the string read
     * @throws IOException if reading fails
     */
    public static String toString(InputStream content) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();

        // Closing this reader at the end also closes content.
        final BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
        final char[] buffer = new char[4096];
        int count = 0;
        while (count != -1) {
            stringBuilder.append(buffer, 0, count);
            count = reader.read(buffer);
        }
        reader.close();

        return stringBuilder.toString();
    }

    /**
     * Read the complete input stream into a byte array.
     *
     * @param content to read
     * @return byte array or null if the current thread was interrupted while reading
     * @throws IOException if reading fails
     */
    public static byte[] toByteArray(InputStream content) throws IOException {
        final BufferedInputStream reader = new BufferedInputStream(content);

        final ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        final byte[] buffer = new byte[4096];
        int count = 0;
        try {
            while (count != -1) {
                out.write(buffer, 0, count);
                // Checked between reads. Thread.interrupted() also clears the interrupt flag, so a
                // caller seeing null must restore the flag if it needs it. The finally still
                // closes both streams on this early return.
                if (Thread.interrupted()) {
                    return null;
                }
                count = reader.read(buffer);
            }
        } finally {
            reader.close();
            out.close();
        }
        return out.toByteArray();
    }

    /**
     * Treats null as nothing to close, and catches every Exception from close, runtime ones
     * included.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception ignore) {
            // Ignore.
        }
    }

    /**
     * Same behaviour for an ExoPlayer DataSource, which has its own close method.
     */
    public static void closeQuietly(@Nullable DataSource closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Exception ignore) {
            // Ignore.
        }
    }


    /**
     * Bytes are decoded as UTF-8, which every Java platform must support, so the catch is not
     * expected to run.
     */
    public static void copy(InputStream input, Writer output) throws IOException {
        try {
            copy(new InputStreamReader(input, "UTF-8"), output);
        } catch (UnsupportedEncodingException ex) {
            // Ignore we know that UTF-8 is a valid encoding
        }
    }

    /**
     * The writer is closed first in finally, even when reading fails, and closing it also flushes
     * it.
     */
    public static void copy(Reader reader, Writer writer) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(reader);
            final char[] buffer = new char[4096];
            int count = 0;
            while (count != -1) {
                writer.write(buffer, 0, count);
                count = bufferedReader.read(buffer);
            }
        } finally {
            writer.close();
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    /**
     * Closing bufferedOutput flushes its remaining buffered bytes into out before closing out.
     * Without that close, the tail of the data would never be written.
     */
    public static void copy(InputStream input, OutputStream out) throws IOException {
        BufferedInputStream bufferedInput = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            bufferedInput = new BufferedInputStream(input);
            bufferedOutput = new BufferedOutputStream(out);
            final byte[] buffer = new byte[4096];
            int count = 0;
            while (count != -1) {
                bufferedOutput.write(buffer, 0, count);
                count = bufferedInput.read(buffer);
            }
        } finally {
            if (bufferedInput != null) {
                bufferedInput.close();
            }
            if (bufferedOutput != null) {
                bufferedOutput.close();
            }
        }
    }

}
