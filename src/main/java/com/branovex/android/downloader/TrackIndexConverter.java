package com.branovex.android.downloader;

/**
 * Helper methods for converting between internal and composite track index
 */
public class TrackIndexConverter {
    /**
     * Marker bits 12 to 15 overlap the group field; only groups below 0x1000 and tracks below
     * 0x8000 decode unchanged.
     */
    private static final int MAGIC = 0xF000;

    /**
     * Returns the {@code groupIndex} encoded inside the specified {@code compositeIndex} or -1
     * if none was found.
     */
    public static int toTrackGroupFromCompositeIndex(int compositeIndex) {
        return (hasMagic(compositeIndex)) ? fromLSB(removeMagic(compositeIndex)) : -1;
    }

    /**
     * Returns the {@code trackIndex} encoded inside the specified {@code compositeIndex} or -1
     * if none was found.
     */
    public static int toTrackFromCompositeIndex(int compositeIndex) {
        return (hasMagic(compositeIndex)) ? fromMSB(removeMagic(compositeIndex)) : -1;
    }

    /**
     * creates a new composite index of the specified {@code groupIndex} and {@code trackIndex}
     */
    public static int toCompositeIndex(int groupIndex, int trackIndex) {
        // Track in the high 16 bits, group in the low 16, marker ORed in: group 1, track 2 gives
        // 0x2F001.
        return addMagic(toMSB(trackIndex) + toLSB(groupIndex));
    }

    private static int toMSB(int i) {
        return (0xffff & i) << 16;
    }

    private static int fromMSB(int i) {
        // Arithmetic shift, so a track of 0x8000 or more decodes as negative.
        return (~0xffff & i) >> 16;
    }

    private static int toLSB(int i) {
        return 0xffff & i;
    }

    private static int fromLSB(int i) {
        return 0xffff & i;
    }

    private static boolean hasMagic(int v) {
        return (v & 0xF000) == 0xF000;
    }

    private static int addMagic(int v) {
        return MAGIC | v;
    }

    private static int removeMagic(int v) {
        return ~MAGIC & v;
    }
}
