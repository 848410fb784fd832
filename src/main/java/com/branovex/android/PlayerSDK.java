package com.branovex.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.branovex.LicenseLoader;
import com.branovex.ManifestLicenseLoader;
import com.branovex.SimpleLicenseLoader;
import com.branovex.analytics.Crashlog;
import com.branovex.android.downloader.Downloadable;
import com.branovex.android.drm.Drm;
import com.branovex.android.drm.DrmLicenseManagerComponent;
import com.branovex.android.drm.DrmUtils;
import com.branovex.android.drm.KeyStore;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.android.network.ConnectivityCheck;
import com.branovex.android.network.DefaultConnectivityCheck;
import com.branovex.android.network.DefaultHttpDataSourceBuilder;
import com.branovex.android.network.HttpDataSourceBuilder;
import com.branovex.android.network.NetworkConfiguration;
import com.branovex.android.network.UserAgent;
import com.branovex.android.player.CLLibraryLoader;
import com.branovex.android.player.DefaultPlayerPlugin;
import com.branovex.android.player.DefaultTrackTypeProvider;
import com.branovex.android.player.PlayerControllerPlugin;
import com.branovex.android.player.PlayerPlugin;
import com.branovex.android.player.PlayerViewPlugin;
import com.branovex.android.player.TrackRendererPlugin;
import com.branovex.android.player.TrackTypeProvider;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.branovex.android.subtitles.SubtitlesPreviewBuilder;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Global SDK configuration and plugin registry. init starts a background thread that loads native
 * libraries and checks the license, then finishes on the main thread in postLicenseLoading.
 */
public final class PlayerSDK {

    private static final CookieManager defaultCookieManager;

    /**
     * Milliseconds waitForInitialization blocks for the initializer before giving up.
     */
    private static final int INITIALIZATION_TIMEOUT = 5000;

    private static final String TAG = "PlayerSDK";
    public static KeyStore DEFAULT_KEY_STORE;
    @Nullable
    public static ConnectivityCheck CONNECTIVITY_CHECKER;
    public static java.security.KeyStore SSL_KEY_STORE;
    public static int SECONDARY_DISPLAY = 6;
    public static int PLAYBACK_HD_CONTENT = 6;
    /**
     * Global filter for all video codecs across the SDK.
     */
    public static int VIDEO_CODEC_FILTER = SdkConsts.VIDEO_CODEC_FILTER_NONE;
    /**
     * Global video size limit for video tracks across the SDK.
     */
    public static Point VIDEO_SIZE_FILTER = SdkConsts.VIDEO_SIZE_FILTER_AUTO;
    /**
     * Indicates whether the PlayerSDK should try to merge multiple video
     * tracks if possible.
     */
    public static boolean MERGE_VIDEO_TRACKS = true;
    /**
     * Default network configuration for the Downloader.
     */
    public static NetworkConfiguration DEFAULT_DOWNLOADER_NETWORK_CONFIGURATION =
            new NetworkConfiguration();
    /**
     * Constant to weight the codec preference depending on the codec being hardware
     * or software.
     */
    public static float PREFERENCE_CODEC_IMPL = 100f;
    /**
     * Constant to weight the codec preference depending on the track type.
     */
    public static float PREFERENCE_TRACK_TYPE = 40f;
    /**
     * Constant to weight the codec preference depending on the codec MIME type.
     */
    public static float PREFERENCE_CODEC_MIME = 20f;
    /**
     * Constant to weight the codec preference depending on the number of pixels the codec
     * can handle.
     */
    public static float PREFERENCE_PIXEL_COUNT = 10f;
    /**
     * Constant describing the score for a hardware codec for the codec preference.
     */
    public static float CODEC_WEIGHT_IMPL_HW = 1f;
    /**
     * Constant describing the score for a software codec for the codec preference.
     */
    public static float CODEC_WEIGHT_IMPL_SW = 0.5f;
    /**
     * Constant describing the score for an H265 hardware codec for the codec preference.
     */
    public static float CODEC_WEIGHT_MIME_H265_HW = 1f;
    /**
     * Constant describing the score for an H265 software codec for the codec preference.
     */
    public static float CODEC_WEIGHT_MIME_H265_SW = 0.3f;
    /**
     * Constant describing the score for an H264 hardware codec for the codec preference.
     */
    public static float CODEC_WEIGHT_MIME_H264_HW = 0.5f;
    /**
     * Constant describing the score for an H264 software codec for the codec preference.
     */
    public static float CODEC_WEIGHT_MIME_H264_SW = 0.4f;
    /**
     * Default score constant for all other codecs (not H264, not H265).
     */
    public static float CODEC_WEIGHT_MIME_OTHER = 0.2f;
    /**
     * Sets the behavior for automatic crash reporting.
     */
    public static int CRASHLOG_AUTO_REPORT = 2;
    /**
     * Allows to disable fast bitrate switching.
     */
    public static int FAST_BITRATE_SWITCHING = SdkConsts.FAST_BITRATE_SWITCHING_AUTO;
    /**
     * Devices on which the dummy surface is disabled while the dummy surface mode is automatic.
     */
    private static final Device[] DUMMY_SURFACE_BLACKLIST = new Device[]{
            new Device("Sony", "BRAVIA", true),
    };
    /**
     * Enables the trick mode track switching.
     */
    public static boolean ENABLE_TRICK_MODE_TRACK_SWITCH = false;

    /**
     * Enables connectivity checks.
     */
    public static boolean ENABLE_CONNECTIVITY_CHECKS = false;
    private static Context ctx;
    /**
     * Devices on which fast bitrate switching is disabled.
     */
    private static final Device[] FAST_BITRATE_SWITCHING_BLACKLIST = new Device[]{
            new Device("samsung", "Nexus 10"),
    };
    /**
     * True from init until a failure resets it in onInitError; it stops a second initializer from
     * being started.
     */
    private static boolean initializerCreated;
    public static LicenseLoader licenseLoader;
    public static TrackTypeProvider TRACK_TYPE_PROVIDER;
    /**
     * The dummy surface mode. In the automatic mode the dummy surface is disabled for the
     * devices listed in {@link #DUMMY_SURFACE_BLACKLIST}.
     */
    public static int DUMMY_SURFACE_MODE = SdkConsts.DUMMY_SURFACE_AUTO;
    @NonNull
    public static HttpDataSourceBuilder HTTP_DATASOURCE_BUILDER = new DefaultHttpDataSourceBuilder();
    public static boolean FORCE_SINGLE_DRM_SESSION = false;
    /**
     * Forces the Widevine L3 security level.
     */
    public static boolean FORCE_WIDEVINE_L3 = false;
    /**
     * Enforces usage of the unsecured decoder instead of the secured decoder if possible.
     */
    public static boolean FORCE_UNSECURED_DECODER = false;
    /**
     * Treats the maximum input size of the video codec as unknown.
     */
    public static boolean FORCE_VIDEO_CODEC_MAX_INPUT_SIZE_UNKNOWN = false;
    /**
     * Set only on the main thread after a successful run; it lets waitForInitialization skip the
     * semaphore.
     */
    private static boolean initialized;
    /**
     * Turns off setting the secure flag on the SurfaceView.
     * <p>
     * NOTE: if true, playback using the secured decoder won't be possible
     */
    public static boolean SECURE_SURFACE_VIEW_DISABLED = false;
    /**
     * Enables the max reference frame workaround.
     */
    public static boolean ENABLE_MAX_REF_FRAME_WORKAROUND = false;
    private static List<Drm> registeredPlugins = new ArrayList<>();
    /**
     * Allows to decide whether to prescan Dash manifests before preparing the real content.
     */
    public static boolean PRESCAN_DASH_MANIFESTS = false;
    /**
     * Bound to the main looper, so postLicenseLoading always runs on the main thread whatever
     * thread called init.
     */
    private static Handler uiHandler = new Handler(Looper.getMainLooper());
    private static Throwable initializerError;
    @Nullable
    public static SubtitlesPreviewBuilder SUBTITLE_PREVIEW_BUILDER;
    private final static List<TrackRendererPlugin> trackRendererPlugins = new ArrayList<>();
    private final static List<PlayerPlugin> playerPlugins = new ArrayList<>();
    private final static List<Downloadable> downloadablePlugins = new ArrayList<>();
    private final static List<PlayerViewPlugin> playerViewPlugins = new ArrayList<>();
    private static final List<PlayerControllerPlugin> playerControllerPlugins = new ArrayList<>();
    private final static Map<Class, Plugin> pluginRegistry = new HashMap<>();
    private final static Map<Class, DrmLicenseManagerComponent> drmComponentRegistry = new HashMap<>();

    /**
     * A lock which is acquired on the creation of the InitializerThread and released after
     * the initialization has finished or failed.
     */
    private final static Semaphore initializerLock = new Semaphore(1, true);

    static {
        // These are only registered here; the initializer thread loads them later, off the
        // caller's thread.
        CLLibraryLoader.register("gnustl_shared");
        CLLibraryLoader.register("abr");
        CLLibraryLoader.register("sdk");

        // Register the default player plugin
        PlayerSDK.register(new DefaultPlayerPlugin());

        // Kept for postLicenseLoading, which installs it only if no default CookieHandler exists
        // yet.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerSDK() {
    }

    /**
     * Initializes the PlayerSDK by loading the license async.
     */
    public static void init(@NonNull Context ctx) {
        init(ctx, new ManifestLicenseLoader(ctx));
    }

    /**
     * Initializes the PlayerSDK by loading the license async.
     */
    public static void init(@NonNull Context ctx, String license) {
        init(ctx, new SimpleLicenseLoader(license));
    }

    /**
     * Initializes the PlayerSDK by loading the license async.
     */
    public static void init(@NonNull Context ctx, @NonNull LicenseLoader licenseLoader) {
        // Repeated calls are ignored until onInitError clears ctx and initializerCreated after a
        // failure; init may then be retried.
        if (PlayerSDK.ctx != null || initializerCreated) {
            // Already initialized
            return;
        }
        // Only the application context is kept, so holding it in a static field does not keep an
        // Activity alive.
        PlayerSDK.ctx = ctx.getApplicationContext();
        PlayerSDK.licenseLoader = licenseLoader;
        initializerCreated = true;
        // Clears the error of an earlier failed attempt.
        initializerError = null;
        // Defaults are created only when null, so values assigned before init are kept.
        if (DEFAULT_KEY_STORE == null) {
            DEFAULT_KEY_STORE = new SharedPreferencesKeyStore(PlayerSDK.ctx);
        }
        if (CONNECTIVITY_CHECKER == null) {
            CONNECTIVITY_CHECKER = new DefaultConnectivityCheck(ctx, "google.com");
        }
        if (TRACK_TYPE_PROVIDER == null) {
            TRACK_TYPE_PROVIDER = new DefaultTrackTypeProvider();
        }
        try {
            // Held until the initializer finishes or fails; waitForInitialization waits on it.
            initializerLock.acquire();
            new InitializerThread().start();
        } catch (Throwable e) {
            onInitError(e);
            initializerLock.release();
        }
    }

    /**
     * Blocks up to INITIALIZATION_TIMEOUT ms for init to finish and rethrows the initializer's
     * error if it failed. Do not call this on the main thread while initialization is pending:
     * success releases the lock from a runnable posted to the main looper, so the wait could only
     * time out.
     */
    public static void waitForInitialization() throws Throwable {
        // Checked first so a failed run reports its cause instead of the not-initialized error,
        // because onInitError also clears initializerCreated.
        maybeThrowInitializerError();
        if (!initializerCreated) {
            throw new BranovexPlayerException(2, 8,
                    "PlayerSDK is not initialized! Make sure you call PlayerSDK.init!", null);
        }
        if (initialized) {
            return;
        }

        // Waiters queue in arrival order on the fair semaphore.
        if (!initializerLock.tryAcquire(INITIALIZATION_TIMEOUT, TimeUnit.MILLISECONDS)) {
            Log.e(TAG, "Unable to initialize in time!");
            throw new BranovexPlayerException(2, 8, "Unable to initialize the player in time!", null);
        }
        // Released at once so every other waiter, and any later call, can also pass.
        initializerLock.release();
        // The lock is also released on failure, so check again for an error recorded while
        // waiting.
        maybeThrowInitializerError();
    }

    public static Context getContext() {
        if (ctx == null) {
            // Carries the initializer error as cause, if any, so callers can see why init failed.
            throw new RuntimeException("branoVex SDK not initialized!", initializerError);
        }
        return ctx;
    }

    /**
     * A plugin whose class is already registered is ignored with a warning. New plugins go to the
     * front, so the latest registration comes first in getTrackRendererPlugins.
     */
    public static void register(@NonNull TrackRendererPlugin plugin) {
        for (TrackRendererPlugin p : trackRendererPlugins) {
            // We do not allow to have multiple plugins of the same class as they might conflict
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Renderer plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!trackRendererPlugins.contains(plugin)) {
            trackRendererPlugins.add(0, plugin);
        }
    }

    /**
     * Same rules as for renderer plugins; the DefaultPlayerPlugin from the static block moves
     * toward the end as others are added.
     */
    public static void register(@NonNull PlayerPlugin plugin) {
        for (PlayerPlugin p : playerPlugins) {
            // We do not allow to have multiple plugins of the same class as they might conflict
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Player plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!playerPlugins.contains(plugin)) {
            playerPlugins.add(0, plugin);
        }
    }

    public static void register(@NonNull Downloadable plugin) {
        for (Downloadable p : downloadablePlugins) {
            // We do not allow to have multiple plugins of the same class as they might conflict
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "Downloadable plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        if (!downloadablePlugins.contains(plugin)) {
            downloadablePlugins.add(0, plugin);
        }
    }

    /**
     * Appended with no duplicate check; isPluginRegistered tests membership with equals.
     */
    public static void register(@NonNull Drm drm) {
        registeredPlugins.add(drm);
    }

    /**
     * One plugin per exact class. register() runs before the plugin is stored, so if it throws,
     * the plugin is not recorded and the exception reaches the caller.
     */
    public static void register(@NonNull Plugin plugin) {
        if (pluginRegistry.containsKey(plugin.getClass())) {
            Log.w(TAG, "Plugin " + plugin.getClass().getName() + " already registered");
            return;
        }
        plugin.register();
        pluginRegistry.put(plugin.getClass(), plugin);
    }

    public static void registerDrmLicenseManagerComponent(DrmLicenseManagerComponent component) {
        if (drmComponentRegistry.containsKey(component.getClass())) {
            Log.w(TAG, "DrmLicenseManagerComponent " + component.getClass().getName() + " already registered");
            return;
        }
        // Unlike Plugin registration, a failing register() is logged and swallowed; the component
        // is then not stored, so a later call may try again.
        try {
            component.register();
            drmComponentRegistry.put(component.getClass(), component);
        } catch (Exception e) {
            Log.w(TAG, "Exception while registering DrmLicenseManagerComponent " + component.getClass().getName() + ": " + e);
        }
    }

    /**
     * The same duplicate class check applies as above, and the newest plugin comes first.
     */
    public static void register(@NonNull PlayerViewPlugin plugin) {
        for (PlayerViewPlugin p : playerViewPlugins) {
            // We do not allow to have multiple plugins of the same class as they might conflict
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "PlayerView-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        playerViewPlugins.add(0, plugin);
    }

    public static void register(@NonNull PlayerControllerPlugin plugin) {
        for (PlayerControllerPlugin p : playerControllerPlugins) {
            // We do not allow to have multiple plugins of the same class as they might conflict
            if (p.getClass().equals(plugin.getClass())) {
                Log.w(TAG, "PlayerController-plugin of type " + plugin.getClass() + " is already registered");
                return;
            }
        }
        playerControllerPlugins.add(0, plugin);
    }

    /**
     * Lookup uses the exact class given at registration, so asking for a superclass returns null.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Plugin> T getPlugin(Class<T> clazz) {
        return (T) pluginRegistry.get(clazz);
    }

    /**
     * The returned lists are read-only views, so they reflect later registrations.
     */
    public static List<TrackRendererPlugin> getTrackRendererPlugins() {
        return Collections.unmodifiableList(trackRendererPlugins);
    }

    public static List<PlayerPlugin> getPlayerPlugins() {
        return Collections.unmodifiableList(playerPlugins);
    }

    public static Collection<Plugin> getPlugins() {
        return Collections.unmodifiableCollection(pluginRegistry.values());
    }

    public static Collection<DrmLicenseManagerComponent> getDrmLicenseManagerComponents() {
        return Collections.unmodifiableCollection(drmComponentRegistry.values());
    }

    public static List<Downloadable> getDownloadablePlugins() {
        return Collections.unmodifiableList(downloadablePlugins);
    }

    public static List<PlayerViewPlugin> getPlayerViewPlugins() {
        return Collections.unmodifiableList(playerViewPlugins);
    }

    public static List<PlayerControllerPlugin> getPlayerControllerPlugins() {
        return Collections.unmodifiableList(playerControllerPlugins);
    }

    public static boolean isPluginRegistered(@NonNull Drm drm) {
        return registeredPlugins.contains(drm);
    }

    @NonNull
    public static String getVersion() {
        return "4.2.2";
    }

    /**
     * Adds a manufacturer + model pair to a list of pairs which is used to identify
     * legacy devices that report a wrong screen resolution.
     */
    @SuppressWarnings("unused")
    public static void addLegacyDeviceScreenResolution(String manufacturer, String model) {
        Util.LEGACY_SCREEN_DIMENSIONS.add(new Pair<>(manufacturer, model));
    }

    private static native boolean validateLicense();

    private static void maybeThrowInitializerError() throws Throwable {
        if (initializerError != null) {
            Log.e(TAG, "Initialization failed: " + initializerError.getMessage(), initializerError);
            throw initializerError;
        }
    }

    /**
     * A manufacturer and model pair used for device blacklists. The manufacturer must match
     * exactly, case included.
     */
    private static class Device {
        public final String manufacturer;
        public final String model;
        public final boolean modelPrefixMatch;

        public Device(String manufacturer, String model) {
            this(manufacturer, model, false);
        }

        public Device(String manufacturer, String model, boolean modelMatchPrefix) {
            this.manufacturer = manufacturer;
            this.model = model;
            this.modelPrefixMatch = modelMatchPrefix;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Device device = (Device) o;
            if (manufacturer != null ? !manufacturer.equals(device.manufacturer) : device.manufacturer != null) {
                return false;
            }
            // Prefix matching follows only the receiver's flag, so equals is not symmetric: call
            // it on the blacklist entry with the current device as argument. With model "BRAVIA"
            // and the flag set, any model starting with "BRAVIA" matches.
            if (modelPrefixMatch && device.model != null && model != null) {
                return device.model.startsWith(model);
            }
            return model != null ? model.equals(device.model) : device.model == null;
        }

        @Override
        public int hashCode() {
            int result = manufacturer != null ? manufacturer.hashCode() : 0;
            result = 31 * result + (model != null ? model.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Device{"
                    + "manufacturer='" + manufacturer + '\''
                    + ", model='" + model + '\''
                    + '}';
        }
    }

    /**
     * Runs on the main thread once native loading and the license check have succeeded. It applies
     * the device blacklists, installs cookie handling, releases waiters and then calls
     * Plugin.init.
     */
    private static void postLicenseLoading() {
        final String userAgent = new UserAgent().toString();
        Crashlog.set("CL-SDK-Version", "4.2.2 [14]");
        Log.d(TAG, "UserAgent: " + userAgent);
        Log.i(TAG, "Initialized branoVex SDK version " + PlayerSDK.getVersion());
        Log.i(TAG, "Number of supported DRM systems: " + DrmUtils.getSupportedDRM().size());
        for (Drm drm : DrmUtils.getSupportedDRM()) {
            Log.i(TAG, "Supported DRM " + drm + " security level: " + DrmUtils.getDeviceSecurityLevel(drm));
        }
        Device currentDevice = new Device(Build.MANUFACTURER, Build.MODEL);
        // For listed devices this overrides any value the app has set.
        for (Device device : FAST_BITRATE_SWITCHING_BLACKLIST) {
            if (device.equals(currentDevice)) {
                Log.w(TAG, "Disabling Fast Bitrate Switching for known unsupported device: " + currentDevice);
                FAST_BITRATE_SWITCHING = SdkConsts.FAST_BITRATE_SWITCHING_DISABLED;
                break;
            }
        }
        // Only the automatic mode (0) is adjusted, so a mode chosen explicitly by the app is kept.
        if (DUMMY_SURFACE_MODE == SdkConsts.DUMMY_SURFACE_AUTO) {
            for (Device device : DUMMY_SURFACE_BLACKLIST) {
                if (device.equals(currentDevice)) {
                    Log.w(TAG, "Disabling Dummy Surface usage for known unsupported device: " + currentDevice);
                    DUMMY_SURFACE_MODE = SdkConsts.DUMMY_SURFACE_DISABLED;
                    break;
                }
            }
        }
        // A handler already set by the app is left in place.
        CookieHandler handler = CookieHandler.getDefault();
        if (handler == null) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        // Set before the release so a waiter that wakes sees initialized. Plugins are initialized
        // afterwards, so waiters may continue before Plugin.init has completed.
        initialized = true;
        initializerLock.release();
        // Each plugin registered by now gets the application context; plugins registered later are
        // not initialized here.
        Collection<Plugin> plugins = pluginRegistry.values();
        for (Plugin plugin : plugins) {
            plugin.init(getContext());
        }
    }

    /**
     * Resets state so init can be called again; CONNECTIVITY_CHECKER is kept and reused by a
     * retry. The error stays in initializerError for waitForInitialization and getContext. The
     * lock is not released here, so callers must release it.
     */
    private static void onInitError(@NonNull Throwable t) {
        Log.e(TAG, "Error while initializing the Player SDK: " + t.getMessage(), t);
        Crashlog.log(TAG, "Error while initializing the Player SDK: " + t.getMessage());
        Crashlog.report(t);
        ctx = null;
        DEFAULT_KEY_STORE = null;
        TRACK_TYPE_PROVIDER = null;
        initializerCreated = false;
        initializerError = t;
    }

    private static class InitializerThread extends Thread {
        @Override
        public void run() {
            try {
                CLLibraryLoader.load();
                // The license is checked only when the native loader is enabled.
                if (CLLibraryLoader.ENABLED && !validateLicense()) {
                    throw new BranovexPlayerException(2, 8,
                            "Error while initializing the Player SDK",
                            new BranovexPlayerException(2, 23, "Invalid license!", null));
                }
                // Completion is handed to the main thread, and the lock stays held until
                // postLicenseLoading releases it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postLicenseLoading();
                    }
                });
            } catch (Throwable t) {
                // Release here on failure, because postLicenseLoading will not run.
                onInitError(t);
                initializerLock.release();
            }
        }
    }
}
