package com.briridor.virtuososdk.download;

import com.briridor.virtuososdk.client.ISettings;

/**
 * Download tuning for this device: thread counts from its processor count, buffer sizes and
 * timeouts.
 */
public final class DownloadSpec {

    private static final DownloadSpec INSTANCE = new DownloadSpec(Runtime.getRuntime().availableProcessors());

    private final int processors;

    private DownloadSpec(int processors) {
        this.processors = Math.max(1, processors);
    }

    public static DownloadSpec Instance() {
        return INSTANCE;
    }

    /**
     * @return the connections the settings allow, or by default one per processor from 2 to 4
     */
    public int getMaxDownloadThreads(ISettings settings) {
        int connections = settings.getMaxDownloadConnections();
        return connections > 0 ? connections : Math.min(4, Math.max(2, processors));
    }

    /**
     * @return the threads that apply download progress to the database
     */
    public int getMinimumUpdateThreads() {
        return processors > 2 ? 2 : 1;
    }

    /**
     * @return how many segment downloads may be prepared ahead of the running ones
     */
    public int getMaxPreparedThreads() {
        return 2 * Math.min(4, Math.max(2, processors));
    }

    /**
     * @return the segments read from the database in one batch
     */
    public int getDownloadCacheSize() {
        return 50;
    }

    public int getBufferSize() {
        return 16 * 1024;
    }

    /** @return the connect timeout in milliseconds */
    public int getSocketTimeout() {
        return 30000;
    }

    /** @return the read timeout in milliseconds */
    public int getConnectionReadTimeout() {
        return 30000;
    }

    @Override
    public String toString() {
        return "DownloadSpec{processors=" + processors + ", updateThreads=" + getMinimumUpdateThreads()
                + ", preparedThreads=" + getMaxPreparedThreads() + ", bufferSize=" + getBufferSize() + "}";
    }
}
