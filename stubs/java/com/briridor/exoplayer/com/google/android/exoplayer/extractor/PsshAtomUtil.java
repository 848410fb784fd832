// Stand-in for the repackaged ExoPlayer v1 PsshAtomUtil (com.google.android.exoplayer.extractor.PsshAtomUtil).
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.UUID;

/** Reads a pssh box: size, "pssh", version and flags, system id, [key ids,] data size, data. */
public final class PsshAtomUtil {

    private static final int TYPE_PSSH = 0x70737368;

    private PsshAtomUtil() {}

    /** Returns the system-specific data of a pssh box for uuid, or null for another system or no pssh box. */
    public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
        try {
            ByteBuffer box = ByteBuffer.wrap(atom);
            int size = box.getInt();
            if (size != atom.length || box.getInt() != TYPE_PSSH) {
                return null;
            }
            int version = box.get() & 0xFF;
            box.position(box.position() + 3);
            UUID systemId = new UUID(box.getLong(), box.getLong());
            if (!systemId.equals(uuid)) {
                return null;
            }
            if (version > 0) {
                int keyIds = box.getInt();
                box.position(box.position() + 16 * keyIds);
            }
            int dataSize = box.getInt();
            if (dataSize != box.remaining()) {
                return null;
            }
            byte[] data = new byte[dataSize];
            box.get(data);
            return data;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            return null;
        }
    }
}
