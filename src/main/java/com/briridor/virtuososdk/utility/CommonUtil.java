package com.briridor.virtuososdk.utility;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.briridor.VirtuosoSDK;
import com.briridor.virtuoso.net.security.VSInternalExtension;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.subscriptions.SubscriptionsService;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IInternalBackplaneSettings;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.service.VirtuosoServiceStarter;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared constants and static helpers for the SDK. Static state here is process-wide: the
 * application context, proxy, caches, socket factory and looper thread. Loading the class starts
 * the looper thread.
 */
public final class CommonUtil {

    public static final int DEFAULT_PROGRESS_UPDATE_PERCENT_INTERVAL = 1;
    public static final long DEFAULT_PROGRESS_UPDATE_TIME_INTERVAL = 3000L;
    public static final int DEFAULT_SEGMENT_NOTIFICATION_RATE = 10;

    public static final String CELL_QUOTA_USED="cell_quota_used";
    public static final String CELL_QUOTA_START="cell_quota_start_date";
    public static final String REGISTRATION_USER="registration_user";
    public static final String REGISTRATION_GROUP="registration_group";
    public static final String REGISTRATION_URL="registration_url";
    public static final String REGISTRATION_STATUS="registration_status";
    public static final String LAST_USED_PUBLIC = "lpublic";
    public static final String LAST_USED_PRIVATE = "lprivate";
    public static final String LAST_AUTHENTICATION = "last_authentication";
    public static final String SEGMENT_PROGRESS_RATE = "segment_download_progress_rate";
    public static final String INTENT_BOOT="android.intent.action.BOOT_COMPLETED";
    public static final String INTENT_PACKAGE_REMOVED="android.intent.action.PACKAGE_REMOVED";
    //Setting
    public static final String EXTRA_SETTING_FLAGS_CHANGED="flags";

    public static final String SDK_FEATURE_FLAGS="sdkfeatureflags";
    public static final String EXTRA_ENGINE_STATUS = "engineStatus";

    public static final String EXTRA_BASE_DESTINATION_PATH = "root_destination_path";
    public static final String EXTRA_ROOT_KEYSTORE_DIR = "root_keystore_dir_path";
    public static final String EXTRA_FORCE_BACKPLANE_SYNC = "force_backplane_sync";
    public static final String EXTRA_CELL_QUOTA = "cell_data_quota";
    public static final String EXTRA_BEARER = "bearer";
    public static final String EXTRA_MAX_DOWNLOAD_SIZE = "max_download_size";
    public static final String EXTRA_MAX_DOWNLOAD_SIZE_CELLULAR = "max_download_size_cellular";
    public static final String EXTRA_MAX_STORAGE = "max_storage";
    public static final String EXTRA_DOWNLOAD_ENABLED = "download_enabled";
    public static final String EXTRA_DELETION_DURING_IDLE_FORCED_NEW_IDLE = "forceIdleOnNewItemAfterDeleteDuringIdle";

    public static final String EXTRA_LICENSE_KEY="license_key";
    public static final String EXTRA_LICENSE_SIG="license_signature";

    public static final String EXTRA_BEARER_ACTION = "bearer_action";
    public static final String EXTRA_MANAGE_FILES_ACTION = "manage_files_action";
    public static final String EXTRA_MANAGE_FILES_INDEX = "manage_files_index";
    public static final String EXTRA_MANAGE_FILES_LIST_SIZE = "manage_files_list_size";
    public static final String EXTRA_DELETE_ASSET="delete_asset";
    public static final String EXTRA_DELETE_ASSET_ARRAY="delete_asset_arr";
    public static final String EXTRA_BATTERY_THRESHOLD = "battery_threshold";
    public static final String EXTRA_DESTINATION_PATH = "destination_path";

    public static final String EXTRA_OVERRIDDEN_BATTERY_THRESHOLD = "battery_threshold_override";
    public static final String EXTRA_OVERRIDDEN_CELL_QUOTA="cell_data_quota_override";
    public static final String EXTRA_OVERRIDDEN_MAX_STORAGE="max_storage_override";
    public static final String EXTRA_OVERRIDDEN_DESTINATION_PATH = "destination_path_override";
    public static final String EXTRA_OVERRIDDEN_HEADROOM="headroom_override";

    // the extra name for a feed object
    public static final String EXTRA_FEED = "virtuoso_feed";
    // the extra name for a file object
    public static final String EXTRA_FILE = "virtuoso_file";
    // the extra name for an event
    public static final String EXTRA_EVENT = "virtuoso_event";
    public static final String EXTRA_FILE_COUNT = "virtuoso_file_count";
    public static final String EXTRA_FILE_LISTING="virtuoso_files";
    public static final String EXTRA_FILE_CURRENT = "virtuoso_file_current";
    public static final String EXTRA_FILE_EXPECTED = "virtuoso_file_expected";
    public static final String EXTRA_FILE_GROUP = "virtuoso_file_group";
    public static final String EXTRA_FILE_ID = "virtuoso_file_id";
    public static final String EXTRA_FILE_UUID = "virtuoso_file_uuid";
    public static final String EXTRA_FILE_STATUS = "virtuoso_file_status";
    public static final String EXTRA_FILE_DELETE_REASON="delete_reason";
    public static final String EXTRA_FILE_DELETE_RESULT="file_delete_result";

    public static final String EXTRA_HEADROOM="headroom";
    public static final String EXTRA_STORAGE_USAGE = "storage_usage";
    public static final String EXTRA_NEXT_STORAGE_USAGE = "next_storage_usage";
    public static final String EXTRA_BEARER_DATA_USAGE = "bearer_data_usage";
    public static final String EXTRA_DOWNLOADER_INIT_STATE = "downloader_init_state";

    public static final String EXTRA_DOWNLOAD_FILE_DATA = "download_file_data";
    public static final String EXTRA_DOWNLOAD_UPDATE_DATA = "download_update_data";
    public static final String EXTRA_DOWNLOAD_UPDATE_TYPE = "download_update_type";

    public static final String EXTRA_API_FAILURE = "did_fail";
    public static final String EXTRA_BACKPLANE_CB_TYPE = "backplane_callback_type";
    public static final String EXTRA_BACKPLANE_DEVICE = "backplane_device";
    public static final String EXTRA_BACKPLANE_DEVICE_ARRAY = "backplane_device_array";
    public static final String EXTRA_BACKPLANE_DEVICE_DATA = "backplane_device_data";
    public static final String EXTRA_BACKPLANE_DEVICE_DATA_ARRAY = "backplane_device_data_array";
    public static final String EXTRA_GCM_REGISTRATION_ID = "gcm_registration_id";
    public static final String EXTRA_NICK_NAME = "nickname";
    public static final String EXTRA_REMOTE = "virtuoso.intent.action.BACKPLANE_REMOTE_WIPE.remote";
    public static final String EXTRA_UUID = "uuid";

    public static final String DEFAULT_CONFIGURED_SEGMENT_RATE="default_configuration_segment_rate";
    public static final String CLIENT_CONFIGURED_HEADERS="client_configuration_headers";
    public static final String CLIENT_CONFIGURED_SOCKET_TIMEOUT="client_configuration_socket_to";
    public static final String CLIENT_CONFIGURED_CONNECTION_TIMEOUT="client_configuration_conn_to";
    public static final String CLIENT_CONFIGURED_SEGMENT_RATE="client_configuration_segment_rate";

    public static final String LICENSE_FAILURE_REAON="license_failure_reason";
    public static final String EXTRA_FAILURE_REASON = "failure_reason";
    public static final String EXTRA_FAILURE_REASON_CODE = "failure_reason_code";

    public static final String EXTRA_FILE_COLLECTION_IDENTIFIER = "virtuoso_collection";
    public static final String EXTRA_DOWNLOADED_FILE_SIZE = "virtuoso_file_segment_size";
    public static final String EXTRA_FILE_COLLECTION_CONTENT = "virtuoso_collection_content";
    public static final String EXTRA_FILE_COLLECTION_MANAGE_ADD_TO_Q = "virtuoso_collection_content_add_to_queue";

    public static final String EXTRA_THROTTLE_DOWNLOAD = "throttle_download";

    /**
     * Constants used to control behaviour of the client backplane.
     * <ul><li>NONE</li> <li>DISABLE_BACKPLANE (corresponds to Boolean value from manifest)</li></ul>
     *
     */
    public static final class Feature {

        private Feature(){}

        /**
         * No opts
         */
        public static final int NONE = 0;

        /**
         * Block queue on Error
         */
        public static final int BLOCK_QUEUE_ON_ERROR = 1 << 0;

        /**
         * Disable Backplane. This also corresponds to the Boolean value
         * set in the App's manifest &lt;meta-data&gt;.
         */
        public static final int DISABLE_BACKPLANE = 1 << 1;

        /**
         * Each feature is a single bit, so features combine with bitwise OR. NONE (0) sets no bit.
         */
        public final static int INTERNAL_ENABLE_BACKPLANE = 1 << 2;
    }

    /**
     * Constants used for different types of file operations
     *
     *
     */
    public static final class FileAction {

        private FileAction(){}

        /**
         * Default file action
         */
        public static final int ADD=0;
        /**
         * File added to collection.
         */
        public static final int ADD_TO_COLLECTION=1;
        /**
         * File moved between collections.
         */
        public static final int MOVE=2;
        /**
         * Remove file from collection.
         */
        public static final int REMOVE=3;
        /**
         * Get list of all queued content
         */
        public static final int LIST_QUEUED=4;
        /**
         * Get list of all downloaded content
         */
        public static final int LIST_DOWNLOADED=5;
        /**
         * Get list of all queued and downloaded content
         */
        public static final int LIST_ALL=6;
        /**
         * Remove all content from current queue
         */
        public static final int REMOVE_ALL_FROM_QUEUE=7;
        /**
         * Remove all content from current queue and disk
         */
        public static final int REMOVE_ALL=8;
        /**
         * Expire a specific asset
         */
        public static final int EXPIRE=9;
        /**
         * Update properties of a specific asset.
         */
        public static final int UPDATE=10;
    }

    /**
     * Constants used for different types of network bearers.
     *
     * <ul><li>WIFI</li><li>CELLULAR</li></ul>
     *
     */
    public static final class BearerType {

        private BearerType(){}

        /**
         * Wifi bearer
         */
        public static final int WIFI=1;
        /**
         * Cellular bearer
         */
        public static final int CELLULAR=1 << 1;
        /**
         * No bearer
         */
        public static final int NONE=0;
    }
    /**
     * Constants for different types of network bearer actions (download and upload)
     *
     *
     *
     */
    public static final class BearerAction {

        private BearerAction(){}

        /**
         * Upload action
         */
        public static final int UPLOAD=0;
        /**
         * Download action.
         */
        public static final int DOWNLOAD=1;
    }



    /**
     * Internal File Callback Types.  Used by the backplane to communicate
     * various notifications to client.
     *
     * <b>DO NOT USE</b> .  These are for internal use only.
     *
     *
     */
    public static final class DownloadCallbackType {

        private DownloadCallbackType(){}

        /**
         * Values are not declared in numeric order, and 5 is unassigned. A new type needs a number
         * that is not listed here.
         */
        public static final int STATUS_CHANGE = 0;
        public static final int PROGRESS_UPDATE = 2;
        public static final int DOWNLOAD_START = 1;
        public static final int DOWNLOAD_END = 3;
        public static final int DOWNLOAD_QUEUE_CHANGE = 4;
        public static final int FULL_LIST_CHANGE=6;
        public static final int LIST_FILES=7;
        public static final int LIST_FILES_ITERATIVELY=8;
        public static final int SETTINGS_CHANGED = 9;
        public static final int ITEM_UPDATE = 10;
        public static final int COLLECTIONS_CHANGED = 11;
        public static final int COLLECTIONS_DELETED = 12;
        public static final int COLLECTION_PROGRESS = 13;
        public static final int COLLECTION_COMPLETE = 14;
        public static final int SEGMENT_COMPLETE = 15;
        public static final int ITEM_DOWNLOAD_REMOVED = 16; // generic file removal
        public static final int FILE_DELETED = 17;
        public static final int FILE_EXPIRED = 18;
        public static final int FILE_WITH_ERROR = 19;
        public static final int DEVICE_UNREGISTRATION = 20;
        public static final int DEVICE_REGISTERED = 21;
        public static final int DEVICE_LISTING = 22;
        public static final int DEVICE_NICKNAME = 23;
        public static final int DEVICE_ENABLE = 24;
        public static final int DEVICE_SETTINGS_SYNC_TO = 25;
        public static final int DEVICE_SETTINGS_SYNC_FROM = 26;
        public static final int DEVICE_SETTINGS_CLEAR = 27;
        public static final int DEVICE_SETTINGS_GET = 28;
        public static final int INVALID_CREDENTIALS = 29;

        public static final int SYNC_COMPLETE = 30;
        public static final int REMOTE_KILL = 31;
        public static final int EVENTS = 32;
        public static final int SUBSCRIBE = 33;
        public static final int UNSUBSCRIBE = 34;
        public static final int SUBSCRIPTIONS = 35;
        public static final int VALIDATED = 36;
        public static final int PROGRESS_UPDATE_PAUSED = 37;

    }

    /**
     * Identifiers for download video files.
     *
     *
     */
    public final static class Identifier {
        private Identifier(){}

        /**
         * Default media type for download files. <b>DO NOT USE</b> .
         */
        public final static int IDENTIFIER=0;
        /**
         * Media type for file downloads.
         */
        public final static int FILE_IDENTIFIER=1;
        /**
         * Reserved media type for folder downloads.
         */
        public final static int RESERVED_FOLDER_IDENTIFIER=2;
        /**
         * Reserved media for general container downloads.
         */
        public final static int RESERVED_CONTAINER_IDENTIFIER=3;
        /**
         * Media type for segmented asset downloads.
         */
        public final static int SEGMENTED_ASSET_IDENTIFIER=4;
        /**
         * Media type for feed downloads. <b>DO NOT USE</b> .
         */
        public final static int FEED_IDENTIFIER=5;
        /**
         * Media type for HLS asset downloads.
         */
        public final static int SEGMENTED_ASSET_IDENTIFIER_HLS=6;
        /**
         * Media type for HSS asset downloads.
         */
        public final static int SEGMENTED_ASSET_IDENTIFIER_HSS=7;
        /**
         * Media type for MPD asset downloads.
         */
        public final static int SEGMENTED_ASSET_IDENTIFIER_MPD=8;
        /**
         * Media type for advert asset downloads.
         */
        public final static int ADVERT_ASSET_IDENTIFIER=9;
    }

    /**
     * Download completion reasons
     *
     */
    public static final class FileDownloadCompletion {

        private FileDownloadCompletion(){}

        public static final int COMPLETE = 0;
        public static final int BLOCKED_CELL = 1;
        public static final int BLOCKED_PAUSED = 2;
        public static final int BLOCKED_BATTERY = 3;
        public static final int BLOCKED_HEADROOM = 4;
        public static final int BLOCKED_STORAGE = 5;
        public static final int BLOCKED_ERROR_HTTP = 6;
        public static final int BLOCKED_ERROR_NETWORK = 7;
        public static final int BLOCKED_ERROR_FILE = 8;
        public static final int BLOCKED_ERROR_MIME = 9;
        public static final int BLOCKED_ERROR_SIZE = 10;
        public static final int BLOCKED_ERROR_MAX_ERRORS = 12;
        public static final int BLOCKED_ERROR_EXPIRED = 13;
        public static final int BLOCKED_UNKNOWN = 14;
        // internal termination reasons
        public static final int PRIORITY_CHANGE = 15;
        public static final int FILE_REMOVED = 16;
        public static final int FILE_EXPIRED = 17;

        // restricted access errors
        public static final  int  BLOCKED_AUTHENTICATION = 18;

        public static final int BLOCKED_MAX_DOWNLOADED_ASSETS = 19;
        public static final int BLOCKED_MAX_ACCOUNT_DOWNLOADS = 20;
        public static final int BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS = 21;
        public static final int BLOCKED_AWAITING_PERMISSION = 22;
        public static final int BLOCKED_EXTERNAL_POLICY = 23;
        public static final int BLOCKED_MAX_ACCOUNT_ASSET_COPIES = 24;
        public static final int BLOCKED_FILESYSTEM = 25;
        public static final int BLOCKED_FILE_PERMISSION = 26;

        /**
         * Every internal-only code is above INTERNAL_COMPLETION_CODE_START (512).
         */
        public static final int INTERNAL_ERROR_RETRY_416 = 513;
        public static final int INTERNAL_ERROR_SANITY_CHECK_FAILURE = 514;
        public static final int INTERNAL_FILE_REMOVED_REMOTELY = 515;
        public static final int INTERNAL_ERROR_THROUGHPUT_DROP = 516;
        public static final int INTERNAL_FLUSHNG_DOWNLOADS = 517;
        public static final int INTERNAL_REPETITIVE_NETWORK_ON_ASSET = 518;
        public static final int INTERNAL_RESET_DOWNLOADS = 519;
        public static final int INTERNAL_ERROR_EXTERNAL_POLICY = 520;


        //start of any internal only codes
        public static final int INTERNAL_COMPLETION_CODE_START = 512;

        // bundle flag indicating remote removal as the reason for a file removal
        public static final String EXTRA_INTERNAL_FILE_REMOVED_REMOTELY = "INTERNAL_FILE_REMOVED_REMOTE";


        /**
         * A few returned names differ from the constant names, for example BLOCKED_ASSET_COPIES
         * and BLOCKED_ERROR_REPETITIVE_NETWORK. Code 11 and any other unlisted value throw
         * IllegalArgumentException.
         */
        public static String FriendlyReason(int reason) {
            switch (reason) {
                case FileDownloadCompletion.COMPLETE:
                {
                    return "COMPLETE";
                }
                case FileDownloadCompletion.BLOCKED_CELL:{
                    return "BLOCKED_CELL";
                }
                case FileDownloadCompletion.BLOCKED_PAUSED:{
                    return "BLOCKED_PAUSED";
                }
                case FileDownloadCompletion.BLOCKED_BATTERY:{
                    return "BLOCKED_BATTERY";
                }
                case FileDownloadCompletion.BLOCKED_HEADROOM:{
                    return "BLOCKED_HEADROOM";
                }
                case FileDownloadCompletion.BLOCKED_STORAGE:{
                    return "BLOCKED_STORAGE";
                }case FileDownloadCompletion.BLOCKED_ERROR_HTTP:{
                    return "BLOCKED_ERROR_HTTP";
                }
                case FileDownloadCompletion.BLOCKED_ERROR_NETWORK:{
                    return "BLOCKED_ERROR_NETWORK";
                }
                case FileDownloadCompletion.BLOCKED_ERROR_FILE:{
                    return "BLOCKED_ERROR_FILE";
                }
                case FileDownloadCompletion.BLOCKED_ERROR_MIME:{
                    return "BLOCKED_ERROR_MIME";
                }
                case FileDownloadCompletion.BLOCKED_ERROR_SIZE:{
                    return "BLOCKED_ERROR_SIZE";
                }
                case FileDownloadCompletion.BLOCKED_ERROR_MAX_ERRORS:{
                    return "BLOCKED_ERROR_MAX_ERRORS";
                }
                case FileDownloadCompletion.BLOCKED_ERROR_EXPIRED:{
                    return "BLOCKED_ERROR_EXPIRED";
                }
                case FileDownloadCompletion.BLOCKED_UNKNOWN:{
                    return "BLOCKED_UNKNOWN";
                }
                case FileDownloadCompletion.PRIORITY_CHANGE:{
                    return "PRIORITY_CHANGE";
                }
                case FileDownloadCompletion.FILE_REMOVED:{
                    return "FILE_REMOVED";
                }
                case FileDownloadCompletion.FILE_EXPIRED:{
                    return "FILE_EXPIRED";
                }
                case FileDownloadCompletion.BLOCKED_AUTHENTICATION:{
                    return "BLOCKED_AUTHENTICATION";
                }
                case FileDownloadCompletion.BLOCKED_MAX_DOWNLOADED_ASSETS:
                {
                    return "BLOCKED_MAX_DOWNLOADED_ASSETS";
                }
                case FileDownloadCompletion.BLOCKED_MAX_ACCOUNT_DOWNLOADS:
                {
                    return "BLOCKED_MAX_ACCOUNT_DOWNLOADS";
                }
                case FileDownloadCompletion.BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS:
                {
                    return "BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS";
                }
                case FileDownloadCompletion.BLOCKED_AWAITING_PERMISSION:
                {
                    return "BLOCKED_AWAITING_PERMISSION";
                }
                case FileDownloadCompletion.BLOCKED_EXTERNAL_POLICY:
                {
                    return "BLOCKED_EXTERNAL_POLICY";
                }
                case FileDownloadCompletion.BLOCKED_MAX_ACCOUNT_ASSET_COPIES:
                {
                    return "BLOCKED_ASSET_COPIES";
                }
                case FileDownloadCompletion.BLOCKED_FILESYSTEM:
                {
                    return "BLOCKED_FILESYSTEM_UNAVAILABLE";
                }
                case FileDownloadCompletion.BLOCKED_FILE_PERMISSION:
                {
                    return "BLOCKED_FILE_PERMISSIONS";
                }
                case FileDownloadCompletion.INTERNAL_ERROR_RETRY_416:
                {
                    return "INTERNAL_ERROR_RETRY_416";
                }
                case FileDownloadCompletion.INTERNAL_ERROR_SANITY_CHECK_FAILURE:
                {
                    return "INTERNAL_ERROR_SANITY_CHECK_FAILURE";
                }
                case FileDownloadCompletion.INTERNAL_FILE_REMOVED_REMOTELY:
                {
                    return "INTERNAL_FILE_REMOVED_REMOTELY";
                }
                case FileDownloadCompletion.INTERNAL_ERROR_THROUGHPUT_DROP:
                {
                    return "INTERNAL_ERROR_THROUGHPUT_DROP";
                }
                case FileDownloadCompletion.INTERNAL_FLUSHNG_DOWNLOADS:
                {
                    return "INTERNAL_FLUSHNG_DOWNLOADS";
                }
                case FileDownloadCompletion.INTERNAL_REPETITIVE_NETWORK_ON_ASSET:
                {
                    return "BLOCKED_ERROR_REPETITIVE_NETWORK";
                }
                case FileDownloadCompletion.INTERNAL_RESET_DOWNLOADS:
                {
                    return "INTERNAL_RESET_DOWNLOADS";
                }
                case FileDownloadCompletion.INTERNAL_ERROR_EXTERNAL_POLICY:
                {
                    return "INTERNAL_EXTERNAL_POLICY_ERROR";
                }
            }
            throw new IllegalArgumentException("not a valid completion reason : " + reason);
        }

        /**
         * Maps a blocking completion reason to the engine blocked status value.
         * @param fileDownloadCompletionReason {@link FileDownloadCompletion} value
         * @return the engine blocked status that corresponds to the completion reason
         */
        public static int EngineBlockedReason(int fileDownloadCompletionReason) {
            // Each engine status is a distinct power of two: 1, 2, 4, 8, 16 or 32. Several reasons
            // share one value. Network-type causes give 2, headroom and storage give 4, and the
            // limit and policy causes give 32. Reasons that do not block, such as COMPLETE,
            // BLOCKED_PAUSED and PRIORITY_CHANGE, throw.
            switch (fileDownloadCompletionReason) {
                case BLOCKED_CELL:
                case BLOCKED_ERROR_HTTP:
                case BLOCKED_ERROR_NETWORK:
                case INTERNAL_REPETITIVE_NETWORK_ON_ASSET:
                    return 2;
                case BLOCKED_BATTERY:
                    return 1;
                case BLOCKED_HEADROOM:
                case BLOCKED_STORAGE:
                    return 4;
                case BLOCKED_FILESYSTEM:
                    return 8;
                case BLOCKED_FILE_PERMISSION:
                    return 16;
                case BLOCKED_MAX_DOWNLOADED_ASSETS:
                case BLOCKED_MAX_ACCOUNT_DOWNLOADS:
                case BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS:
                case BLOCKED_AWAITING_PERMISSION:
                case BLOCKED_EXTERNAL_POLICY:
                case BLOCKED_MAX_ACCOUNT_ASSET_COPIES:
                case INTERNAL_ERROR_EXTERNAL_POLICY:
                    return 32;
                default:
                    throw new IllegalArgumentException("not a valid blocked completion reason : " + fileDownloadCompletionReason);
            }
        }

    }

    /**
     * Verifies the license stored for this SDK instance.
     *
     *
     */
    public static final class LicenseVerifier {

        private final IInternalBackplaneSettings settings;
        private final RegistryInstance registry;
        private final Context context;
        private final String authority;
        private final VirtuosoClock clock;

        /**
         * @param aSettings
         * @param aRegistry
         */
        public LicenseVerifier(IInternalBackplaneSettings aSettings,
                               RegistryInstance aRegistry)
        {
            // The clock is fetched for this settings object's authority and reloaded now. verify()
            // reloads it again before each use.
            settings = aSettings;
            registry = aRegistry;
            context = aSettings.context();
            authority = aSettings.authority();
            clock = VirtuosoClock.getInstance(context, authority).reloadIfNeeded();
        }

        /**
         * The registry is read again on every call; nothing is cached.
         */
        public InstallDateValues installDatevalues()
        {
            return new InstallDateValues(parseInstallDate() );
        }

        public class InstallDateValues
        {
            /**
             * flag setting that determines whether the License is valid or not
             */
            public boolean verified = false;
            /**
             * a timestamp indicating when the client was installed
             */
            public long installDate = 0;

            /**
             * verified is true only for a strictly positive timestamp, so both -1 (invalid) and 0
             * count as unverified.
             */
            private InstallDateValues(long aInstallDate)
            {
                super();
                this.installDate = parseInstallDate();
                this.verified = this.installDate > 0;
            }
        }

        /**
         * The "ids" registry entry must read "<seconds>:<hex>". The hex part is the SHA-256 of the
         * seconds text, a fixed string and the seconds text again. A missing entry, a wrong number
         * of parts, a hex mismatch or non-numeric seconds all give -1. Callers treat any value
         * below 0 as having no install date.
         */
        private long parseInstallDate(){
            String td = registry.get("ids");
            if(TextUtils.isEmpty(td)){
                return -1;
            }
            String[] spl=td.split(":");
            if(spl.length!=2){
                return -1;
            }
            String test=spl[0]+"example"+spl[0];
            String verify = "0";
            try {
                MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
                digest.reset();
                byte[] rt = digest.digest(test.getBytes());
                BigInteger i = new BigInteger(1, rt);
                // BigInteger.toString(16) drops leading zero digits, so a digest that starts with
                // zero bits gives fewer than 64 characters. The stored hex has to match that
                // shortened form exactly.
                verify = i.toString(16);
            }catch(NoSuchAlgorithmException ex){
                CnCLogger.Log.e("Caught NoSuchAlgorithmException during ids validation");
            }
            // If SHA-256 was unavailable, verify is still "0", and this comparison rejects the
            // entry.
            if(!spl[1].equals(verify)){
                return -1;
            }
            long timestamp=-1;
            try{
                timestamp = Long.parseLong(spl[0]);
            }catch(NumberFormatException ex){
                CnCLogger.Log.e("Caught NumberFormatException whilst retrieving ids");
            }
            return timestamp;
        }

        /**
         * Validates the license keys stored by SDK for this instance of Virtuoso.
         * This requires an entry in the registry for the ids.
         *
         * @return {@link LicenseValues } structure that contains a field indicating the license <code>state</code>
         */
        public LicenseValues verify()
        {
            // Checks run in a fixed order and the first failure wins. The order is: empty key or
            // signature, missing key pair, signature mismatch, unreadable license JSON, SDK
            // version, clock, absolute expiry, then days since install. VALIDATED (0) is set only
            // when every step passes.
            LicenseValues licenseValues = new LicenseValues();

            String eVal = settings.getLicenseKey();
            String eSignature = settings.getLicenseSignature();
            if (TextUtils.isEmpty(eVal) || TextUtils.isEmpty(eSignature)) {
                return licenseValues.setError(LICENSE_IS_EMPTY);
            }

            String pkey = settings.getPublicKey();
            String privateKey = settings.getPrivateKey();

            if (pkey == null || privateKey == null) {
                return licenseValues.setError(DATA_IS_EMPTY);
            }

            // The signature covers the license key followed by the public key. That text is Base64
            // encoded without line breaks, then HMAC-SHA256 is taken with the private key as key.
            // The hex result must equal the stored signature exactly, and Hex.encodeHex writes
            // lowercase.
            String test = eVal + pkey;

            String enc = null;

            try {
                String encoded = Base64.encodeToString(test.getBytes(), Base64.NO_WRAP);
                enc = encodeHmacSHA256(privateKey, encoded);

                if (!enc.equals(eSignature)) {
                    return licenseValues.setError(DECODE_FAILURE);
                }

            } catch (Exception ex) {
                // Any crypto or encoding exception is reported as DECODE_FAILURE_OTHER, which
                // keeps it apart from a plain signature mismatch.
                CnCLogger.Log.e("Caught "+ex.getClass().getSimpleName()+" during license validation");
                return licenseValues.setError(DECODE_FAILURE_OTHER);
            }

            String testLic = new String(Base64.decode(eVal, Base64.NO_WRAP));
            try {
                // The decoded license must hold max_sdk as a string and expire_date and
                // expire_days as numbers. A missing or mistyped field throws JSONException and
                // ends as BAD_FORMAT.
                JSONObject eObj = new JSONObject(testLic);
                String max = eObj.getString("max_sdk");
                long expiry = eObj.getLong("expire_date");
                long days = eObj.getLong("expire_days");


                // These values are stored before the remaining checks, so the caller still sees
                // them when a later step sets an error.
                licenseValues.setVersion(max).setExpiryDate(expiry).setExpiryDays(days);

                // compares the SDK version with the maximum allowed version
                if(!max.equals("0.0")) {
                    // Only the first two dot-separated parts are compared, using String.compareTo.
                    // The license fails when either its major or its minor part sorts below the
                    // SDK's.
                    String[] sdkParts = VirtuosoSDK.VERSION.split("\\.");
                    String[] maxParts = max.split("\\.");
                    // This block and the next one only log. The decision is made by the combined
                    // test further down.
                    if((maxParts.length>=1) && (sdkParts.length>=1)) {
                    	CnCLogger.Log.d("Has Major. allowed: "+ maxParts[ 0 ] +" current "+ sdkParts[ 0 ]);
                        if (maxParts[0].compareTo(sdkParts[0]) < 0) {
                        	CnCLogger.Log.d("Allowed Major is Less");                
                        } else {
                        	CnCLogger.Log.d("Allowed Major OK");
                        }
                    }
                    if((maxParts.length>=2) && (sdkParts.length>=2)) {
                    	CnCLogger.Log.d("Has Minor. allowed: "+ maxParts[ 1 ] +" current "+ sdkParts[ 1 ]);
                        if (maxParts[1].compareTo(sdkParts[1]) < 0) {
                        	CnCLogger.Log.d("Allowed Minor is Less");                
                        } else {
                        	CnCLogger.Log.d("Allowed Minor OK");
                        }
                    }

                    if (((maxParts.length>=1) && (sdkParts.length>=1))&&(maxParts[0].compareTo(sdkParts[0]) < 0)
                        || ((maxParts.length>=2) && (sdkParts.length>=2))&&((maxParts[1].compareTo(sdkParts[1])) < 0)) {
                        CnCLogger.Log.e("License sdk version failed "+max+" < "+VirtuosoSDK.VERSION);
                        return licenseValues.setError(VERSION_MISMATCH);
                    }

                }


                // The clock must report trusted() before its time is used. This test runs even
                // when neither expiry limit is set, so an untrusted clock always fails the
                // license.
                if (!clock.reloadIfNeeded().trusted()) {
                    return licenseValues.setError(SYSTEM_CLOCK_DEATH);
                }
                long time = clock.reloadIfNeeded().timeInSeconds();

                // expire_date is an absolute time in seconds, on the same scale as the clock. A
                // value of 0 or below means there is no fixed expiry.
                if(expiry>0) {
                    if (time > expiry) {
                        return licenseValues.setError(EXPIRED);
                    }
                }
                // expire_days counts from the install date. With 30 days the allowance is 30 × 24
                // × 3600 = 2,592,000 seconds, and the license expires once now minus that
                // allowance is later than the install time. A value of 0 or below skips this test,
                // and then no install date is needed.
                if(days>0){
                    long secondsInDays=days * 24L * 3600L;
                    long id = parseInstallDate();
                    // A positive day limit needs a valid install date. Without one the result is
                    // NO_IDS, not an expiry.
                    if(id<0){
                        return licenseValues.setError(NO_IDS);
                    }
                    if((time-secondsInDays)>id){
                        return licenseValues.setError(EXPIRED_IDS);
                    }
                }
            } catch (JSONException e) {
                return licenseValues.setError(BAD_FORMAT);
            }

            // Success also goes through setError, so the linked LicenseError is updated to
            // VALIDATED.
            return licenseValues.setError(VALIDATED);

        }

        /**
         * Internal error codes
         */
        protected static final int NONE = -1;
        protected static final int VALIDATED = 0;
        private static final int LICENSE_IS_EMPTY = 4;
        private static final int DATA_IS_EMPTY = 3;
        private static final int DECODE_FAILURE = 1;
        private static final int DECODE_FAILURE_OTHER = 2;
        private static final int BAD_FORMAT = 5;
        private static final int VERSION_MISMATCH = 6;
        private static final int EXPIRED = 7;
        private static final int EXPIRED_IDS = 8;
        private static final int NO_IDS = 9;
        private static final int SYSTEM_CLOCK_DEATH = 10;
    }

    /**
     * Values returned by the LicenseVerifier class. These values set the state in the
     * {@link Common.LicenseError} held by this structure.
     *
     */
    public static final class LicenseValues
    {
        private String version = null;
        private long expiryDate = -1;
        private long expiryDays = -1;
        /**
         * Holds NONE (-1) until the first setError call.
         */
        private int error = LicenseVerifier.NONE;
        private final Common.LicenseError licenseState = new Common.LicenseError();

        LicenseValues()
        {
            // set the pointer to this value
            // that updates as we change our state
            licenseState.setError(LicenseValues.this);
        }

        LicenseValues setVersion(String aVal)
        {
            version = aVal;
            return this;
        }

        LicenseValues setExpiryDate(long aVal)
        {
            expiryDate = aVal;
            return this;
        }

        LicenseValues setExpiryDays(long aVal)
        {
            expiryDays = aVal;
            return this;
        }

        /**
         * license error state when validated. This also updates the
         * {@link Common.LicenseError} state value.
         *
         * @param aVal
         * @return
         */
        LicenseValues setError(int aVal)
        {
            error = aVal;

            // ALWAYS update
            this.licenseState.setError(LicenseValues.this);

            return this;
        }

        /**
         * @return Internal error codes
         */
        public int getError() {
            return error;
        }

        /**
         * @return the {@link Common.LicenseError} field value that is set
         * when {@link LicenseValues} set <code>error</code> field.
         */
        public Common.LicenseError getLicenseState() {
            return licenseState;
        }

        /**
         * @return the maximum SDK version from the license
         */
        public String getVersion() {
            return version;
        }

        /**
         * @return the saved expiry date in seconds
         */
        public long getExpiryDate() {
            return expiryDate;
        }

        /**
         * @return the saved expiry days
         */
        public long getExpiryDays() {
            return expiryDays;
        }
    }

    // The singleton instance
    private  static final LooperThread looperThread = LooperThread.InstanceHolder.INSTANCE;

    static {
        // Starting the thread at class load means the handler is normally ready before the first
        // post. post2 still waits if it is not.
        looperThread.start();
    }

    /**
     * A single background thread that owns a Looper. Runnables given to post() and the delayed
     * settings-error task run on it one at a time, in posting order.
     */
    private static class LooperThread extends Thread {
        private static class InstanceHolder {
            static final LooperThread INSTANCE = new LooperThread();
        }
        /**
         * Thread.start() may run only once per thread. This flag turns repeat calls, from the
         * static block and from post2, into no-ops.
         */
        private final AtomicBoolean started = new AtomicBoolean(false);
        private Handler handler;

        private CnCReentrantLock lock = new CnCReentrantLock();

        /**
         * Satisfied once run() has assigned the handler. startAndAwait waits on it.
         */
        private CnCReentrantLock.AwaitableCondition handlerReady = lock.newCondition(new CnCReentrantLock.Predicate() {
            @Override
            public boolean complete(Object args) {
                return handler!=null;
            }
        });

        @Override
        public void run() {
            try {
                // Create the handler attached to the Looper thread
                Looper.prepare();
                // The handler is assigned under the same lock the waiter holds. signalAll is in
                // finally, so waiters are always woken.
                try{
                    lock.lock();
                    handler = new Handler();
                }finally{
                    handlerReady.signalAll();
                    lock.unlock();
                }
                // Runs until the looper quits or an exception escapes. After that the thread ends
                // and pending or later runnables do not run.
                Looper.loop();
            } catch (Throwable t) {
                CnCLogger.Log.e("Looper died",t);
            }
            CnCLogger.Log.v("Looper finished");
        }

        @Override
        public synchronized void start() {
            //guards against calling start multiple times
            //as start can only be called once according to thread spec
            if (started.compareAndSet(false, true)){
                super.start();
            }
        }

        private void lockHandler(){
            lock.lock();
        }

        private void unlockHandler() {
            lock.unlock();
        }

        private void startAndAwait(){
            // lock the handler and start this thread. The lock is held until the handler is initialized
            //so that the calling thread is forced to await the creation of that handler
            try{
                lockHandler();
                // Calling start() again here does nothing when the static block already started
                // the thread, because start() ignores repeat calls.
                start();
                handlerReady.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }finally{
                unlockHandler();
            }
        }

        private boolean postToHandler(Runnable runnable) {
            return handler.post(runnable);
        }

        /**
         * Called by post(). The handler is checked without the lock, and the caller waits only
         * while it is still null.
         */
        public static void post2(Runnable r){
            LooperThread thread = LooperThread.InstanceHolder.INSTANCE;
            //if the looper has not been set up, start the thread
            if(thread.handler==null){
                thread.startAndAwait();
            }

            //now post to the handler
            thread.postToHandler(r);
        }

    }

    /**
     * Post a runnable to the looper thread. This defers execution of the runnable
     * to the looper thread, using its handler.
     *
     * @param aRunnable
     */
    public static void post(Runnable aRunnable)
    {
        // A null runnable is dropped without being posted.
        if (null != aRunnable) {
            LooperThread.post2(aRunnable);
        }
    }

    private CommonUtil() {
    }

    /**
     * Dump contents of ContentValues to logcat.
     *
     * @param cv the content values to dump
     */
    public static void dumpContentValues(ContentValues cv) {
        dumpContentValues("", cv);
    }

    public static void dumpContentValues(String tag, ContentValues cv) {
        // Entries are not iterated at all unless verbose logging is on.
        if (CnCLogger.Log.isLevel(CommonUtil.CnCLogLevel.VERBOSE)) {
            CnCLogger.Log.v(tag + "dumpContentValues ");
            for (Map.Entry<String, Object> v : cv.valueSet())
                CnCLogger.Log.v("key: " + v.getKey() + ", value: " + v.getValue());
        }
    }

    public static boolean exists(Context context, Uri uri, String idColumnName,
                                 String localId) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{
                idColumnName
        };
        boolean rtn = false;
        try {
            // localId is passed as a bound argument for an exact match on idColumnName. The result
            // is true when at least one row comes back and false for a null cursor.
            cursor = resolver.query(uri, projection, idColumnName + "=?", new String[]{localId}, null);
            if (cursor != null) {
                if (0 < cursor.getCount()) {
                    // found the record
                    rtn = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return rtn;
    }

    public static String encodeHmacSHA256(String aKey, String aData)
            throws NoSuchAlgorithmException, UnsupportedEncodingException,
            InvalidKeyException {
        // Key and data are both taken as UTF-8 bytes. The 32-byte MAC is returned as 64 lowercase
        // hex characters.
        String HMAC_SHA256 = "HmacSHA256";
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(aKey.getBytes("UTF-8"), HMAC_SHA256));
        byte[] rawHmac = mac.doFinal(aData.getBytes("UTF-8"));
        return new String(Hex.encodeHex(rawHmac));
    }

    public static boolean getBackplaneIsDisabledInManifest(Context context) {
        boolean disabled = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // disables the backplane.
            disabled = ai.metaData.getBoolean("com.briridor.virtuososdk.backplane.disabled");
        } catch (PackageManager.NameNotFoundException e) {
            CnCLogger.Log.e("issue getting Feature", e);
        }
        return disabled;
    }

    private static final AtomicReference<String> authorityCache = new AtomicReference<String>("");
    private static String licenseManagerClassName="com.briridor.virtuososdk.license.manager.impl";
    private static final AtomicReference<String> licenseManagerNameCache = new AtomicReference<>("");
    private static final AtomicReference<Class<? extends ILicenseManager>> licenseManagerClassRef = new AtomicReference<>(null);
    private static final AtomicBoolean licenseManagerLookupDone = new AtomicBoolean(false);

    private static final AtomicReference<Class<? extends VirtuosoServiceStarter>> serviceStarterClassRef = new AtomicReference<>(null);
    private static final AtomicReference<Class<? extends SubscriptionsService>> subscriptionServiceClassRef = new AtomicReference<>(null);

    /**
     * @param context
     * @return the authority declared in the application's manifest meta-data
     */
    public static String getAuthority(Context context) {
        // An empty string marks the cache as unset. When the manifest has no value, null is
        // stored, which still reads as empty, so the manifest is read again on each call.
        String authority = authorityCache.get();
        if (TextUtils.isEmpty(authority)) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                authority = ai.metaData.getString("com.briridor.virtuososdk.client.pckg");
                authorityCache.compareAndSet("", authority);
            } catch (PackageManager.NameNotFoundException e) {
                CnCLogger.Log.v("This exception was handled gracefully.  It is logged here for tracking purposes.", e);
            }
        }
        return authority;
    }

    /**
     *
     * @param context
     * @return the license manager class declared in the manifest, or null
     */
    public static Class<? extends ILicenseManager> getLicenseManagerClass(Context context) {
        // Once lookupDone is set, the cached result is returned without reading the manifest
        // again, and that result may be null.
        if(licenseManagerLookupDone.get()) {
            return licenseManagerClassRef.get();
        }else{
            String managerClassName = licenseManagerNameCache.get();
            if (TextUtils.isEmpty(managerClassName)) {
                try {
                    ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    managerClassName = ai.metaData.getString(licenseManagerClassName);
                    // licenseManagerClassName is the meta-data key, and its value names the class.
                    // When the key is absent, lookupDone stays false and the manifest is read
                    // again on the next call.
                    licenseManagerNameCache.compareAndSet("", managerClassName);
                } catch (PackageManager.NameNotFoundException e) {
                    CnCLogger.Log.d("getLicenseManager exception was handled gracefully.  It is logged here for tracking purposes.", e);
                    licenseManagerLookupDone.compareAndSet(false,true);
                }
            }

            if (!TextUtils.isEmpty(managerClassName)) {
                Class<? extends ILicenseManager> managerClass = null;
                try {
                    // asSubclass throws ClassCastException for a class that does not implement
                    // ILicenseManager. That exception is caught below.
                    managerClass = classFromManifestName(context, managerClassName).asSubclass(ILicenseManager.class);

                    licenseManagerClassRef.compareAndSet(null,managerClass);

                } catch (Exception e) {
                    CnCLogger.Log.d("getLicenseManager exception was handled gracefully and is reported for tracking.", e);

                }
                // Marked done even when loading or the cast failed, so every later call returns
                // null.
                licenseManagerLookupDone.compareAndSet(false,true);

                return managerClass;
            }
        }
        return null;
    }

    public static ILicenseManager getLicenseManager(Context context) {
        Class<? extends ILicenseManager> managerClass = getLicenseManagerClass(context);
        if(managerClass!=null){
            try {
                // Creates a new instance on every call through the no-argument constructor. Any
                // failure to construct yields null.
                return managerClass.newInstance();
            } catch (Exception e) {
                CnCLogger.Log.d("getLicenseManager exception was handled. Logged here for tracking purposes.", e);
            }
        }
        return null;
    }

    private static Context appContext;

    public static Context getApplicationContext() {
        return appContext;
    }

    /**
     * The broadcast, registration, cookie and SSL helpers all read this value, so it must be set
     * before they are used.
     */
    public static void setApplicationContext(Context aContext) {
        appContext = aContext;
    }

    // Static local store for current proxy value.
    private static String proxy=null;

    public static String getProxy() {
        return proxy;
    }

    /**
     * Set the local static proxy value.
     *
     * @param aProxy the proxy string to set
     */
    public static void setProxy(String aProxy) {
        proxy = aProxy;
    }

    /**
     * Writes {"name":[{"k1":"v1"},{"k2":"v2"}]}, one single-key object per entry. Each value is
     * written as its toString() text, and a null value as the text null. A null or empty bundle
     * gives null. The default name "woop" must match the name given to jsonStringToBundle.
     */
    public static String bundleToJsonString(Bundle aBundle, String aBundle_name) {
        if (TextUtils.isEmpty(aBundle_name))
            aBundle_name = "woop";
        String rtn = null;
        if (null != aBundle) {
            if (!aBundle.isEmpty()) {
                Set<String> keys = aBundle.keySet();

                StringBuilder builder = new StringBuilder();
                boolean first = true;
                if (!keys.isEmpty())
                    builder.append("{\"" + aBundle_name + "\":[");
                for (String key : keys) {
                    if (!first)
                        builder.append(",");
                    Object object = aBundle.get(key);
                    String value = null;
                    if (null != object)
                        value = object.toString();
                    builder.append("{\"");
                    builder.append(key);
                    builder.append("\":\"");
                    builder.append(value);
                    builder.append("\"}");
                    first = false;
                }
                if (builder.length() > 0)
                    builder.append("]}");
                rtn = builder.toString();
            }
        }
        return rtn;
    }

    /**
     * Reverses bundleToJsonString. Every value comes back as a String, so original types are lost,
     * and the text null in any letter case becomes a null entry. Empty input, invalid JSON or a
     * missing array name gives null.
     */
    public static Bundle jsonStringToBundle(String json, String aIdentifier) {
        if (TextUtils.isEmpty(json))
            return null;
        if (TextUtils.isEmpty(aIdentifier))
            aIdentifier = "woop";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray root = jsonObject.getJSONArray(aIdentifier);
            Bundle bundle = new Bundle();
            for (int k = 0; k < root.length(); ++k) {
                JSONObject obj = root.getJSONObject(k);

                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = obj.optString(key);
                    if (null != value) {
                        if ("null".equalsIgnoreCase(value))
                            value = null;
                    }
                    bundle.putString(key, value);
                }
            }
            return bundle;
        } catch (JSONException e) {
            CnCLogger.Log.e(CommonUtil.class.getName(), "Invalid JSON object for conversion", e);
        }
        return null;
    }

    /**
     * Convert megabytes to bytes.
     *
     * @param aMBValue the value in MB to convert
     * @return the value in bytes. If the specified value is less than 0, then -1 is returned.
     */
    public static double toBytes(double aMBValue) {
        if (aMBValue < 0)
            return -1;
        // Example: 1.5 MB gives 1,572,864 bytes.
        return (aMBValue * 1024d * 1024d);
    }

    public static long toBytes(long aMBValue) {
        if (aMBValue < 0)
            return -1;
        // Any negative input gives -1, not a scaled negative. Inputs above Long.MAX_VALUE /
        // 1,048,576, about 8.8 × 10^12 MB, overflow.
        return (aMBValue * 1024l * 1024l);
    }

    /**
     * Convert bytes to megabytes.
     *
     * @param aBytesValue the value in bytes to convert
     * @return the value in MB. If the specified value is less than 0, then -1 is returned,
     * except for -1000 which is returned unchanged.
     */
    public static double toMbytes(double aBytesValue) {
        if (aBytesValue < 0) {
            // The cast truncates toward zero, so -1000.4 also returns -1000. Every other negative
            // value gives -1.
            int test = ((int) aBytesValue);
            switch (test) {
                case (-1000): // -1000 is passed through unchanged
                    return -1000;
                default:
                    return -1;
            }
        }
        // Example: 5,242,880 bytes gives 5.0 MB.
        return (aBytesValue / 1024d / 1024d);
    }

    /**
     * Check that the VirtuosoService is exported, using the package manager.
     *
     * @param context
     * @return true if the service is exported,
     */
    public static boolean isExported(Context context) {
        // The service is matched by its fully qualified class name. The result is false when it is
        // not declared or the package lookup fails.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            CnCLogger.Log.i("Package name: " + packageInfo.packageName);
            for (ServiceInfo si : packageInfo.services) {

                if (TextUtils.equals(si.name, "com.briridor.virtuososdk.service.VirtuosoService")) {
                    if (si.exported) {
                        CnCLogger.Log.i("Exported: " + packageInfo.packageName);
                        return true;
                    } else {
                        CnCLogger.Log.i("Not Exported: " + packageInfo.packageName);
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            CnCLogger.Log.e("cannot find own package", e);

        }
        return false;
    }

    /**
     * Checks that the disk is mounted for access before attempting to execute.
     *
     * @return True if the disk is healthy, false otherwise.
     */
    public static boolean diskStatusIsOkay(ClientStorageInfo csi) {
        // Storage figures are refreshed first. Two conditions must both hold: the state is
        // mounted, and more than 0.008 MB is available, which is 0.008 × 1,048,576 ≈ 8,389 bytes.
        csi.update();
        String diskStatus = Environment.getExternalStorageState();
        CnCLogger.Log.d("com.example.virtuososdk.disk.check diskStatus is " + diskStatus);
        return diskStatus.equals(Environment.MEDIA_MOUNTED)
                && CommonUtil.toMbytes(csi.getAvailable()) > 0.008;
    }

    /**
     * Gets the available cell quota
     *
     * @param aRegistry    the registry object
     * @param aldbSettings the settings object
     * @return the available cell quota
     */
    public static double availableCellQuota(RegistryInstance aRegistry, Settings aldbSettings) {
        // The quota from settings is in MB and converted to bytes, then the stored used figure is
        // subtracted. Example: a quota of 100 gives 104,857,600; minus 4,857,600 used leaves
        // 100,000,000. Negative results are clamped to 0.
        double rtn = cellquota(aldbSettings) - usedCellQuota(aRegistry);
        return ((rtn < 0) ? 0 : (rtn));
    }

    /**
     * Used to get the current used cell quota value from the registry, parsed
     * into a double format.
     *
     * @param aRegistry the registry object
     * @return the used cell quota, if an invalid an 0.0 is returned
     */
    public static double usedCellQuota(RegistryInstance aRegistry) {
        double quota;
        String val = aRegistry.get(CELL_QUOTA_USED);
        if (!TextUtils.isEmpty(val)) {
            // A non-numeric stored value throws NumberFormatException to the caller. Only a null
            // or empty value falls back to 0.
            quota = Double.parseDouble(val);
        } else {
            quota = 0.0;
        }
        return quota;
    }

    /**
     * Gets the cellular data quota from the settings, in bytes.
     *
     * @param aSettings the settings object
     * @return the amount of bytes for the cell quota
     */
    public static double cellquota(Settings aSettings) {
        return CommonUtil.toBytes(aSettings.getCellularDataQuota());
    }

    /**
     * Used to check if the cellular data quota is exceeded or not.
     *
     * @param aldbSettings the settings object
     * @param aRegistry    the registry object
     * @return True if the cell quota is okay, false otherwise.
     */
    public static boolean cellularDataQuotaOK(Settings aldbSettings, RegistryInstance aRegistry) {
        //there may be no cap to download using cellular
        if(aldbSettings.getCellularDataQuota()<0) {
            return true;
        } else {
            // Reached only for a quota of 0 or more. The negative test must come first:
            // availableCellQuota would clamp the -1 from toBytes to 0 and report no quota left. A
            // quota of exactly 0 always gives false.
            return (availableCellQuota(aRegistry, aldbSettings) > 0);
        }
    }

    /**
     * Build a url or playlist reference to access content.
     * <p/>
     * Parses the parameters into a String that represents the url to content.
     *
     * @param localserver the host address of the server in use
     * @param aFilePath   the destination path of the file
     * @param authority   the path element placed before the playlist name
     * @param assetUUID   the asset UUID
     * @param playlistType the type of the asset
     * @return the formatted url or playlist to access video content.
     */
    public static String createPlaylistFile(String localserver,
                                            String aFilePath, String authority, String assetUUID, int playlistType) {
        String filePath;
        // A null path still yields a URL, just one without a directory part.
        if (aFilePath == null) {
            CnCLogger.Log.e("createPlaylistFile : filePath is null setting as EMPTY but playlist will be INVALID! ");
            filePath = "";
        } else {
            filePath = aFilePath;
        }
        if (localserver == null) {
            localserver = "";
        }
        // First check that the file path ends with a '/'
        if (!filePath.endsWith("/")) {
            filePath += "/";
        }
        // Check we have a separator between server and path
        if (!localserver.endsWith("/") && !filePath.startsWith("/")) {
            localserver += "/";
        }
        // Check we aren't doubling our slashes
        if (localserver.endsWith("/") && filePath.startsWith("/")) {
            // Example: server "srv/" and path "/d" become "srv" and "/d/", so the join has one
            // slash: "srv/d/".
            localserver = localserver.substring(0, localserver.lastIndexOf("/"));
        }
        // Now set correct file name
        if (6 == playlistType) {
            filePath += authority + "/playlist.m3u8";
        } else if (7 == playlistType) {
            filePath += authority + "/" + assetUUID + ".ism/Manifest";
        } else if (8 == playlistType) {
            filePath += authority + "/playlist.mpd";
        }
        return localserver + filePath;
    }


    /*
     * Returns the SDK result value in relation to the integer result
     * code returned by the backplane wrapper.
     */
    public static int backplaneResponseCodeToResult(int aResultOrdinal) {
        // Only SUCCESS, INVALID_CREDENTIALS, UNREGISTERED_DEVICE, DEVICE_DOWNLOAD_LIMIT_REACHED
        // and INVALID_LICENSE get their own result. Every other code, including INTERNAL_ERROR and
        // the download-denied codes, maps to 1.
        CnCLogger.Log.d("backplaneResultOrdinal "+aResultOrdinal);
        int result;
        switch (aResultOrdinal) {
            case BackplaneResponseCode.SUCCESS:
                result= 0;
                break;
            case BackplaneResponseCode.INVALID_CREDENTIALS:
                result= 4;
                break;
            case BackplaneResponseCode.UNREGISTERED_DEVICE:
                result= 2;
                break;
            case BackplaneResponseCode.DEVICE_DOWNLOAD_LIMIT_REACHED:
                result= 3;
                break;
            case BackplaneResponseCode.INVALID_LICENSE:
                result= 5;
                break;
            default:
                result= 1;
                break;
        }
        return result;
    }

    public static ActivityInfo[] appReceivers(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            CnCLogger.Log.i("Package name: " + packageInfo.packageName);
            CnCLogger.Log.i("Context Package name: " + context.getPackageName());
            return packageInfo.receivers;
        } catch (PackageManager.NameNotFoundException e) {
            CnCLogger.Log.e("cannot find own package", e);
            return new ActivityInfo[0];
        }
    }

    // Base for the anonymous one-shot class lookups below
    private abstract static class ClassLookup<T> {}

    public static Class<? extends VirtuosoServiceStarter> appsServiceStarterClass(final Context context) {
        // Scans manifest receivers for the first class assignable to VirtuosoServiceStarter. A
        // null result is not cached, so a failed scan repeats on every call. Concurrent first
        // calls may both scan, and the first non-null result wins.
        if (serviceStarterClassRef.get() == null) {
            serviceStarterClassRef.compareAndSet(null, new ClassLookup<Class<? extends VirtuosoServiceStarter>>() {
                @SuppressWarnings("unchecked")
                Class<? extends VirtuosoServiceStarter> find() {
                    for (ActivityInfo info : CommonUtil.appReceivers(context)) {
                        try {
                            Class<?> candidate = CommonUtil.classFromManifestName(context, info.name);
                            CnCLogger.Log.d("checking %s ", info.name);
                            if (CommonUtil.isServiceStarter(candidate)) {
                                CnCLogger.Log.d("Found ServiceStarter for %s handled ", info.name);
                                return (Class<? extends VirtuosoServiceStarter>) candidate;
                            }
                        } catch (ClassNotFoundException e) {
                            CnCLogger.Log.d("ClassNotFoundException for %s handled ", info.name);
                        } catch (NoClassDefFoundError e) {
                            CnCLogger.Log.d("NoClassDefFoundError for %s handled ", info.name);
                        }
                    }
                    CnCLogger.Log.e("ServiceStarter Not Found");
                    return null;
                }
            }.find());
        }
        return serviceStarterClassRef.get();
    }

    public static boolean isServiceStarter(Class<?> claz) {
        if (claz == null) {
            return false;
        }
        return VirtuosoServiceStarter.class.isAssignableFrom(claz);
    }

    public static boolean isSubscriptionsService(Class<?> claz) {
        if (claz == null) {
            return false;
        }
        return SubscriptionsService.class.isAssignableFrom(claz);
    }

    public static boolean appIsInBackground(Context context) {
        boolean inBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Up to API 20 the app is always reported as foreground. From API 21 it counts as
            // foreground only when a process at IMPORTANCE_FOREGROUND lists this package.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkg : info.pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                inBackground = false;
                            }
                        }
                    }
                }
            } else {
                inBackground = false;
            }
        } catch (NullPointerException e) {
            // A null ActivityManager or process list ends here, and the result stays background.
            CnCLogger.Log.e("Exception determining if app is in background: " + e);
        }
        return inBackground;
    }

    public static String getAppState() {
        // With no application context or no process list, the answer is "background".
        boolean inBackground = true;
        if (appContext != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningAppProcesses();
            if (processes != null && processes.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String pkg : info.pkgList) {
                            if (pkg.equals(appContext.getPackageName())) {
                                inBackground = false;
                            }
                        }
                    }
                }
            }
        }
        return inBackground ? "background" : "foreground";
    }

    public static String getDeviceType() {
        if (appContext == null) {
            return "phone";
        }
        // screen size large or above counts as a tablet
        return (appContext.getResources().getConfiguration().screenLayout & 0xf) >= 3 ? "tablet" : "phone";
    }

    public static Class<?> appsSubscriptionServiceClass(final Context context) {
        // Same lookup as appsServiceStarterClass, but over manifest services, for a
        // SubscriptionsService subclass. A null result is not cached.
        if (subscriptionServiceClassRef.get() == null) {
            subscriptionServiceClassRef.compareAndSet(null, new ClassLookup<Class<? extends SubscriptionsService>>() {
                @SuppressWarnings("unchecked")
                Class<? extends SubscriptionsService> find() {
                    for (ServiceInfo info : CommonUtil.appServices(context)) {
                        try {
                            Class<?> candidate = CommonUtil.classFromManifestName(context, info.name);
                            if (CommonUtil.isSubscriptionsService(candidate)) {
                                CnCLogger.Log.d("Found SubscriptionService %s  ", info.name);
                                return (Class<? extends SubscriptionsService>) candidate;
                            }
                        } catch (ClassNotFoundException e) {
                            CnCLogger.Log.d("ClassNotFoundException for %s handled ", info.name);
                        } catch (NoClassDefFoundError e) {
                            CnCLogger.Log.d("NoClassDefFoundError for %s handled ", info.name);
                        }
                    }
                    CnCLogger.Log.w("SubscriptionService Not Found");
                    return null;
                }
            }.find());
        }
        return subscriptionServiceClassRef.get();
    }

    public static ServiceInfo[] appServices(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            CnCLogger.Log.i("Package name: " + packageInfo.packageName);
            CnCLogger.Log.i("Context Package name: " + context.getPackageName());
            return packageInfo.services;
        } catch (PackageManager.NameNotFoundException e) {
            CnCLogger.Log.e("cannot find own package", e);
            return new ServiceInfo[0];
        }
    }

    /**
     * Loads a class named in the manifest. Names starting with "." are resolved
     * relative to the application package.
     */
    public static Class<?> classFromManifestName(Context context, String aName) throws ClassNotFoundException {
        String packageName = context.getPackageName();
        String fqn;
        if (aName.startsWith(".")) {
            CnCLogger.Log.dev("Package name is: " + packageName);
            // Example: package com.app and name .Recv give com.app.Recv.
            fqn = packageName + aName;
            try {
                CnCLogger.Log.dev("FQN: " + fqn);
                // Loaded with initialize set to false, so static initializers run only on first
                // real use.
                return Class.forName(fqn, false, context.getClassLoader());
            } catch (ClassNotFoundException e) {
                // retried below
            }
        } else {
            fqn = aName;
        }
        try {
            CnCLogger.Log.d("Do not need packaged name FQN: " + fqn);
            return Class.forName(fqn, false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Last attempts. When the name does not start with the package, package and name are
            // joined with a slash and tried. If that also fails, the final call retries the last
            // name tried, and its ClassNotFoundException reaches the caller.
            try {
                if (!fqn.startsWith(packageName)) {
                    fqn = packageName + "/" + fqn;
                    CnCLogger.Log.d("FQN: " + fqn);
                    return Class.forName(fqn, false, context.getClassLoader());
                }
            } catch (ClassNotFoundException ignored) {
            }
            return Class.forName(fqn, false, context.getClassLoader());
        }
    }

    private static SharedCookieStore sharedCookieStore=null;
    private static SSLSocketFactory sharedSSLSocketFactory=null;
    private static X509TrustManager sharedTrustManager=null;

    /**
     * Installs the shared cookie store as the default cookie handler.
     */
    public static void checkCookieHandler() {
        try {
            // Reinstalls the handler when the store was never built or the process default handler
            // has been cleared. Cookies from every host are accepted (ACCEPT_ALL).
            if ((sharedCookieStore == null) || (CookieHandler.getDefault() == null)) {
                sharedCookieStore = SharedCookieStore.getInstance(getApplicationContext(), getAuthority(getApplicationContext()));
                CookieHandler.setDefault(new CookieManager(sharedCookieStore, CookiePolicy.ACCEPT_ALL));
            }
        } catch (SecurityException ex) {
            // Without the default handler, connections run with no cookie handling.
            CnCLogger.Log.w("Cookies unavailable due to security exception");
        }
    }

    //Connections made by the SDK use the shared ssl socket factory and the
    //platform's default hostname verification
    public static final class Parser{

        /**
         * Captured once at class load. Every HTTPS connection gets this verifier, even if the
         * platform default is changed later.
         */
        private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public static HttpURLConnection getConnection(URL aUrl) throws IOException {
            // The cookie handler is installed before the connection opens, so the request uses the
            // shared store.
            CommonUtil.checkCookieHandler();
            URLConnection con = FirebasePerfUrlConnection.instrument(aUrl.openConnection());
            if(con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(CommonUtil.getSharedSSLSocketFactory());
                ((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
            }
            // The cast throws ClassCastException for non-HTTP schemes such as file:, so only http
            // and https URLs may be passed.
            return (HttpURLConnection) con;
        }
    }
    
    public static SSLSocketFactory getSharedSSLSocketFactory() {
        // Built lazily on first use. A later refreshSharedSSLSocketFactory call replaces it.
        if (sharedSSLSocketFactory == null ) {
            refreshSharedSSLSocketFactory();
        }
        return sharedSSLSocketFactory;
    }

    public static X509TrustManager getSharedX509TrustManager() {
        if (sharedSSLSocketFactory == null ) {
            refreshSharedSSLSocketFactory();
        }
        return sharedTrustManager;
    }
    
    /**
     * The field is written only once the new factory is fully built. Any failure falls back to the
     * platform default factory, which stays in place until the next refresh.
     */
    public static synchronized void refreshSharedSSLSocketFactory() {
        SSLSocketFactory localSSLSocketFactory;
        try {
            VSInternalExtension internalExtension;
            Context context = getApplicationContext();
            String auth = getAuthority(context);
            String keystorePath = null;
            try {
                RegistryInstance registry = new RegistryInstance(context.getContentResolver(), auth);
                // A missing keystore path leaves keystorePath null, and it is passed on as null.
                keystorePath = registry.get(EXTRA_ROOT_KEYSTORE_DIR);
            } catch(Exception ex) {
                CnCLogger.Log.w("Could not retrieve root security path for SSL");
            }            
            internalExtension = new VSInternalExtension(keystorePath, auth);
            TrustManager[] trusts = internalExtension.getTrustManagerFactory().getTrustManagers();
            if (trusts.length > 0) {
                // Keeps the first X509TrustManager found. When none is returned, the previous
                // shared trust manager stays.
                for (int i = 0 ; i < trusts.length; i++) {
                    if (trusts[i] instanceof X509TrustManager) {
                        sharedTrustManager = (X509TrustManager)trusts[i];
                        break;
                    }
                }
            } 
            localSSLSocketFactory = internalExtension.getSSLSocketFactory();
        } catch (Exception e) {
            CnCLogger.Log.e("problem loading socket factory for common use", e);
            localSSLSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        sharedSSLSocketFactory = localSSLSocketFactory;
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Applies only on API 16 to 21. TLS 1.2 is listed first, with COMPATIBLE_TLS as the
        // fallback. CLEARTEXT must stay in the list, because OkHttp refuses http URLs when it is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2).build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(spec);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);
            } catch (Exception e) {
                // On failure the builder is returned unchanged.
                CnCLogger.Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
            }
        }
        return client;
    }

    /**
     * The fields in this class are used to specify the type of subscription request
     * made to the backplane.
     *
     *
     */
    public static final class SubscriptionRequestType {

        private SubscriptionRequestType(){}

        /**
         * Constant to specify that the request is a new subscription request
         */
        public static final int SUBSCRIBE = 0;
        /**
         * Constant to specify that the request is an unsubscribe request
         */
        public static final int UNSUBSCRIBE = 1;
        /**
         * Constant to specify that the request is a request for the subscription list
         */
        public static final int SUBSCRIPTIONS_LIST = 2;
    }


    /**
     * The constants in this class represent the results of subscription requests
     * made to the backplane.
     *
     *
     */
    public static final class SubscriptionsResponseCode {

        private SubscriptionsResponseCode(){}
        
        public static final int SUCCESS = 0;
        public static final int INVALID_RESPONSE_CODE=-10000;
        /**
         * Internal error handed by the backplane wrapper.
         */
        public static final int INTERNAL_ERROR = -1;
        public static final int API_FAILURE = 1;
        public static final int INVALID_REQUEST = -2;
        public static final int INVALID_CREDENTIALS = -3;
        public static final int DEVICE_EXISTS = -4;
        /**
         * Constant used to indicate that the device has been remotely unregistered.
         */
        public static final int UNREGISTERED_DEVICE = -5;

        public static final int DEVICE_DOWNLOAD_LIMIT_REACHED = -6;

        /**
         * The device settings are invalid
         */
        public static final int INVALID_DEVICE_SETTINGS = -7;

        /**
         * Constant used to indicate that the event is invalid
         */
        public static final int NOSUCH_EVENT = -8;

        /**
         * Constant used to indicate that the event syntax is invalid
         */
        public static final int INVALID_EVENT_SYNTAX = -9;
    }


    /**
     * The constants in this class represent the results of requests
     * made to the backplane.
     *
     */
    public static final class BackplaneResponseCode {

        private BackplaneResponseCode(){}
        
        public static final int SUCCESS=0;
        /**
         * Internal error handed by the backplane wrapper.
         */
        public static final int INTERNAL_ERROR=-1;
        public static final int API_FAILURE=1;
        public static final int INVALID_REQUEST=-2;
        public static final int INVALID_CREDENTIALS=-3;
        public static final int DEVICE_EXISTS=-4;
        /**
         * Constant used to indicate that the device has been remotely unregistered.
         */
        public static final int UNREGISTERED_DEVICE=-5;
        public static final int DEVICE_DOWNLOAD_LIMIT_REACHED=-6;

        /**
         * The device settings are invalid
         */
        public static final int INVALID_DEVICE_SETTINGS=-7;
		public static final int INVALID_LICENSE=5;
		public static final int DOWNLOAD_DENIED_ASSET=-62;
		public static final int DOWNLOAD_DENIED_ACCOUNT=-61;
		
		public static final int DOWNLOAD_DENIED_COPIES_PER_ASSET=-64;
		
		public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY_FAIL=-63;
		
		public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY=-300;
    }

    public final static class DeviceUidUtils{

        private DeviceUidUtils(){}

        /**
         * Retrieves the stored device unique ID.
         * Will return <code>null</code> if UID currently not set.
         * @param aContext
         * @return unique ID
         */
        public static String getUid(Context aContext) {
            return readStoredUid(aContext);
        }

        /**
         * Returns the stored device ID, or stores and returns the Android ID,
         * falling back to a generated ID.
         *
         * @param aContext
         * @return device ID
         */
        public static String getOrSetUid(Context aContext) {
            // if one is stored, we ALWAYS go with this one.!
            String result = readStoredUid(aContext);
            CnCLogger.Log.i("Stored uid is: " + result);

            // The order is: stored ID, then ANDROID_ID, then a random UUID. Whichever is chosen is
            // stored, so later calls and getUid return the same value.
            if (TextUtils.isEmpty(result)) {
                result = readAndroidId(aContext);

                if (TextUtils.isEmpty(result)) {
                    // the android ID was unusable - so we use the fail safe method.
                    result = generateFailsafeId();
                }
                // commit() writes synchronously, so the ID is saved before this method returns.
                storeUid(aContext, result);
            }
            return result;
        }

        /**
         * @return androidId, or null if it is missing or a known bad value
         */
        private static String readAndroidId(Context aContext) {
            String result = android.provider.Settings.Secure.getString(aContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // reject a known shared value
            if (TextUtils.isEmpty(result) || result.equals("9774d56d682e549c")){
                CnCLogger.Log.w("Problem with manufacturer's Android ID: " + result);
                result = null;
            }
            CnCLogger.Log.i("getAndroidId(): android id is: " + result);
            return result;
        }


        /**
         * Generates a random failsafe ID.
         *
         * @return localString
         */
        private static String generateFailsafeId() {
            String result = UUID.randomUUID().toString();
            CnCLogger.Log.i("getAndroidId(): client produced failsafe ID of: " + result);
            return result;
        }

        private static final String KEY = "virtuoso_device_uuid_key";

        private static String readStoredUid(Context aContext) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
            String result = prefs.getString(KEY, null);
            return result;
        }

        private static void storeUid(Context aContext, String aID) {
            PreferenceManager.getDefaultSharedPreferences(aContext)
                    .edit()
                    .putString(KEY, aID).commit();
        }
    }

    /**
     * The constants in this class represent various Virtuoso SDK system events.
     *
     *
     */
    public static final class InternalEvents {

        // Don't permit external construction
        private InternalEvents(){}

        /**
         * Constant string for the event type wifi.
         */
        public static final String EVENT_EXTRA_WIFI = "wifi";
        /**
         * Constant string value for the event type cellular.
         */
        public static final String EVENT_EXTRA_CELLULAR = "cellular";
        /**
         * Constant string value for undefined event type.
         */
        public static final String EVENT_EXTRA_NONE = "none";

    }

    /**
     * Constants and helpers used internally to communicate between clients and the
     * {@link com.briridor.virtuososdk.service.VirtuosoService}
     *
     */
    public static final class Broadcasts {

        // Don't permit external construction
        private Broadcasts(){}

        // Intent definitions
        public static final String INTENT_START_SERVICE = "virtuoso.intent.action.START_SERVICE";
        public static final String INTENT_DOWNLOAD_UPDATE = "virtuoso.intent.action.DOWNLOAD_UPDATE";
        /**
         * Virtuoso Intent action string for storage setting errors. The flags extra is
         * 0x10 when the external storage write permission is denied, otherwise 0x08.
         */
        public static final String INTENT_SETTING_ERROR = "virtuoso.intent.action.SETTINGS_ERROR";
        public static final String INTENT_SETTING_CHANGED = "virtuoso.intent.action.SETTING_CHANGED";
        public static final String INTENT_NOTIFICATION_UPDATE = "virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE";
        public static final String INTENT_DESTINATION_PATH_CHANGED = "virtuoso.intent.action.DESTINATION_PATH_CHANGED";
        /**
         * Virtuoso Intent action string that indicates the start of a service
         */
        public static final String ACTION_SERVICE_STARTED = "virtuosos.intent.action.SERVICE_STARTED";
        public static final String ACTION_RESET_WIFI = "virtuoso.intent.action.WIFI_RESET";
        public static final String ACTION_WIFI_MONITOR_ALARM = "virtuoso.intent.action.WIFI_MONITOR_ALARM";
        public static final String ACTION_ASSET_EXPIRED = "virtuoso.intent.action.ASSET_EXPIRED";
        public static final String ACTION_PROCESS_DEFERRED_SUBSCRIPTIONS = "virtuoso.intent.action.PROCESS_DEFERRED_SUBSCRIPTIONS";
        public static final String ACTION_UNKNOWN_HOST = "virtuoso.intent.action.UNKNOWN_HOST";

        /**
         * Virtuoso internal Intent action string used to configure service logging.
         */
        public static final String CONFIGURE_VIRTUOSO_SERVICE_LOGGING_INTERNAL = "virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING";


        /**
         * Intent used to notify clients that the Asset has been deleted.
         */
        public static final String ACTION_ASSET_DELETED = "virtuoso.intent.action.ASSET_DELETED";
        /**
         * Intent used to notify clients that the Asset License has been updated.
         */
        public static final String ACTION_ASSET_LICENSE_UPDATE = "virtuoso.intent.action.ASSET_LICENSE_UPDATE";
        public static final String ACTION_BACKPLANE_STARTUP_REQUEST = "virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST";
        public static final String ACTION_BACKPLANE_REGISTRATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_REGISTRATION_COMPLETE";
        public static final String ACTION_BACKPLANE_ALREADY_REGISTERED = "virtuoso.intent.action.BACKPLANE_REGISTRATION_ALREADY";
        public static final String ACTION_BACKPLANE_DEREGISTER_REQUEST = "virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST";
        public static final String ACTION_BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE = "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE";
        public static final String ACTION_BACKPLANE_DEVICE_NICKNAME_COMPLETE = "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE";
        public static final String ACTION_BACKPLANE_DEVICE_UNREGISTERED = "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED";
        public static final String ACTION_BACKPLANE_REMOTE_WIPE = "virtuoso.intent.action.BACKPLANE_REMOTE_WIPE";
        public static final String ACTION_BACKPLANE_REQUEST_FAILURE = "virtuoso.intent.action.BACKPLANE_REQUEST_FAILURE";
        public static final String ACTION_BACKPLANE_SYNC_COMPLETE = "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE";
        public static final String ACTION_BACKPLANE_SYNC_DEVICE = "virtuoso.intent.action.BACKPLANE_SYNC_DEVICE";
        public static final String ACTION_BACKPLANE_UPDATED = "virtuoso.intent.action.BACKPLANE_UPDATED";
        public static final String ACTION_REMOTE_KILL = "virtuoso.intent.action.REMOTE_KILL";
        public static final String ACTION_BACKPLANE_VALIDATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE";
        public static final String ACTION_BACKPLANE_UNREGISTRATION_COMPLETE = "virtuoso.intent.action.BACKPLANE_UNREGISTRATION_COMPLETE";

        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIPTIONS = "virtuoso.intent.action._SUBSCRIPTIONS";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIBE = "virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE";
        public static final String ACTION_SUBSCRIPTIONS_UNSUBSCRIBE = "virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIBE_REQUEST = "virtuoso.intent.action.SUBSCRIPTIONS_SUBSCRIBE_REQUEST";
        public static final String ACTION_SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST = "virtuoso.intent.action.SUBSCRIPTIONS_UNSUBSCRIBE_REQUEST";
        public static final String ACTION_SUBSCRIPTIONS_SUBSCRIPTIONS_REQUEST = "virtuoso.intent.action._SUBSCRIPTIONS_REQUEST";

        public static final String ACTION_DEREGISTERED_DEVICE = "virtuoso.intent.action.DEVICE_UNREGISTRATION";
        public static final String ACTION_REGISTERED_DEVICE = "virtuoso.intent.action.DEVICE_REGISTRATION";
        public static final String ACTION_DEREGISTER_DEVICE_REQUEST = "virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST";
        public static final String ACTION_ENABLE_DOWNLOAD_REQUEST = "virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST";
        public static final String ACTION_DISABLE_DOWNLOAD_REQUEST = "virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST";
        public static final String ACTION_NAME_CHANGE_REQUEST = "virtuoso.intent.action.NAME_CHANGE_REQUEST";
        public static final String ACTION_ENGINE_STATUS_UPDATE = "virtuoso.intent.action.ENGINE_STATUS_UPDATE";
        public static final String ACTION_HTTP_SERVER_DOWNLOADED_FILE = "virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE";

        /**
         * Extra holding the authority of the sending application.
         */
        public final static String INTENT_EXTRA_AUTHORITY = "virtuoso.intent.extra.AUTHORITY";

        /**
         * Holds this package's receivers for each intent filter hash. Entries are added once and
         * never removed. Each set also collects the explicit receiver classes passed to
         * sendBroadcast.
         */
        private static final ConcurrentHashMap<Integer, Set<ComponentName>> receiversByFilterHash = new ConcurrentHashMap<Integer, Set<ComponentName>>();
        private static final Object receiverLock = new Object();

        /**
         * When a segment completes downloading, a broadcast intent of this type is sent.
         */
        public static final String INTENT_SEGMENT_COMPLETE_CALLBACK = "virtuoso.intent.action.INTENT_SEGMENT_COMPLETE_CALLBACK";

        public static final String ACTION_SERVICE_STARTUP_FAILED = "virtuoso.intent.action.SEVICE_STARTUP_FAILED";

        public static void sendBroadcast(String anAction, Class<? extends BroadcastReceiver>... aReceiver) {
            sendBroadcast(anAction, null, aReceiver);
        }

        /**
         * Sends a broadcast with the supplied action and extras.
         *
         * @param anAction to send
         * @param aExtras to attach to the intent before sending
         * @param aReceiver receivers to target in addition to those of this package registered for the action
         */
        public static void sendBroadcast(String anAction, Bundle aExtras, Class<? extends BroadcastReceiver>... aReceiver) {
            sendBroadcast(anAction, aExtras, null, aReceiver);
        }

        public static void sendBroadcast(String anAction, Bundle aExtras, String aDataType, Class<? extends BroadcastReceiver>... aReceiver) {
            sendBroadcast(anAction, aExtras, aDataType, false, null, aReceiver);
        }

        /**
         * Sends a broadcast using the given context and extras
         *
         * @param anAction to send
         * @param aExtras to attach to the intent before sending
         * @param aContext to use when sending broadcast
         * @param aReceiver receivers to target in addition to those of this package registered for the action
         */
        public static void sendBroadcastWithContext(String anAction, Bundle aExtras, Context aContext, Class<? extends BroadcastReceiver>... aReceiver){
            sendBroadcast(anAction, aExtras, null, false, aContext, aReceiver);
        }

        /**
         * Sends a local broadcast with the given action
         */
        public static void sendLocalBroadcast(String anAction){
            sendBroadcast(anAction, null, null, true , null);
        }

        /**
         * Sends a local broadcast with the given action and extras
         */
        public static void sendLocalBroadcast(String anAction, Bundle aExtras){
            sendBroadcast(anAction, aExtras, null, true, null);
        }

        /**
         * Sends a local broadcast with the given action, extras, and data type
         */
        public static void sendLocalBroadcast(String anAction, Bundle aExtras, String aDataType){
            sendBroadcast(anAction, aExtras, aDataType, true, null);
        }

        /**
         * Sends a broadcast through the application context with an intent of the given action
         * and extra bundle
         *
         * @param aAction to associate with the broadcast
         * @param aExtras to associate with the broadcast
         * @param aIsLocal true if the broadcast is a local app broadcast, false if system wide
         * @param aReceiverClass receivers to target in addition to those of this package registered for the action
         */
        @SuppressWarnings("unchecked")
        public static void sendBroadcast(String aAction, Bundle aExtras, String aDataType, boolean aIsLocal, Context aContext, Class<? extends BroadcastReceiver>... aReceiverClass){

            Context context = aContext;
            // With no context given, the application context from setApplicationContext is used.
            if(aContext == null) context = CommonUtil.getApplicationContext();

            Intent intent = new Intent();
            intent.setAction(aAction);
            if(null != aExtras){
                intent.putExtras(aExtras);
            }
            if(null != aDataType){
                intent.setType(aDataType);
            }

            // The local path goes through LocalBroadcastManager to dynamically registered local
            // receivers only. It adds no authority extra and ignores the receiver cache and the
            // explicit classes.
            if(aIsLocal){
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {

                if(context == null){
                    CnCLogger.Log.w(Broadcasts.class.getName(), "Could not send broadcast with null context");
                    return;
                }

                Set<ComponentName> receivers = null;
                final String contextPackage = context.getPackageName();
                // The cache key is Intent.filterHashCode(). It is built from action, data, type,
                // component and categories but not extras, so broadcasts that differ only in
                // extras share one receiver set.
                final int intentFilterHash = intent.filterHashCode();

                receivers = receiversByFilterHash.get(intentFilterHash);
                if (receivers == null) {
                    //do this so that if two threads rapidly call into this the second thread will get the same value as the first
                    synchronized (receiverLock) {
                        if (receiversByFilterHash.containsKey(intentFilterHash)) {
                            receivers = receiversByFilterHash.get(intentFilterHash);
                        } else {
                            receivers = new HashSet<ComponentName>();
                            // Resolved once per filter hash. A receiver enabled after the first
                            // send for that hash is never added to the set.
                            List<ResolveInfo> rlist = context.getPackageManager().queryBroadcastReceivers(intent, 0);
                            if (rlist != null) {
                                for (ResolveInfo ri : rlist) {
                                    // Only receivers in this app's own package are kept. Other
                                    // apps that declare the same action never get it.
                                    if (ri.activityInfo.applicationInfo.packageName.equals(contextPackage)) {
                                        ComponentName component = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
                                        receivers.add(component);
                                    }
                                }
                            }
                            receiversByFilterHash.putIfAbsent(intentFilterHash, receivers);
                        }
                    }
                }

                // Explicit receiver classes are added into the cached set itself. They therefore
                // stay targets of every later broadcast with the same filter hash.
                if (aReceiverClass != null) {
                    for(int i = 0; i < aReceiverClass.length; i++) {
                        if(aReceiverClass[i] != null) {
                            ComponentName component = new ComponentName(context, aReceiverClass[i]);
                            receivers.add(component);
                        }
                    }
                }
                // Nothing is sent when no receiver in this package matches and no receiver class
                // was given.
                if (receivers.isEmpty()) {
                    CnCLogger.Log.e(Broadcasts.class.getName(), "Could not send broadcast no receivers found");
                    return;
                }
                // The authority extra is added only when the manifest declares an authority.
                final String authority = CommonUtil.getAuthority(context);
                if (authority  != null){
                    intent.putExtra(INTENT_EXTRA_AUTHORITY, authority);
                }
                for (ComponentName name : receivers) {
                    // Each target gets its own copy addressed to one component. Explicit intents
                    // reach manifest-declared receivers, which the platform restricts for implicit
                    // broadcasts from Android 8.0.
                    context.sendBroadcast(new Intent(intent).setComponent(name));
                }
            }
        }

        /**
         * Register a broadcast receiver with a given intent filter
         *
         * @param aReceiver to register
         * @param aFilter to associate with the broadcast receiver
         */
        public static void registerReceiver(BroadcastReceiver aReceiver, IntentFilter aFilter){
            register(aReceiver, aFilter, false);
        }

        /**
         * Register a broadcast receiver for local app broadcasts
         *
         * @param aReceiver to register
         * @param aFilter to associate with the broadcast receiver
         */
        public static void registerLocalReceiver(BroadcastReceiver aReceiver, IntentFilter aFilter){
            register(aReceiver, aFilter, true);
        }

        /**
         * Unregister a broadcast receiver registered with {@link #registerReceiver(BroadcastReceiver, IntentFilter)}
         *
         * @param aReceiver to unregister
         */
        public static void unregisterReceiver(BroadcastReceiver aReceiver){
            unregister(aReceiver, false);
        }

        /**
         * Unregisters a broadcast receiver registered for app local broadcasts
         *
         * @param aReceiver to unregister
         */
        public static void unregisterLocalReceiver(BroadcastReceiver aReceiver){
            unregister(aReceiver, true);
        }

        /**
         * Uses the application context. A receiver must be unregistered through the same path,
         * local or global, that it was registered with.
         */
        private static void unregister(BroadcastReceiver aReceiver, boolean aLocalReceiver){
            Context context = CommonUtil.getApplicationContext();

            if(aLocalReceiver) LocalBroadcastManager.getInstance(context).unregisterReceiver(aReceiver);
            else context.unregisterReceiver(aReceiver);
        }

        /**
         * Registration uses the application context, so the receiver stays registered until it is
         * unregistered explicitly.
         */
        private static void register(BroadcastReceiver aReceiver, IntentFilter aFilter, boolean aLocalReceiver){
            Context context = CommonUtil.getApplicationContext();

            if(aLocalReceiver) LocalBroadcastManager.getInstance(context).registerReceiver(aReceiver, aFilter);
            else context.registerReceiver(aReceiver, aFilter);
        }
    }




    public static final class FileHelpers {

        private FileHelpers(){}
        
        /**
         * Check that the file exists
         * @param aFilePath the path to the file.
         * @return true if the file exists, false if not.
         */
        public static boolean fileExists(String aFilePath)
        {
            if(TextUtils.isEmpty(aFilePath)){
                return false;
            }else{
                try{
                    File file = new File(aFilePath);
                    // A directory counts as not existing.
                    return (file.exists() && !file.isDirectory());
                }catch(SecurityException ex){
                    CnCLogger.Log.d("This exception was caught and handled gracefully and is logged only for tracking.",ex);
                }
                return false;
            }
        }

        /**
         * Gets the size of a file.
         *
         * @param fileName Filesystem path of the file
         *
         * @return file size in bytes, or 0 if file does not exist
         */
        public static long getFileSize(String fileName)
        {
            // Null or empty names give 0 without touching the filesystem.
            if ((null == fileName) || (0 == fileName.length()))
            {
                return 0;
            }
            return getFileSize(new File(fileName));
        }

        /**
         * Gets the size of a file.
         *
         * @param file File representing the file
         *
         * @return file size in bytes, or 0 if file does not exist
         */
        public static long getFileSize(File file)
        {
            if (file.exists())
            {
                return file.length();
            }
            return 0;
        }
        
    }

    /**
     * Helper class containing operational file structure methods.
     *
     *
     */
    public static final class Directory {

        private Directory(){}

        private static String cachedSettingsPath=null;
        private static long cachedSettingsTime=0;

        /**
         * The base directory name for downloaded content (media and images).
         */
        public static final String ROOT = "virtuoso";
        /**
         * Directory for downloaded video content.
         */
        public static final String MEDIA_ROOT = "media";
        /**
         * Directory for downloaded ad content.
         */
        public static final String AD_MEDIA_ROOT = "admedia";
        /**
         * The directory name for saved downloaded content.
         */
        public static final String SAVE_ROOT = "savedVirtuosoMedia";
        /**
         * Directory for storage of keystore data
         */
        public static final String KEYSTORE_ROOT = "ks";
        /**
         * Directory for filling disk when needed
         */
        public static final String FILL_DISK_ROOT = "fdr";
        /**
         * Hidden marker that keeps media scanners from indexing the folder
         */
        public static final String NOMEDIA_FILENAME = ".nomedia";
        /**
         * the root directory for downloaded images.
         */
        public static final String IMAGE_SHARE = "images";
        
        /**
         * Creates the directory and any missing parent directories.
         *
         * @param path the file object that represents the directory.
         * @return true if the directory exists or was created, false if not due to an error.
         */
        public static boolean mkdirs(File path) {
            // Works recursively, creating directories from the top-most missing ancestor down.
            // Returns true when the directory already exists. A null path, reached by walking
            // above the filesystem root, gives false.
            if (null == path) {
                return false;
            }

            boolean made = path.exists();
            boolean parent_made = false;
            if (!made) {
                parent_made = mkdirs(path.getParentFile());
                if (parent_made)
                    made = path.mkdir();
            }

            CnCLogger.Log.d("mkdir of %s resulted in created: %s && parent_created: %s", path.getAbsolutePath(), made, parent_made);
            return made;
        }

        /**
         * @see #mkdirs(java.io.File).
         *
         * @param path
         * @return
         */
        public static boolean mkdirs(String path) {
            return mkdirs(new File(path));
        }

        /**
         * Returns the expected root directory.
         * Use getRoot to determine if it is okay to use.
         *
         */
        public static String getExpectedROOTPath(Context aContext, String aExternalPath, boolean alwaysUseGivenPath){
            // Returns "" when storage is unmounted or not writable. Nothing is created.
            File path = resolveRootFile(aContext, aExternalPath, alwaysUseGivenPath, ROOT);
            return path==null?"":path.getAbsolutePath();
        }
        /**
         * Creates the root ".../virtuoso" directory.
         *
         * @return true if the root exists or was created
         */
        public static boolean createRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            File path = buildPath(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT);
            if (path == null) {
                CnCLogger.Log.e("Retrieving ROOT path failed. ");
                return false;
            }
            if (!path.exists()) {
                // mkdirs can return false when another thread or process created the directory in
                // the meantime. Existence is therefore checked again before this is treated as a
                // failure.
                if (!mkdirs(path)) {
                    boolean result = path.exists();
                    if (!result) {
                        // Only a fixed, caller-given path triggers the settings-error broadcast.
                        // Failure on the default app directory only returns false.
                        if(alwaysUseGivenPath) {
                            scheduleSettingsError(aContext, aExternalRootPath);
                        }
                    }

                    return result;
                }
            }
            return true;
        }


        /*
         * @return true if we could create root okay
         */
        public static boolean createFillDiskRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            File path = buildPath(aContext, aExternalRootPath, alwaysUseGivenPath, FILL_DISK_ROOT);
            if (path == null) {
                return false;
            }
            if (path.exists()) {
                return true;
            }
            return mkdirs(path);
        }

        public static String getFillDiskRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath){
            // call create first because now we guarantee we create this subdirectory
            createFillDiskRoot(aContext, aExternalRootPath, alwaysUseGivenPath);
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, FILL_DISK_ROOT);            
            return path!= null?path.getAbsolutePath():"";
        }

        /**
         * Creates the "media" directory.
         *
         * @return true if we could create root okay
         */
        public static boolean createMediaRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            // buildPath adds its own trailing slash, so the doubled slash collapses when File
            // normalizes the path.
            File path = buildPath(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + MEDIA_ROOT + "/");
            if (path == null) {
                CnCLogger.Log.w("Could not create Media root with settingsPath " + aExternalRootPath + " and absolute " + alwaysUseGivenPath + " as null path generated");
                return false;
            }

            CnCLogger.Log.d("Attempting to create Media root '%s' .", path.getAbsolutePath());
            if (path.exists()) {
                CnCLogger.Log.d("DIRECTORY Media Root exists");
                return true;
            } else {
                if (!mkdirs(path)) {
                    CnCLogger.Log.e("Did not create directorys ");
                    if (path.exists()) {
                        CnCLogger.Log.d("DIRECTORY Media Root created");
                        return true;
                    }
                    return false;
                }
                CnCLogger.Log.d("DIRECTORY media root created okay");
            }
            return true;
        }

        /**
         * Creates the "admedia" directory.
         *
         * @return true if we could create root okay
         */
        public static boolean createAdMediaRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            File path = buildPath(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + MEDIA_ROOT + "/" + AD_MEDIA_ROOT + "/");

            CnCLogger.Log.d("Attempting to create AdMedia root '%s' .", path.getAbsolutePath());
            if (path.exists()) {
                CnCLogger.Log.d("DIRECTORY AdMedia Root exists");
                return true;
            } else {
                if (!mkdirs(path)) {
                    CnCLogger.Log.e("Did not create directorys ");
                    if (path.exists()) {
                        CnCLogger.Log.d("DIRECTORY AdMedia Root created");
                        return true;
                    }
                    return false;
                }
                CnCLogger.Log.d("DIRECTORY media root created okay");
            }
            return true;
        }

        /**
         * Returns the Expected KS path based on parameters. It does not
         * create the directory.
         */
        public static String getExpectedKSPath(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath){
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + KEYSTORE_ROOT);
            return path==null?"":path.getAbsolutePath();
        }
        /**
         * Returns the root path to keystore info if it exists. Else it returns empty string.
         */
        public static String getKeystoreRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + KEYSTORE_ROOT);
            return (path!=null&&path.exists())?path.getAbsolutePath():"";
        }

        /**
         * Create the KeyStore root, creating the root directory first.
         *
         * @return the keystore root path, or null on failure */
        public static String createKeyStoreRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {

            if (!createRoot(aContext, aExternalRootPath, alwaysUseGivenPath)) {
                return null;
            }

            // Returns null on any failure. On success the absolute path has no trailing slash.
            File ksRoot = buildPath(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + KEYSTORE_ROOT + "/");

            if (ksRoot == null) return null;

            if (!ksRoot.exists()) {
                if (!mkdirs(ksRoot)) {
                    if (alwaysUseGivenPath) {
                        scheduleSettingsError(aContext, aExternalRootPath);
                    }
                    return null;
                }
            }

            return ksRoot.getAbsolutePath();
        }

        /**
         * Return the expected path to the media directory.
         *
         * @return the expected absolute root path for asset data. "" if error.
         */
        public static String getExpectedMediaPath(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + MEDIA_ROOT);
            return path==null?"":path.getAbsolutePath();
        }
        /**
         * Get the ad media root path.
         *
         * @return the local storage path of the ad media directory (storage/.../virtuoso/media/admedia). "" if error.
         */
        public static String getAdMediaRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath){
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + MEDIA_ROOT + "/" + AD_MEDIA_ROOT);
            return path!=null&&path.exists()?path.getAbsolutePath():"";
        }
        /**
         * Create a hidden ".nomedia" file in the virtuoso root directory.
         * <p/>
         *
         * @return true if the .nomedia file exists or was created
         */
        public static boolean createNoMediaFile(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath){
            // Needs mounted, writable storage, checked through getRoot. When the root directory
            // itself is missing, createNewFile throws IOException and the result is false.
            String root = getRoot(aContext, aExternalRootPath, alwaysUseGivenPath);
            if (TextUtils.isEmpty(root)) {
                return false;
            }
            File path = new File(root+"/"+NOMEDIA_FILENAME);
            if(!path.exists()){
                try {
                    return path.createNewFile();
                }catch (IOException e){
                    //ignore, 
                }
                return false;
            }
            return true;
        }
        /**
         * Return root path (storage/.../virtuoso).
         *
         * @return Returns the root path for the external path location. "" if error
         */
        public static String getRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath) {
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT);
            return path!=null?path.getAbsolutePath():"";
        }

        /**
         * Get the root path of video data (storage/.../virtuoso/media).
         *
         * @return Returns the local storage path of the root directory storing asset files. "" if error
         */
        public static String getMediaRoot(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath){
            File path = resolveRootFile(aContext, aExternalRootPath, alwaysUseGivenPath, ROOT + "/" + MEDIA_ROOT);
            return path!=null&&path.exists()?path.getAbsolutePath():"";
        }

        private static File resolveRootFile(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath, String aSubdir){
            // With a fixed path, this also changes the shared ExternalStorageInfo path for every
            // later caller. Returns null when storage is unmounted or not writable. Otherwise the
            // path is built without creating it.
            ExternalStorageInfo esi = ExternalStorageInfo.getInstance();
            if(alwaysUseGivenPath){
                esi.setExternalStoragePath(aExternalRootPath);
            }
            esi.update();

            if(!esi.isMounted()){
                CnCLogger.Log.w("Issue Retrieving ROOT path . media not mounted. ");
                return null;
            }else if(!esi.isWritable(aContext)){
                CnCLogger.Log.w("Issue Retrieving ROOT path . media not writable. ");
                return null;
            }else{
                CnCLogger.Log.d("Storage is okay");
            }

            return buildPath(aContext, aExternalRootPath, alwaysUseGivenPath, aSubdir);
        }


        /**
         * Builds the path of a subdirectory under either the given path or the
         * application's external files directory.
         *
         * @param aContext The Android Context for the operation.
         * @return path based on subdir or null if not available
         */
        private static File buildPath(Context aContext, String aExternalRootPath, boolean alwaysUseGivenPath, String aSubdir) {
            // Example: given path "/data/dl" and subdir "virtuoso/ks" give
            // "/data/dl/virtuoso/ks/", which File stores as "/data/dl/virtuoso/ks". Without a
            // fixed path, the base is the app's external files directory, and the result is null
            // when that storage is unavailable.
            File path;
            StringBuilder sb = new StringBuilder();
            // get the directory using an explicit external path
            if (alwaysUseGivenPath) {
                if(TextUtils.isEmpty(aExternalRootPath)) {
                    CnCLogger.Log.e("getExternalPath set for absolute path but is null");
                    return null;
                }
                String trailingSlashPath = aExternalRootPath;
                if (!aExternalRootPath.endsWith("/")) {
                    trailingSlashPath = aExternalRootPath + "/";
                }
                path = new File(trailingSlashPath);
            } else {
                // get the directory using the Android Context provided modifying the path
                if(aContext == null) {
                    CnCLogger.Log.e("getExternalPath: context is null");
                    return null;
                }

                CnCLogger.Log.d("Trying to use external cache");
                path = aContext.getExternalFilesDir(null);

                if (null == path) {
                    CnCLogger.Log.d("getExternalFilesDir no access to root..");
                    return null;
                }
            }
            if (path == null) {
                CnCLogger.Log.d("External Storage not available will return null");
                return null;
            }

            sb.append(path.getAbsolutePath());
            sb.append("/");
            if (null != aSubdir) {
                sb.append(aSubdir);
                sb.append("/");
            }
            String test = sb.toString();
            CnCLogger.Log.d("Attempt to use path " + test);
            path = new File(test);
            return path;
        }

        /**
         * Return the application root directory
         *
         * @param aContext
         * @return on success a String representing the root, otherwise null.
         */
        public static String getAppRootDirectoryOrNull(Context aContext) {
            // get the directory using the Android Context provided modifying the path

            File path = resolveRootFile(aContext, "/", false, ROOT);
            // The "/" argument has no effect because alwaysUseGivenPath is false. The base is the
            // app's external files directory.
            return path!=null?path.getAbsolutePath():null;

        }



        /**
         * Returns the byte count of a single file or the recursive total for a directory. Empty or
         * missing paths give 0.
         */
        public static double getSize(String aPath) {
            if (TextUtils.isEmpty(aPath)) {
                return 0;
            }

            double res = 0;

            File dir = new File(aPath);
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    res = getDirSize(dir);
                } else {
                    res = dir.length();
                }
            }
            return res;
        }

        /**
         * Only regular file lengths are summed; directory entries add nothing themselves.
         */
        public static double getDirSize(File dir) {
            double size = 0;
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    CnCLogger.Log.d(file.getName() + " " + file.length());
                    size += file.length();
                } else
                    size += getDirSize(file);
            }
            return size;
        }

        /**
         * Tests whether the path is absolute and its first path element exists
         * under the first file system root.
         *
         * @param aTest
         * @return true if the test string is an absolute path that is
         *         correctly set up on the device.
         */
        public static boolean isAbsolutePath(String aTest) {
            // Example: "/storage/emulated/0" is absolute and its first element is "storage". The
            // result is true only when "storage" exists under File.listRoots()[0]. Relative or
            // empty paths give false.
            if (TextUtils.isEmpty(aTest)) {
                return false;
            }
            try {

                File f = new File(aTest);
                if (f.isAbsolute()) {
                    String testAbsolute= f.getAbsolutePath();

                    String[] ref = aTest.substring(1).split(File.separator);
                    String[] trans = testAbsolute.substring(1).split(File.separator);
                    if(ref.length>0 && ref[0].length()>0) {
                        if(trans.length>0 && ref[0].contentEquals(trans[0])) {
                            f = new File(File.listRoots()[0] + ref[0]);
                            if (f.exists()) {
                                return true;
                            }
                        }
                    }
                }
            } catch (NullPointerException exNull){
                CnCLogger.Log.d("NPE while testing for absolute path");
            }
            return false;
        }
        /**
         * Reports an unusable fixed storage path to the service and client receivers. A repeat for
         * the same path within 1000 × 360 = 360,000 ms (6 minutes) is dropped. A different path
         * starts a new window.
         */
        private static void scheduleSettingsError(final Context aContext, String aExternalRootPath){
            if(cachedSettingsPath!=null&&cachedSettingsPath.contentEquals(aExternalRootPath)&&
                    (System.currentTimeMillis()-cachedSettingsTime)<=(1000*360)){
                // already asked for this path and not yet expired
                return;
            }
            cachedSettingsPath=aExternalRootPath;
            cachedSettingsTime=System.currentTimeMillis();
            // The task runs on the looper thread after a 2,000 ms delay, and the write-permission
            // check happens then, not when the task is scheduled. Flag 0x10 means
            // WRITE_EXTERNAL_STORAGE is denied; 0x08 covers every other case.
            FutureTask<Void> tsk = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if(ContextCompat.checkSelfPermission(aContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_DENIED) {
                        String authority = getAuthority(aContext);
                        Bundle bnd = new Bundle();
                        bnd.putString("com.briridor.virtuososdk.client.pckg", authority);
                        bnd.putInt(EXTRA_SETTING_FLAGS_CHANGED,0x10);
                        // The action is the authority followed by INTENT_SETTING_ERROR, so only
                        // receivers for this app's action match. The two receiver classes are
                        // added as explicit targets.
                        Broadcasts.sendBroadcast(authority + Broadcasts.INTENT_SETTING_ERROR, bnd, VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);
                    }else{
                        String authority = getAuthority(aContext);
                        Bundle bnd = new Bundle();
                        bnd.putString("com.briridor.virtuososdk.client.pckg", authority);
                        bnd.putInt(EXTRA_SETTING_FLAGS_CHANGED,0x08);
                        Broadcasts.sendBroadcast(authority + Broadcasts.INTENT_SETTING_ERROR, bnd, VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);
                    }
                    return null;
                }
            });
            looperThread.handler.postDelayed(tsk, 2000); //wait 2s
        }
    }

    public static final class NetworkHelpers {

        private NetworkHelpers(){}

        public static boolean networkStatusOK(Context aContext, boolean cellularDataQuotaOK) {
            CnCLogger.Log.v("checking networkStatusOK");
            NetworkInfo info = ((ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // A mobile network without cell quota fails regardless of its state. Any other active
            // network passes when isAvailable() is true, which does not require it to be
            // connected.
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE && !cellularDataQuotaOK) {
                    CnCLogger.Log.d(" network not okay type is mobile but no cell quota ");
                    return false;
                }
                return info.isAvailable();
            }
            CnCLogger.Log.d(" no network info");
            return false;
        }

        public static boolean isConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            // A network that is still connecting counts as connected.
            return info.isConnectedOrConnecting();
        }

        public static boolean isCell(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        public static void logNetwork(Context context) {
            if (context == null) {
                CnCLogger.Log.e("cannot log network invalid context of null");
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                CnCLogger.Log.d("cannot log network invalid ConnectivityManager of null");
            } else {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info == null) {
                    CnCLogger.Log.d("cannot log network invalid NetworkInfo of null");
                } else {
                    dump(info);
                }
            }
            dump((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        }

        public static String wifiIpAddress(Context context) {
            int ipAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            // the wifi manager reports the address in little endian order
            byte[] addressBytes = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)
                    ? Integer.reverseBytes(ipAddress) : ipAddress).toByteArray();
            // If the bytes are rejected, "localhost" is returned. This includes an address of 0,
            // where toByteArray gives a single byte that InetAddress rejects.
            String hostAddress;
            try {
                hostAddress = InetAddress.getByAddress(addressBytes).getHostAddress();
            } catch (UnknownHostException e) {
                CnCLogger.Log.e("WIFIIP Unable to get host address.");
                hostAddress = "localhost";
            }
            return hostAddress;
        }

        public static boolean isStreamable(NetworkInfo netInfo) {
            // Wi-Fi always counts as streamable. Mobile counts only for the subtypes listed in
            // is3g. Any other type, or null, does not.
            return netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || netInfo.getType() == ConnectivityManager.TYPE_MOBILE && is3g(netInfo.getSubtype()));
        }

        public static boolean is3g(int netSubType) {
            // Only these subtype codes count. Any other cellular subtype is not treated as
            // streamable.
            return netSubType == 3 || netSubType == 7 || netSubType == 5 || netSubType == 6 || netSubType == 8
                    || netSubType == 10 || netSubType == 9 || netSubType == 12;
        }

        public static void dump(NetworkInfo nInfo) {
            if (nInfo == null) {
                CnCLogger.Log.w("NetworkInfo is null: There is no connection");
                return;
            }
            CnCLogger.Log.d("isAvailable: " + nInfo.isAvailable());
            CnCLogger.Log.d("isConnected: " + nInfo.isConnected());
            CnCLogger.Log.d("isConnectedOrConnecting: " + nInfo.isConnectedOrConnecting());
            CnCLogger.Log.d("isRoaming: " + nInfo.isRoaming());
            CnCLogger.Log.d("getState: " + nInfo.getState());
            CnCLogger.Log.d("getDetailedState: " + nInfo.getDetailedState());
            CnCLogger.Log.d("getReason: " + nInfo.getReason());
            CnCLogger.Log.d("getTypeName: " + nInfo.getTypeName());
            CnCLogger.Log.d("getSubTypeName: " + nInfo.getSubtypeName());
            CnCLogger.Log.d("isFailOver: " + nInfo.isFailover());
        }

        public static void dump(WifiManager theMan) {
            // Exceptions from the Wi-Fi manager are logged and swallowed, so logging never fails
            // the caller.
            try {
                if (theMan == null) {
                    CnCLogger.Log.w("WifiManager is null: There is no WIFI");
                    return;
                }
                CnCLogger.Log.d("isWifiEnabled: " + theMan.isWifiEnabled());
                CnCLogger.Log.d("getWifiState: " + wifiStateToString(theMan.getWifiState()));
                CnCLogger.Log.d("getConnectionInfo: " + theMan.getConnectionInfo());
            } catch (Exception e) {
                CnCLogger.Log.e("Caught exception having a dump: " + e);
            }
        }

        public static String wifiStateToString(int state) {
            // Codes 0 to 4 follow WifiManager.WIFI_STATE_*. Any other value also reads as unknown.
            switch (state) {
                case WifiManager.WIFI_STATE_DISABLING:
                    return "WIFI_STATE_DISABLING";
                case WifiManager.WIFI_STATE_DISABLED:
                    return "WIFI_STATE_DISABLED";
                case WifiManager.WIFI_STATE_ENABLING:
                    return "WIFI_STATE_ENABLING";
                case WifiManager.WIFI_STATE_ENABLED:
                    return "WIFI_STATE_ENABLED";
                case WifiManager.WIFI_STATE_UNKNOWN:
                    return "WIFI_STATE_UNKNOWN";
                default:
                    return "WIFI_STATE_UNKNOWN";
            }
        }
    }

    public static class DoubleCompare
    {
        private DoubleCompare(){}

        public static boolean equals(double left , double right)
        {
            // The default tolerance is 0.00001. Values within the tolerance are equal and neither
            // greater nor less: greaterThan(1.000005, 1.0) is false, while greaterThan(1.00002,
            // 1.0) is true.
            return equals(left, right, 0.00001);
        }

        public static boolean equals(double left , double right, double precision)
        {
            // The == test catches equal infinities, whose difference is NaN and would fail the
            // tolerance test.
            return (left ==right) || (Math.abs(left - right) < precision);
        }

        public static boolean greaterThan(double left , double right)
        {
            return greaterThan(left, right, 0.00001);
        }

        public static boolean greaterThan(double left , double right, double precision)
        {
            return (left - right) > precision;
        }

        public static boolean lessThan(double left , double right)
        {
            return lessThan(left, right, 0.00001);
        }

        public static boolean lessThan(double left , double right, double precision)
        {
            return (right - left) > precision;
        }
    }
    
    /**
     * Internal registration state values for the backplane.
     *
     */
    public static final class BackplaneAuthStatus {

        private BackplaneAuthStatus(){}

        public static final int REGISTERED = 1;
        public static final int UNREGISTERED = -2;
        public static final int AUTHENTICATION_EXPIRED = 2;
        public static final int INVALID_LICENSE = 3;

        /**
         * The initial value for an empty field.
         */
        public static final int NOT_REGISTERED = 0;

        /**
         * The client has initiated shutdown.
         */
        public static final int SHUTDOWN = 4;

        /**
         * The device has been remotely unregistered.
         */
        public static final int UNREGISTERED_REMOTELY=-1;
    }

    /**
     * Reserved settings flags that cannot be used for custom settings.
     *
     */
    public static final class BackplaneReservedSettingFlag {

        private BackplaneReservedSettingFlag(){}

        /**
         * Constant used to tell user that they cannot use 24-32 bits for custom settings.
         */
        public final static int RESERVED_FLAG_START = 1 << 23;
        /**
         * Constant used to tell user that they cannot use 24-32 bits for custom settings.
         */
        public final static int RESERVED_FLAG_MDA = 1 << 24;
        /**
         * Constant used to tell user that they cannot use 24-32 bits for custom settings.
         */
        public final static int RESERVED_FLAG_MAD = 1 << 25;
        /**
         * Constant used to tell user that they cannot use 24-32 bits for custom settings.
         */
        public final static int RESERVED_FLAG_MAC = 1 << 26;
        /**
         * Constant used to tell user that they cannot use 24-32 bits for custom settings.
         */
        public final static int RESERVED_FLAG_LICENSE = 1 << 23;
    }

    /**
     * A double that can be updated atomically, backed by an AtomicLong.
     * 
     *
     */
    public static class AtomicDouble extends Number implements Serializable{
        private static final long serialVersionUID = 3237917533316037535L;

        /**
         * The double is stored as its raw bit pattern, so compareAndSet matches bits, not numeric
         * value. For example, 0.0 and -0.0 do not match each other, and a NaN matches only an
         * identical NaN bit pattern.
         */
        private AtomicLong value;
        
        public AtomicDouble(double dval) { 
            this(Double.doubleToRawLongBits(dval)); 
        }
        
        public AtomicDouble() { 
            this(0.0); 
        }
        
        /**
         * This constructor takes raw bits, not a number. new AtomicDouble(1L), or an int literal
         * as in new AtomicDouble(1), picks it and stores the bit pattern 1, not the value 1.0.
         */
        public AtomicDouble(long longbit) { 
            value = new AtomicLong(longbit); 
        }
        
        public final double get() {
            return Double.longBitsToDouble(value.get());
        }

        public final void set(double newValue){
            value.set(Double.doubleToRawLongBits(newValue));
        }

        public final void setRawLongBits(long longbits){
            value.set(longbits);
        }

        public final double getAndSet(double newValue){
            return Double.longBitsToDouble(value.getAndSet(Double.doubleToRawLongBits(newValue)));
        }

        public final boolean compareAndSet(double expect, double update){
            return value.compareAndSet(Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
        }

        public final boolean weakCompareAndSet(long expect, long update){
            return value.weakCompareAndSet(Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
        }

        public final double getAndIncrement() {
            // Retries until no other thread has changed the value between get and compareAndSet.
            // The increment and add methods below use the same loop.
            for (;;) {
                double current = get();
                double next = current + 1.0d;
                if (compareAndSet(current, next))
                    return current;
            }
        }
        
        public final double getAndDecrement() {
            for (;;) {
                double current = get();
                double next = current - 1.0d;
                if (compareAndSet(current, next))
                    return current;
            }
        }
        
        public final double getAndAdd(double delta) {
            for (;;) {
                double current = get();
                double next = current + delta;
                if (compareAndSet(current, next))
                    return current;
            }
        }
        
        public final double incrementAndGet() {
            for (;;) {
                double current = get();
                double next = current + 1.0d;
                if (compareAndSet(current, next))
                    return next;
            }
        }
        
        public final double decrementAndGet() {
            for (;;) {
                double current = get();
                double next = current - 1.0d;
                if (compareAndSet(current, next))
                    return next;
            }
        }
        
        public final double addAndGet(double delta) {
            for (;;) {
                double current = get();
                double next = current + delta;
                if (compareAndSet(current, next))
                    return next;
            }
        }
        

        /**
         * Returns the current value whether or not the swap happened. The caller compares it with
         * update to learn the outcome.
         */
        public final double compareSetGet(double expect, double update){
            value.compareAndSet(Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
            return get();
        }

		/**
		 * Loops until its own write succeeds, then returns the value it wrote.
		 */
		public final double setAndGet(double setter)
		{
			while (!compareAndSet(get(), setter));
			return setter;
		}

        @Override
        public String toString() {
            return Double.toString(get());
        }
        
        @Override
        public int intValue() {
            return (int)get();
        }

        public long rawLongBits()
        {
            return value.get();
        }

        @Override
        public long longValue() {
            return (long)get();
        }
        
        @Override
        public float floatValue() {
            return (float)get();
        }
        
        @Override
        public double doubleValue() {
            return get();
        }
    }

    public static final class CnCLogLevel extends Level {

        /**
         * java.util.logging values are FINEST 300, CONFIG 700, INFO 800, WARNING 900 and SEVERE
         * 1000, so ASSERT is 1100. The third argument is the android.util.Log priority, from 2 for
         * VERBOSE to 7 for ASSERT.
         */
        public static final CnCLogLevel VERBOSE = new CnCLogLevel("VERBOSE", Level.FINEST.intValue(), android.util.Log.VERBOSE);
        public static final CnCLogLevel DEBUG = new CnCLogLevel("DEBUG", Level.CONFIG.intValue(), android.util.Log.DEBUG);
        public static final CnCLogLevel INFO = new CnCLogLevel("INFO", Level.INFO.intValue(), android.util.Log.INFO);
        public static final CnCLogLevel WARN = new CnCLogLevel("WARN", Level.WARNING.intValue(), android.util.Log.WARN);
        public static final CnCLogLevel ERROR = new CnCLogLevel("ERROR", Level.SEVERE.intValue(), android.util.Log.ERROR);
        public static final CnCLogLevel ASSERT = new CnCLogLevel("ASSERT", Level.SEVERE.intValue()+100, android.util.Log.ASSERT);
        public static final CnCLogLevel ALWAYS = new CnCLogLevel("ALWAYS", Integer.MAX_VALUE-1, 0);

        transient private int          androidLevelValue = 0;

        CnCLogLevel(String name, int value, int android_value) {
            super(name,value);
            androidLevelValue = android_value;
        }

        public final int androidValue()
        {
            // ALWAYS has no Android priority (0), so it is logged at WARN.
            if(androidLevelValue > 0 ) { return androidLevelValue; }
            else { return android.util.Log.WARN ; }
        }

        public static final int androidLevel(Level level)
        {
            // Returns the raw stored value, so ALWAYS yields 0 here, unlike androidValue().
            return fromInt(level.intValue()).androidLevelValue;
        }

        public static final CnCLogLevel fromLevel(Level level)
        {
            return fromInt(level.intValue());
        }

        public static final CnCLogLevel fromInt(int ivalue)
        {
            CnCLogLevel ret = ALWAYS;

            // Rounds up to the next defined level. FINE (500) becomes DEBUG, 950 becomes ERROR,
            // and anything above 1100 becomes ALWAYS.
            if (ivalue <= VERBOSE.intValue()) { ret = VERBOSE; } else
            if (ivalue <= DEBUG.intValue()) { ret = DEBUG; } else
            if (ivalue <= INFO.intValue()) { ret = INFO; } else
            if (ivalue <= WARN.intValue()) { ret = WARN; } else
            if (ivalue <= ERROR.intValue()) { ret = ERROR; } else
            if (ivalue <= ASSERT.intValue()) { ret = ASSERT; }

            return ret;
        }
    }
    
    /**
     * Container for values used by backplane push.
     * 
     *
     */
    public static final class VirtuosoPushMessaging {

        private VirtuosoPushMessaging(){}

		public static final String EXTRA_ANALYTICS_SYNC = "analytics_sync";
		public static final String EXTRA_SUBSCRIPTION_SYNC = "subscription_sync";
        public static final String EXTRA_DOWNLOAD_AVAILABLE = "download_available";

        /**
         * The push service type
         */
        public static final String PUSH_SERVICE_TYPE = "push_service_type";
    }
    
}
