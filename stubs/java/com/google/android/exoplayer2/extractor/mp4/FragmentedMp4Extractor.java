package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.util.MimeTypes;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for ExoPlayer 2.8's FragmentedMp4Extractor (not served): reads the 'pssh' boxes of a 'moov'. */
public final class FragmentedMp4Extractor implements Extractor {
    private static final int TYPE_MOOV = 0x6D6F6F76;
    private static final int TYPE_PSSH = 0x70737368;

    @Override
    public DrmInitData readDrmInitData(byte[] segment) {
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        ByteBuffer data = ByteBuffer.wrap(segment);
        // Only 'moov' and 32-bit sizes are read: size 1 steps 8 bytes, while ExoPlayer reads the
        // 64-bit size and also takes 'moof' pssh boxes.
        for (int offset = 0; offset + 8 <= segment.length; offset += Math.max(8, data.getInt(offset))) {
            if (data.getInt(offset + 4) != TYPE_MOOV) {
                continue;
            }
            int end = Math.min(segment.length, offset + data.getInt(offset));
            for (int child = offset + 8; child + 8 <= end; child += Math.max(8, data.getInt(child))) {
                if (data.getInt(child + 4) == TYPE_PSSH) {
                    byte[] box = Arrays.copyOfRange(segment, child, Math.min(end, child + data.getInt(child)));
                    if (PsshAtomUtil.parseUuid(box) != null) {
                        schemeDatas.add(new DrmInitData.SchemeData(PsshAtomUtil.parseUuid(box), MimeTypes.VIDEO_MP4, box));
                    }
                }
            }
        }
        return schemeDatas.isEmpty() ? null : new DrmInitData(schemeDatas);
    }
}
