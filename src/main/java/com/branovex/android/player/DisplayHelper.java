package com.branovex.android.player;

import android.content.Context;
import android.media.MediaRouter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;

import com.branovex.android.drm.DrmConfiguration;

/**
 * Follows the presentation display of the live video media route and tells a controller which
 * display its video goes to; decides whether a secondary display may show the content.
 */
final class DisplayHelper {
    private static final int SECONDARY_DISPLAY_NEVER = 0x1;
    private static final int SECONDARY_DISPLAY_ALLOW_UNPROTECTED_CONTENT = 0x2;
    private static final int SECONDARY_DISPLAY_ALLOW_SECURE_DISPLAY = 0x4;
    private static final int SECONDARY_DISPLAY_ALLOW_ALWAYS = 0x8;

    private DisplayHelper() {
    }

    /**
     * Reports the presentation display of the selected live video route to its controller.
     */
    static final class MediaRouterCallback extends MediaRouter.SimpleCallback {
        private final PlayerController controller;

        private MediaRouterCallback(PlayerController controller) {
            this.controller = controller;
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            Display display = route.getPresentationDisplay();
            controller.onDisplayInfoChanged(display == null ? new DisplayInfo(false, true, null)
                    : new DisplayInfo(true, (display.getFlags() & Display.FLAG_SECURE) != 0, display.getName()));
        }
    }

    @NonNull
    static MediaRouterCallback createCallback(@NonNull Context context, @NonNull PlayerController controller) {
        return new MediaRouterCallback(controller);
    }

    static void addCallback(@NonNull Context context, @NonNull MediaRouterCallback callback) {
        MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router != null) {
            router.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, callback);
        }
    }

    static void removeCallback(@NonNull Context context, @Nullable MediaRouterCallback callback) {
        MediaRouter router = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router != null && callback != null) {
            router.removeCallback(callback);
        }
    }

    /**
     * The device's own display is always allowed. A secondary one is allowed by the policy bits
     * (SdkConsts.SECONDARY_DISPLAY_*): always, for content without DRM, or when it is secure;
     * never overrides the others except always.
     */
    static boolean secondaryDisplayAllowed(@NonNull DisplayInfo info, int policy,
                                           @Nullable DrmConfiguration drmConfiguration) {
        if (!info.secondary || (policy & SECONDARY_DISPLAY_ALLOW_ALWAYS) != 0) {
            return true;
        }
        if ((policy & SECONDARY_DISPLAY_NEVER) != 0) {
            return false;
        }
        return drmConfiguration == null && (policy & SECONDARY_DISPLAY_ALLOW_UNPROTECTED_CONTENT) != 0
                || info.secure && (policy & SECONDARY_DISPLAY_ALLOW_SECURE_DISPLAY) != 0;
    }
}
