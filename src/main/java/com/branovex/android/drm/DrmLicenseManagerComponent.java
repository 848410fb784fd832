package com.branovex.android.drm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

/**
 * Callbacks for an add-on attached to a DrmLicenseManager. init may receive a null
 * PlayerController, so a component must work without one.
 */
public interface DrmLicenseManagerComponent {

    /**
     * Invoked to register the component.
     */
    void register();

    /**
     * Invoked to initialize the component.
     */
    void init(@NonNull DrmLicenseManager licenseManager, DrmConfiguration configuration,
              @Nullable PlayerController playerController);

    /**
     * Invoked to notify the component that a session has been acquired.
     */
    void sessionAcquired(DrmInitData initData);

    /**
     * Invoked to notify the component that a session has been released.
     */
    void sessionReleased(DrmSession<FrameworkMediaCrypto> session);

    /**
     * Invoked when the session is closed.
     */
    void sessionClosed();
}
