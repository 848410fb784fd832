package com.google.android.exoplayer2.drm;

import java.util.UUID;

/** Stand-in for ExoPlayer 2.8's MediaDrmCallback (not served): sends key and provisioning requests. */
public interface MediaDrmCallback {
    byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception;

    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
