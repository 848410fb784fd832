package com.google.android.exoplayer2.extractor.mp4;

import java.nio.ByteBuffer;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.8's PsshAtomUtil (not served): builds and reads version 0 'pssh' boxes. */
public final class PsshAtomUtil {
    private static final int TYPE_PSSH = 0x70737368;

    private PsshAtomUtil() {
    }

    public static byte[] buildPsshAtom(UUID systemId, byte[] data) {
        int size = 32 + data.length;
        ByteBuffer atom = ByteBuffer.allocate(size);
        atom.putInt(size).putInt(TYPE_PSSH).putInt(0);
        atom.putLong(systemId.getMostSignificantBits()).putLong(systemId.getLeastSignificantBits());
        atom.putInt(data.length).put(data);
        return atom.array();
    }

    /** The system id of a pssh box, or null if the bytes are not one. */
    public static UUID parseUuid(byte[] atom) {
        ByteBuffer box = parse(atom);
        return box == null ? null : new UUID(box.getLong(12), box.getLong(20));
    }

    /** The data of a pssh box of the given system, or null. */
    public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
        ByteBuffer box = parse(atom);
        if (box == null || !uuid.equals(new UUID(box.getLong(12), box.getLong(20)))) {
            return null;
        }
        int dataOffset = 28;
        if (box.get(8) == 1) {
            dataOffset += 4 + 16 * box.getInt(28);
        }
        byte[] data = new byte[box.getInt(dataOffset)];
        box.position(dataOffset + 4);
        box.get(data);
        return data;
    }

    private static ByteBuffer parse(byte[] atom) {
        if (atom == null || atom.length < 32) {
            return null;
        }
        ByteBuffer box = ByteBuffer.wrap(atom);
        if (box.getInt(0) != atom.length || box.getInt(4) != TYPE_PSSH || (box.get(8) & 0xFF) > 1) {
            return null;
        }
        return box;
    }
}
