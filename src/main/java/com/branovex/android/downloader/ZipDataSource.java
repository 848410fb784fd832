/*
 * Serves the bytes of a single entry inside a zip archive through ExoPlayer's DataSource contract:
 * open, then read, then close. open splits the URI into an archive path and an entry name with
 * ContainerUtils, takes the ZipFile from a static reference-counted cache shared by every
 * instance, opens the entry's stream, skips to the requested position and works out how many bytes
 * to deliver. read stops at that count. close releases the stream and this instance's hold on the
 * cached archive.
 */
package com.branovex.android.downloader;

import android.net.Uri;
import android.util.Pair;

import com.branovex.utils.IOUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A {@link DataSource} for reading data of an entry inside a zip file.
 */
public class ZipDataSource implements DataSource {

    /**
     * Wraps any IOException from open, read or close so callers see one exception type, with the
     * original as its cause.
     */
    public static class ZipDataSourceException extends IOException {
        public ZipDataSourceException(IOException cause) {
            super(cause);
        }
    }

    /**
     * Maps an archive path to its shared ZipFile and holder count; both helpers synchronize on
     * this map because it is static and shared across instances.
     */
    private static final Map<String, OpenZipFile> ZIP_ENTRY_CACHE = new HashMap<>();

    private final TransferListener<? super DataSource> listener;

    private Uri uri;
    private String zipFilePath;
    private InputStream fileInputStream;
    /**
     * Bytes still to deliver from the entry; read returns end of input once it reaches zero.
     */
    private long bytesRemaining;
    /**
     * Set only after open succeeds, so close reports the end of a transfer once per successful
     * open and never after a failed one.
     */
    private boolean opened;

    /**
     * Constructs a new instance.
     */
    public ZipDataSource() {
        this(null /*listener*/);
    }

    /**
     * Constructs a new instance.
     *
     * @param listener An optional listener.
     */
    public ZipDataSource(TransferListener<? super DataSource> listener) {
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws ZipDataSourceException {
        try {
            this.uri = dataSpec.uri;

            // The pair holds the archive path first and the entry name second; null means the URI
            // could not be split, reported as a missing file.
            Pair<String, String> pathEntries = ContainerUtils.splitEntryPath(uri);
            if (pathEntries == null) {
                throw new FileNotFoundException("Zip file " + uri + " not found!");
            }

            // Recorded before the archive is opened so the failure path below can hand the same
            // path to closeZipFile.
            this.zipFilePath = pathEntries.first;
            ZipFile zipFile = openZipFile(pathEntries.first);
            ZipEntry entry = zipFile.getEntry(pathEntries.second);
            if (entry == null) {
                throw new FileNotFoundException("Entry " + pathEntries.second + " not found in " + uri.getPath());
            }

            fileInputStream = zipFile.getInputStream(entry);
            // The entry stream reads sequentially, so a requested position of 200 means skipping
            // 200 bytes before the first read.
            seekTo(dataSpec);

            // With an unset length the remainder runs to the entry's end: size 1000 at position
            // 200 gives 800, while position 1200 gives -200 and fails below.
            this.bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? entry.getSize()
                    - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0) {
                throw new EOFException();
            }
        } catch (IOException e) {
            // Releases whatever was acquired before the failure, drops this instance's hold on the
            // cached archive, then rethrows wrapped.
            IOUtils.closeQuietly(fileInputStream);
            this.fileInputStream = null;

            closeZipFile(zipFilePath);
            this.zipFilePath = null;

            throw new ZipDataSourceException(e);
        }

        opened = true;

        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ZipDataSourceException {
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        int bytesRead;
        try {
            // The request is capped by what remains: readLength 4096 with 800 left asks for at
            // most 800. A negative stream result is returned unchanged and leaves the count alone.
            bytesRead = fileInputStream.read(buffer, offset,
                    (int) Math.min(bytesRemaining, readLength));
        } catch (IOException e) {
            throw new ZipDataSourceException(e);
        }

        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
            if (listener != null) {
                listener.onBytesTransferred(this, bytesRead);
            }
        }

        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws ZipDataSourceException {
        uri = null;

        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            // Drops this instance's hold; the archive itself is closed only when no other holder
            // remains.
            closeZipFile(zipFilePath);
        } catch (IOException e) {
            throw new ZipDataSourceException(e);
        } finally {
            // Runs even if closing the stream throws, so the fields are cleared and a later open
            // starts fresh.
            zipFilePath = null;
            fileInputStream = null;

            if (opened) {
                opened = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }

    /**
     * skip may move fewer bytes than asked, so it loops until the position is reached; a zero skip
     * with bytes still owed ends in an error instead of looping forever.
     */
    private void seekTo(DataSpec dataSpec) throws IOException {
        long toSkip = dataSpec.position;

        while (toSkip > 0) {
            long skipped = fileInputStream.skip(toSkip);
            toSkip -= skipped;
            if (skipped == 0 && toSkip > 0) {
                // fail.
                throw new IOException("Unable to seek to position in " + uri);
            }
        }
    }

    /**
     * Pairs a cached ZipFile with the number of open data sources using it; the count starts at
     * one for the caller that created it.
     */
    private static class OpenZipFile {

        ZipFile file;
        int openCount;

        public OpenZipFile(ZipFile zipFile) {
            this.file = zipFile;
            this.openCount = 1;
        }
    }

    /**
     * A cached archive for the same path is reused and its count raised; otherwise the file is
     * opened and cached. If the ZipFile constructor throws, the cache is left unchanged.
     */
    private static ZipFile openZipFile(String path) throws IOException {
        synchronized (ZIP_ENTRY_CACHE) {
            OpenZipFile entry = ZIP_ENTRY_CACHE.get(path);
            if (entry != null) {
                entry.openCount++;
                return entry.file;
            }

            entry = new OpenZipFile(new ZipFile(path));
            ZIP_ENTRY_CACHE.put(path, entry);
            return entry.file;
        }
    }

    /**
     * Unknown paths, null included, are ignored. When the count drops to zero the archive is
     * closed, close errors are swallowed, and it is removed so a later open reopens the file.
     */
    private static void closeZipFile(String path) {
        synchronized (ZIP_ENTRY_CACHE) {
            OpenZipFile entry = ZIP_ENTRY_CACHE.get(path);
            if (entry == null) {
                return;
            }

            entry.openCount--;
            if (entry.openCount <= 0) {
                try {
                    entry.file.close();
                } catch (IOException e) {
                    // ignore
                }
                ZIP_ENTRY_CACHE.remove(path);
            }
        }
    }

}
