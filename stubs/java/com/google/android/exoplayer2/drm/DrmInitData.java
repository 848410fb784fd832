package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Stand-in for ExoPlayer 2.8's DrmInitData (not served): the DRM scheme data of a piece of content. */
public final class DrmInitData {
    public final String schemeType;
    private final SchemeData[] schemeDatas;

    public DrmInitData(SchemeData... schemeDatas) {
        this(null, schemeDatas);
    }

    public DrmInitData(List<SchemeData> schemeDatas) {
        this(null, schemeDatas.toArray(new SchemeData[0]));
    }

    public DrmInitData(String schemeType, SchemeData... schemeDatas) {
        this.schemeType = schemeType;
        // Kept as given, not copied or sorted as ExoPlayer does, so equals here depends on scheme
        // order.
        this.schemeDatas = schemeDatas;
    }

    /** The scheme data for the DRM scheme, or null. */
    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            // Only an exact UUID matches; in ExoPlayer, nil-UUID scheme data matches any requested
            // scheme.
            if (uuid.equals(schemeData.uuid)) {
                return schemeData;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DrmInitData && Util.areEqual(schemeType, ((DrmInitData) obj).schemeType)
                && Arrays.equals(schemeDatas, ((DrmInitData) obj).schemeDatas);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(schemeDatas);
    }

    /** The data of one DRM scheme. */
    public static final class SchemeData {
        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SchemeData)) {
                return false;
            }
            SchemeData other = (SchemeData) obj;
            return Util.areEqual(uuid, other.uuid) && Util.areEqual(mimeType, other.mimeType)
                    && Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return 31 * uuid.hashCode() + Arrays.hashCode(data);
        }
    }
}
