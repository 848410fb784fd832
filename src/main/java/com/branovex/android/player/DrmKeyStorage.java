package com.branovex.android.player;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * An offline license as kept in a KeyStore: its key set id and, when the license server told the
 * time, when the license expires. {@link #encode()} gives the stored bytes.
 */
public class DrmKeyStorage {
    /**
     * Leads the encoded form; bytes without it are a bare key set id.
     */
    private static final int MAGIC = 0x444B5331;
    private static final int HEADER_SIZE = 4 + 4 + 8 * 4 + 1;

    @NonNull
    public final byte[] keySetId;
    /**
     * Local clock minus server clock when the license was stored, in milliseconds.
     */
    public final long serverToLocalOffsetMs;
    /**
     * When the license expires by the server clock, in milliseconds since the epoch; 0 if unknown.
     */
    public final long expiresAtMs;
    public final long localTimeMs;
    public final long elapsedRealtimeMs;
    public final byte flags;

    public DrmKeyStorage(@NonNull byte[] keySetId, long serverToLocalOffsetMs, long expiresAtMs, long localTimeMs,
                         long elapsedRealtimeMs, byte flags) {
        this.keySetId = keySetId;
        this.serverToLocalOffsetMs = serverToLocalOffsetMs;
        this.expiresAtMs = expiresAtMs;
        this.localTimeMs = localTimeMs;
        this.elapsedRealtimeMs = elapsedRealtimeMs;
        this.flags = flags;
    }

    /**
     * Decodes bytes written by {@link #encode()}; any other bytes are taken as a bare key set id.
     */
    public DrmKeyStorage(@NonNull byte[] encoded) {
        ByteBuffer buffer = ByteBuffer.wrap(encoded);
        if (encoded.length >= HEADER_SIZE && buffer.getInt() == MAGIC && buffer.getInt() == encoded.length - HEADER_SIZE) {
            keySetId = new byte[encoded.length - HEADER_SIZE];
            buffer.get(keySetId);
            serverToLocalOffsetMs = buffer.getLong();
            expiresAtMs = buffer.getLong();
            localTimeMs = buffer.getLong();
            elapsedRealtimeMs = buffer.getLong();
            flags = buffer.get();
        } else {
            keySetId = encoded;
            serverToLocalOffsetMs = 0;
            expiresAtMs = 0;
            localTimeMs = 0;
            elapsedRealtimeMs = 0;
            flags = 0;
        }
    }

    @NonNull
    public byte[] encode() {
        return ByteBuffer.allocate(HEADER_SIZE + keySetId.length).putInt(MAGIC).putInt(keySetId.length).put(keySetId)
                .putLong(serverToLocalOffsetMs).putLong(expiresAtMs).putLong(localTimeMs).putLong(elapsedRealtimeMs)
                .put(flags).array();
    }
}
