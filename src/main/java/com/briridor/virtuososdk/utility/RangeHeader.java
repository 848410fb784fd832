package com.briridor.virtuososdk.utility;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * An HTTP Range request header ("bytes=start-end", "bytes=start-" or "bytes=-suffix") applied to
 * a file of known length: one byte range, whether it can be served, and the status and headers
 * of the answer.
 */
public class RangeHeader {

    /**
     * An inclusive byte range.
     */
    public static final class Range {
        public final long start;
        public final long end;

        Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long contentLength() {
            return end - start + 1;
        }
    }

    private final String header;
    private final long length;
    private Range range;
    private boolean partial;
    private boolean satisfiable = true;

    public RangeHeader(String header, long length) {
        this.header = header;
        this.length = length;
    }

    /**
     * @return the range to send: the whole file when the header asks for none
     */
    public Range parse() {
        range = new Range(0, length - 1);
        partial = false;
        satisfiable = true;
        if (TextUtils.isEmpty(header) || !header.trim().startsWith("bytes=")) {
            return range;
        }
        String spec = header.trim().substring("bytes=".length()).split(",")[0].trim();
        int dash = spec.indexOf('-');
        try {
            long start;
            long end;
            if (dash == 0) {
                long suffix = Long.parseLong(spec.substring(1));
                start = Math.max(0, length - suffix);
                end = length - 1;
            } else {
                start = Long.parseLong(spec.substring(0, dash));
                String last = spec.substring(dash + 1);
                end = last.isEmpty() ? length - 1 : Math.min(Long.parseLong(last), length - 1);
            }
            if (start >= length || start > end) {
                satisfiable = false;
            } else {
                range = new Range(start, end);
                partial = true;
            }
        } catch (RuntimeException e) {
            // a malformed header is ignored and the whole file is sent
        }
        return range;
    }

    public boolean isPartial() {
        return partial;
    }

    public boolean isSatisfiable() {
        return satisfiable;
    }

    /**
     * @return 206 for a range, 416 for a range outside the file, else 200
     */
    public int responseStatusCode() {
        return !satisfiable ? 416 : partial ? 206 : 200;
    }

    public HashMap<String, String> rangeRelatedHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept-Ranges", "bytes");
        if (!satisfiable) {
            headers.put("Content-Range", "bytes */" + length);
        } else if (partial) {
            headers.put("Content-Range", "bytes " + range.start + "-" + range.end + "/" + length);
        }
        return headers;
    }
}
