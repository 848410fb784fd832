/*
 * Groups file-system helpers for sanitising names, listing and deleting trees, copying, reading
 * lines, mapping a Uri to a path, and turning an application id into a folder name and back. copy
 * walks directories itself and hands each regular file to copyFile, which streams it through
 * IOUtils.copy and releases the streams with IOUtils.closeQuietly. encodeApid and decodeApid share
 * ENCODED_APID_PREFIX: decoding skips that many leading characters and URL-decodes the rest.
 */
package com.branovex.utils;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileHelper {
    private static final String CLEAN_FILENAME_REGEXP = "[^a-zA-Z0-9-_\\.]";
    private static final String ENCODING_PLACEHOLDER_CHAR = "_";
    private static final String ENCODED_APID_PREFIX = "apid-";

    /**
     * The pattern matches any single character that is not an ASCII letter, digit, hyphen,
     * underscore or dot. Each such character is replaced on its own, so "my file?.txt" becomes
     * "my_file_.txt" and cannot be reversed. A null name throws NullPointerException.
     */
    public static String encodeFileName(String name) {
        //Replace invalid file characters with a placeholder
        return name.replaceAll(CLEAN_FILENAME_REGEXP, ENCODING_PLACEHOLDER_CHAR);
    }

    /**
     * Builds a pre-order list in which an accepted directory comes before its descendants. The
     * filter only decides what is added: with recursive set, a rejected directory is still
     * descended into. A null filter accepts everything, and a missing, non-directory or unlistable
     * parent yields an empty list.
     */
    public static List<File> listFiles(File parent, FileFilter filter, boolean recursive) {
        if (parent == null || !parent.exists() || !parent.isDirectory()) {
            return Collections.emptyList();
        }
        final File[] children = parent.listFiles();
        if (children == null) {
            return Collections.emptyList();
        }
        final List<File> result = new ArrayList<>();
        for (final File file : children) {
            if (filter == null || filter.accept(file)) {
                result.add(file);
            }
            if (recursive && file.isDirectory()) {
                result.addAll(listFiles(file, filter, true));
            }
        }
        return result;
    }

    /**
     * Recurses per child into the same-named path under the destination. Existing directories are
     * merged into and existing files are overwritten. A directory whose listing returns null is
     * created at the destination but left empty.
     */
    public static void copy(File srcFileOrDirectory, File destFileOrDirectory) throws IOException {
        if (srcFileOrDirectory == null || destFileOrDirectory == null) {
            throw new NullPointerException("NULL source or target are not permitted");
        }
        if (!srcFileOrDirectory.exists()) {
            throw new IllegalArgumentException("Source " + srcFileOrDirectory + " does not exist");
        }
        if (srcFileOrDirectory.isDirectory() && destFileOrDirectory.isFile()) {
            throw new IllegalArgumentException("You can not copy a directory to an existing file");
        }

        if (srcFileOrDirectory.isDirectory()) {
            if (!destFileOrDirectory.exists() && !destFileOrDirectory.mkdirs()) {
                throw new IOException("Cannot create dir " + destFileOrDirectory.getAbsolutePath());
            }
            final File[] children = srcFileOrDirectory.listFiles();
            if (children == null) {
                return;
            }
            for (final File child : children) {
                copy(child, new File(destFileOrDirectory, child.getName()));
            }
        } else {
            copyFile(srcFileOrDirectory, destFileOrDirectory);
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        if (src == null || dst == null) {
            throw new NullPointerException("NULL source or target not permitted");
        }
        if (src.isDirectory() || dst.isDirectory()) {
            throw new IllegalArgumentException("Neither source or target can be directories");
        }
        // A destination with no parent component, such as a bare relative "a.txt", fails here with
        // IOException.
        final File parent = dst.getParentFile();
        if (parent == null || (!parent.exists() && !parent.mkdirs())) {
            throw new IOException("Cannot create parent dir for " + dst.getAbsolutePath());
        }
        // The input is opened before the try, so a failure to open the output still closes it in
        // finally. IOUtils.copy already closes both streams, so these repeat closes only swallow
        // errors.
        final InputStream is = new FileInputStream(src);
        OutputStream os = null;
        try {
            os = new FileOutputStream(dst);
            IOUtils.copy(is, os);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Encode an ApplicationId for folder usage
     *
     * @param apid The application id to encode
     * @return The encoded id
     */
    public static String encodeApid(String apid) {
        String result;
        // null, "." and ".." all become the bare prefix, so the result is never a current or
        // parent directory name. decodeApid turns that bare prefix into an empty id, not back into
        // the input.
        if (apid == null || apid.equalsIgnoreCase(".") || apid.equalsIgnoreCase("..")) {
            // prevent attacks with folder navigation
            result = ENCODED_APID_PREFIX;
        } else {
            try {
                // URLEncoder escapes "/" as %2F and a space as "+", so "com.example/my app"
                // becomes "apid-com.example%2Fmy+app", a single path segment.
                result = ENCODED_APID_PREFIX + URLEncoder.encode(apid, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UTF-8 is an unknown encoding");
            }
        }
        return result;
    }

    /**
     * Decodes an encoded ApplicationId (that is used as folder name)
     *
     * @param encodedApi The encoded application id
     * @return The decoded/un-escaped apid
     */
    public static String decodeApid(String encodedApi) {
        // Only the prefix length is skipped, not checked, so input shorter than five characters
        // throws StringIndexOutOfBoundsException. URLDecoder turns "+" back into a space, matching
        // encodeApid.
        String encoded = encodedApi.substring(ENCODED_APID_PREFIX.length());
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 is an unknown encoding");
        }
    }

    /**
     * Children go before their directory because File.delete fails on a non-empty directory.
     * Delete failures are ignored, and a directory whose listing returns null is left in place
     * whole.
     */
    public static void deleteRecursive(File directory) {
        if (directory.isDirectory()) {
            File[] children = directory.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        directory.delete();
    }

    /**
     * Reads lines from a file. Uses readline to ensure we really read lines.
     *
     * @param file The file to read
     * @return a list of lines
     * @throws IOException if the file cannot be read
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> lines;
        BufferedReader br = null;
        try {
            // FileReader decodes with the platform default charset. readLine drops line
            // terminators, so an empty file gives an empty list and a last line without a newline
            // is still returned.
            br = new BufferedReader(new FileReader(file));
            lines = new ArrayList<>();
            String line = br.readLine();
            while (line != null) {
                lines.add(line);
                line = br.readLine();
            }
        } finally {
            IOUtils.closeQuietly(br);
        }
        return lines;
    }

    @NonNull
    public static String convertToLocalFilePath(@NonNull Uri uri) {
        final String host = uri.getHost();
        if (host == null) {
            return uri.getPath();
        } else {
            return "/" + host + uri.getPath();
        }
    }

}
