package com.briridor.virtuososdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.briridor.VirtuosoSDK;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;
import com.briridor.virtuososdk.internal.interfaces.IEngVEvent;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoEvent;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.Serialization;

import java.io.Serializable;

/**
 * This class provides some common values for use throughout the API
 */
public final class Common
{
	
    
	/**
	 * Flag for unspecified values
	 */
    public static final int UNDEFINED          		       = -1;	
    
	/**
	 * Value for a setting that has not been set
	 */
    public static final int SETTING_NOT_SET = -1000;
    
	/**
	 * Default timeout for http connections
	 */
	public static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 60000;
	/**
	 * Default timeout for http socket connections
	 */
	public static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 30000;
	
	/**
	 * Id of the foreground service notification
	 */
	public static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 101;
    
	/**
	 * Key identifying the client package
	 */
    public static final String CLIENT_PACKAGE = "com.briridor.virtuososdk.client.pckg";
	/**
	 * Action appended to the application package name to identify the Manage Subscriptions Intent for the application 
	 */
    public static final String MANAGE_SUBSCRIPTIONS = ".MANAGE_SUBSCRIPTIONS";
          
    /**
     * Action used to start the Virtuoso service, specific to the SDK version
     */
    public static final String START_VIRTUOSO_SERVICE = "virtuososdk.intent.action.START_VIRTUOSO_SERVICE_"+VirtuosoSDK.FULL_VERSION;
    /**
     * Action and extra keys for configuring service logging. Unlike START_VIRTUOSO_SERVICE, this
     * action does not include the SDK version.
     */
    public static final String CONFIGURE_VIRTUOSO_SERVICE_LOGGING = "virtuoso.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"; 
    public static final String EXTRA_VIRTUOSO_SERVICE_LOGLEVEL = "loglevel"; 
    public static final String EXTRA_VIRTUOSO_SERVICE_LOGTOFILE = "filelog"; 
    public static final String EXTRA_FIREBASE_REMOTE_MESSAGE = "remoteMessage";
    
    /**
     * Common holds only constants, nested types and static helpers, so it is never instantiated.
     */
    private Common()
    {
    	// prevent instantiation
    }
    
    /**
     * Verifies the license stored for the given authority
     * @param context A context
     * @param authority The authority of the SDK content provider
     * @return The result of the license verification
     */
    public static LicenseError verifyLicense(Context context, String authority)
    {
    	// The public entry point; the result always comes from checkLicense.
    	return checkLicense(context, authority);
    }
    
    private static LicenseError checkLicense(Context context, String authority)
    {
    	// Builds a new verifier on every call from the backplane settings and the registry for the
    	// given authority. The LicenseError it returns is the result.
    	return new CommonUtil.LicenseVerifier(BackplaneSettings.getInstance(context, authority),
    			new RegistryInstance(context.getContentResolver(), authority)).verify().getLicenseState();
    }
    
    public static final class AdSupportType
    {
    	  /**
         * Ad configuration value when the SDK client does not require assets to contain separate advertising information or will not be serving any advert information
         */
        public static final int NO_ADVERTS		= 0;
        /**
         * Ad configuration value when the SDK client expects to be serving advert information as part of the assets delivered by the backplane
         */
        public static final int SERVER_ADS		= 1;
        /**
         * Ad configuration value when the SDK client expect the client to be serving advert information during playback concurrently with the content
         */
        public static final int CLIENT_ADS		= 2;
        
        /**
         * Holder of constants only; the private constructor stops instances from being made
         * outside Common.
         */
        private AdSupportType()
        {
            super();
        }
    }    
    
    public static final class AuthenticationStatus
    {
        /**
         * Status codes run from 0 to 4 and are compared as plain values.
         */
        public static final int NOT_AUTHENTICATED              		       = 0;
        public static final int AUTHENTICATED                   		       = 1;
        public static final int AUTHENTICATION_EXPIRED        		       = 2;
        public static final int INVALID_LICENSE                 		       = 3;
        public static final int SHUTDOWN		                 		       = 4;
        
        private AuthenticationStatus()
        {
            super();
        }
    }   
    
    public static final class BackplaneResult
    {
    	/**
    	 * These codes are separate from AuthenticationStatus: INVALID_LICENSE is 5 here but 3
    	 * there.
    	 */
    	public static final int SUCCESS					  	= 0;
    	public static final int FAILURE						= 1;
        public static final int DEVICE_NOT_REGISTERED		= 2;
        public static final int DOWNLOAD_LIMIT_REACHED 		= 3;
        public static final int INVALID_CREDENTIALS 		= 4;
        public static final int INVALID_LICENSE 			= 5;
        
        private BackplaneResult()
        {
            super();
        }
    }
    
    /**
     * Values representing the result of license verification
     */
    public static final class LicenseError
    {
        /**
         * Same value as Common.UNDEFINED.
         */
        public static final int UNDEFINED                      = -1;
        public static final int LICENSE_OKAY                   = 0;
        public static final int LICENSE_VERIFY_SIG             = 1;
        public static final int LICENSE_VERIFY_SIG_EX          = 2;
        public static final int LICENSE_VERIFY_SIG_NO_KEYS     = 3;
        public static final int LICENSE_NO_LICENSE             = 4;
        
        public static final int LICENSE_INVALID_OBJ            = 5;
        public static final int LICENSE_FAIL_SDK               = 6;
        public static final int LICENSE_FAIL_DATE              = 7;
        public static final int LICENSE_FAIL_DAY               = 8;
        public static final int LICENSE_FAIL_DAY_TAMPER        = 9;
        public static final int LICENSE_FAIL_NON_TRUSTED_TIME  = 10;

        /**
         * A new instance reports LICENSE_OKAY until setError is called.
         */
        private int errorCode = LICENSE_OKAY;
        
        /**
         * Constructor. Should not be instantiated directly
         */
        public LicenseError()
        {
            
        }

        /**
         * Sets the error to that from the LicenseValues provided
         * @param val the license values to take the error from
         * @return this instance
         */
        public LicenseError setError(CommonUtil.LicenseValues val)
        {
        	// val must not be null. Its code is stored as given, even when it matches no constant
        	// here.
        	errorCode = val.getError();
        	return this;
        }
        
        /**
         * Gets the int value of this error.
         * @return the error code
         */
        public int getError()
        {
            return errorCode;
        }
        
        @Override
        public String toString()
        {
            // Example: code 7 gives "LicenseError7 : [LICENSE_FAIL_DATE]". There is no space
            // between the word and the code.
            return "LicenseError"+errorCode+" : ["+errorName()+"]";
        }
        
        /**
         * String format of only the error name. Does not include the error code
         */
        public String toErrorString()
        {
            return errorName();
        }
        
        private String errorName()
        {
            // Codes without a case, including UNDEFINED (-1), give "UNDEFINED".
            switch (errorCode)
            {
                case LICENSE_OKAY:       
                    return "LICENSE_OKAY";
                case LICENSE_VERIFY_SIG :          
                    return "LICENSE_VERIFY_SIG";
                case LICENSE_VERIFY_SIG_EX  :      
                    return "LICENSE_VERIFY_SIG_EX";
                case LICENSE_VERIFY_SIG_NO_KEYS  :    
                    return "LICENSE_VERIFY_SIG_NO_KEYS";
                case LICENSE_NO_LICENSE  :         
                    return "LICENSE_NO_LICENSE";
                case LICENSE_INVALID_OBJ  :         
                    return "LICENSE_INVALID_OBJ";
                case LICENSE_FAIL_SDK  :            
                    return "LICENSE_FAIL_SDK";
                case LICENSE_FAIL_DATE  :           
                    return "LICENSE_FAIL_DATE";
                case LICENSE_FAIL_DAY  :   
                    return "LICENSE_FAIL_DAY";
                case LICENSE_FAIL_DAY_TAMPER  : 
                    return "LICENSE_FAIL_DAY_TAMPER";  
                case LICENSE_FAIL_NON_TRUSTED_TIME  : 
                    return "LICENSE_FAIL_NON_TRUSTED_TIME"; 
               default: 
                    return "UNDEFINED";  
            }
        }
    }
    
    /**
     * Serializes objects to and from Base64 strings
     */
    public static final class Base64Serialization
    {
    	private Base64Serialization() {}
    	
    	public static String serialize(Serializable object)
    	{
    		// Null in gives null out, not an empty string.
    		if (object == null)
    			return null;
    		
    		// NO_WRAP leaves out line breaks, so the result is a single line.
    		return Base64.encodeToString(Serialization.serializeObject(object), Base64.NO_WRAP);
    	}
    	
    	@SuppressWarnings("unchecked")
    	public static <T> T deserialize(String base64)
    	{
    		// Only null returns early. An empty string is passed on to decode.
    		if (base64 == null)
    			return null;
    		
    		// The cast is unchecked. A wrong T shows up as a ClassCastException where the caller
    		// uses the result, not here. Base64.decode throws IllegalArgumentException on text
    		// that is not valid Base64.
    		return (T) Serialization.deserializeObject(Base64.decode(base64, Base64.NO_WRAP));
    	}
    }
    
    /**
     * Download asset status values
     *
     */
    public static final class AssetStatus
    {
        public static final int DOWNLOAD_NOT_PENDING           = 0;
        public static final int DOWNLOAD_PENDING               = 1;
        public static final int DOWNLOADING                    = 2;
        public static final int DOWNLOAD_NETWORK_ERROR         = 3; 
        public static final int DOWNLOAD_REACHABILITY_ERROR    = 4; 
        public static final int DOWNLOAD_FILE_COPY_ERROR 	   = 5;
        public static final int DOWNLOAD_FILE_MIME_MISMATCH    = 6;
        public static final int DOWNLOAD_FILE_SIZE_MISMATCH    = 7;
        /**
         * The values jump from 7 to 10, so 8 and 9 are not assigned here.
         */
        public static final int DOWNLOAD_COMPLETE              = 10;
        public static final int EXPIRED                        = 11;
        public static final int DOWNLOAD_DENIED_MAX_DEVICE_DOWNLOADS = 12;
        public static final int DOWNLOAD_DENIED_ACCOUNT        = 13; 
        public static final int DOWNLOAD_DENIED_ASSET          = 14;
        public static final int DOWNLOAD_BLOCKED_AWAITING_PERMISSION = 15;
        public static final int DOWNLOAD_DENIED_EXTERNAL_POLICY = 16;
        public static final int DOWNLOAD_DENIED_COPIES = 17;
        
    	private AssetStatus()
    	{
    		super();
    	}
    	
    	/**
    	 * Returns a label for logging and never returns null. The denied statuses use short labels
    	 * instead of the constant names: 12 gives "DENIED :MPD", 13 "DENIED : MDA", 14 "DENIED :
    	 * MAD", 17 "DENIED : COPIES".
    	 */
    	public static String AssetStatusToString(int aStatus)
    	{
    		String ret = null;
    		
     			switch (aStatus)
     			{
     			 case DOWNLOAD_NOT_PENDING :
     				ret = "DOWNLOAD_NOT_PENDING";
     				break;
     			case DOWNLOAD_PENDING:
     				ret = "DOWNLOAD_PENDING";
     				break;
     			case DOWNLOADING:
     				ret = "DOWNLOADING";
     				break;
     			case DOWNLOAD_NETWORK_ERROR:
     				ret = "DOWNLOAD_NETWORK_ERROR";
     				break;
    			case DOWNLOAD_REACHABILITY_ERROR:
    				ret = "DOWNLOAD_REACHABILITY_ERROR";
    				break;
    			case DOWNLOAD_FILE_COPY_ERROR:
    				ret = "DOWNLOAD_FILE_COPY_ERROR";
    				break;
     			case DOWNLOAD_FILE_MIME_MISMATCH:
     				ret = "DOWNLOAD_FILE_MIME_MISMATCH";
     				break;
     			case DOWNLOAD_FILE_SIZE_MISMATCH:
     				ret = "DOWNLOAD_FILE_SIZE_MISMATCH";
     				break;
     			case DOWNLOAD_COMPLETE:
     				ret = "DOWNLOAD_COMPLETE";
     				break;
     			case EXPIRED:
     				ret = "EXPIRED";
     				break;
				case DOWNLOAD_DENIED_MAX_DEVICE_DOWNLOADS:
					ret = "DENIED :MPD";
					break;
				case DOWNLOAD_DENIED_ACCOUNT:
					ret = "DENIED : MDA";
					break;
				case DOWNLOAD_DENIED_ASSET:
					ret = "DENIED : MAD";
					break;
				case DOWNLOAD_BLOCKED_AWAITING_PERMISSION:
					ret = "DOWNLOAD_BLOCKED_AWAITING_PERMISSION";
					break;
				case DOWNLOAD_DENIED_COPIES:
					ret = "DENIED : COPIES";
					break;
     			// Values with no case give "unknown". These include 8, 9, 16
     			// (DOWNLOAD_DENIED_EXTERNAL_POLICY) and any value outside the list.
     			default:
     				ret = "unknown";         			
     			}

    		return ret;
    	}
    }
    
    /**
     *  Types of asset identifier
     *
     */
    public static final class AssetIdentifierType
    {
        public static final int IDENTIFIER = 0;
        public static final int FILE_IDENTIFIER = 1;
        public static final int SEGMENTED_ASSET_IDENTIFIER = 4;
       
        private AssetIdentifierType() {}

    }
    
    /**
     * Device registration settings available from the Virtuoso Backplane (server).
     * 
     *
     */
    public static final class BackplaneSettingFlag
    {
        /**
         * Each setting is a single bit, so several can be combined with | and tested with &.
         */
        public static final int SETTING_MOFF		= 0x00000001;
        public static final int SETTING_MDD		    = 0x00000002;
        public static final int SETTING_EAP		    = 0x00000004;
        public static final int SETTING_EAD		    = 0x00000008;
        /**
         * Device registration setting for maximum downloads per device allowed for the registered user account
         */
        public static final int SETTING_MPD		    = 0x00000010;
        /**
         * Device registration setting denoting whether downloads are enabled for the device
         */
        public static final int SETTING_DEVICE_DOWNLOAD_ENABLED   = 0x00000020;
        /**
         * Setting for the maximum number of downloads per account
         */
        public static final int SETTING_MAX_DOWNLOADS_PER_ACCOUNT = 0x00000040;
        /**
         * Setting for the maximum number of downloads per asset
         */
        public static final int SETTING_MAX_DOWNLOADS_PER_ASSET = 0x00000080;

        /**
         * Setting to require user permission before queuing asset
         */
        public static final int SETTING_REQUIRE_PERMISSION_ON_QUEUED   = 0x00000100;

        /**
         * Setting for the maximum number of copies per asset
         */
        public static final int SETTING_MAX_COPIES_PER_ASSET   = 0x00000200;

        // Reserved flag
        public static final int RESERVED_FLAG		= 0x00800000;
        
        /**
         * Used to populate any setting field
         */
        public static final int SETTING_ALL        = 0xffffffff;
        
        /**
         * SETTING_ALL is 0xffffffff, which as an int is -1 with every bit set, so it matches any
         * flag.
         */
        private BackplaneSettingFlag() {}
    }
    
    /**
     * SDK settings available for retrieval and configuration from the {@link com.briridor.virtuososdk.client.ISettings} interface .
     * 
     *
     */
    public static final class SettingFlag
    {
    	/**
    	 * Maximum storage for assets downloaded by virtuoso
    	 */
    	public static final int SETTING_MAX_STORAGE		= 0x00000001;
        /**
         * Minimum amount of disk storage to be left available at all times.
         */
        public static final int SETTING_HEADROOM		= 0x00000002;
        /**
         * Date from which bandwidth use when cellular will be recorded and monitored.
         */
        public static final int SETTING_QUOTA_START_DATE = 0x00000004;
        /**
         * Amount of data to be downloaded before download on cellular will be blocked
         */
        public static final int SETTING_QUOTA			= 0x00000008;
        /**
         * Battery level below which downloading will be blocked.
         */
        public static final int SETTING_BATTERY_THRESHOLD= 0x00000010;
        /**
         * Location on disk where downloaded assets will be saved.
         */
        public static final int SETTING_DESTINATION_PATH	= 0x00000020;
        /**
         * Allows the API to calculate the rate at which it reports progress back to the SDK client.
         */
        public static final int SETTING_SEGMENT_RATE		= 0x00000040;
        /**
         * Allows the API to calculate the update frequency for download progress notifications
         */
        public static final int SETTING_PROGRESS_UPDATE_PERCENT	= 0x00000100;
        /**
         * Allows the API to set how often progress notifications will be sent out for downloading files.
         */
        public static final int SETTING_PROGRESS_UPDATE_TIME= 0x00000200;
        /**
         * Allows the API to edit global http request headers to include with each http request.
         */
        public static final int SETTING_GLOBAL_HTTP_HEADERS= 0x00000400;
        /**
         * The timeout for establishing an http connection
         */
		public static final int SETTING_HTTP_CONNECTION_TIMEOUT = 0x00002000;
        /**
         * The timeout for reading data from an http connection once established
         */
		public static final int SETTING_HTTP_SOCKET_TIMEOUT = 0x00000800;
		
		/**
		 * Max number of times an asset's segments can fail
		 */
		public static final int SETTING_MAX_SEG_ERRORS		= 0x00008000;
		
        /**
         * Are device limited subscriptions able to auto delete based on available download capacity
         */
        public static final int SETTING_SUBSCRIPTIONS_CAN_AUTO_DELETE		= 0x00004000;
        
        /**
         * Maximum encoding bitrate to download for device limited subscriptions
         */
        public static final int SETTING_SUBSCRIPTIONS_MAX_BITRATE		= 0x00010000;

        /**
         * Maximum number of episodes to download for device limited subscriptions
         */
        public static final int SETTING_SUBSCRIPTIONS_MAX_EPISODES		= 0x00020000;
        
        /**
         * Allows the client to select a specific http code to be returned for asset segments when available 
         */
        public static final int SETTING_PROXY_HTTP_CODE = 0x00040000;
        
        /**
         * Will request permission before downloading even when permission is granted.
         */
        public static final int SETTING_ALWAYS_REQUEST_PERMISSION = 0x00080000;
        
        /**
         * Controls whether DRM licenses are automatically renewed.
         */
        public static final int SETTING_DRM_LICENSE_RENEWAL_ENABLED = 0x02000000;

        /**
         * Controls the maximum number of parallel connections that the download engine uses.
         */
        public static final int SETTING_MAX_DOWNLOAD_CONNECTIONS = 0x00200000;

        /**
         * Controls the default audio codec types that the manifest selectors will select for download
         */
        public static final int SETTING_AUDIO_CODECS_TO_DOWNLOAD = 0x00400000;

        // Reserved flag
        public static final int RESERVED_FLAG		= 0x00800000;
        
        /**
         * Controls the notification shown when downloads are paused.
         */
        public static final int SETTING_NOTIFICATION_ON_PAUSE = 0x00800000;
        

        
        /**
         * Used to populate any setting field
         */
        public static final int SETTING_ALL        = 0xffffffff;
        
        /**
         * SETTING_NOTIFICATION_ON_PAUSE uses the same bit, 0x00800000, as RESERVED_FLAG, so a mask
         * with that bit set selects both. SETTING_ALL is -1 with every bit set.
         */
        private SettingFlag() {}
    }
    
    public static final class EngineBlockedReason
    {
        /**
         * Single bits, so one int can carry several blocked reasons at once. For example,
         * 0x00000003 means POWER and NETWORK.
         */
        public static final int	POWER 				= 0x00000001;
        public static final int	NETWORK				= 0x00000002;
        public static final int DISK_FULL			= 0x00000004;
        public static final int DISK_UNAVAILABLE	= 0x00000008;
        public static final int DISK_PERMISSION		= 0x00000010;
        public static final int PERMISSIONS			= 0x00000020;
        
        private EngineBlockedReason() {}
    	
    }

    public static final class EngineStatus
    {
        /**
         * Sequential values, not bits. Compare them with == and do not combine them.
         */
        public static final int	DOWNLOADING 		= 0;
        public static final int	IDLE				= 1;
        public static final int PAUSED    			= 2;
        public static final int DISABLED			= 3;
        public static final int BLOCKED				= 4;
        public static final int ERROR 				= 5;
        public static final int AUTH_FAILURE        = 6;
        
        private EngineStatus() {}   	
    }
    
    /**
     * Define constants denoting the capabilities of the device with regards to Amazon's ADM push notification service
     * 
     *
     */
    public static final class AdmPushServiceAvailability
    {
        /**
         * NOT_SUPPORTED is negative, so any value of 0 or more can be read as available.
         */
        public static final int NOT_SUPPORTED               = -1;
        public static final int OK                          = 0;
        
        private AdmPushServiceAvailability() {}
    }
    
    /**
     * Denotes the push notifications service available to the device
     * 
     *
     */
    public static final class PushService
    {
        /**
         * Plain values, not bits: a device reports one push service.
         */
        public static final int NO_PUSH               = 0;
        public static final int ADM_PUSH               = 1;
        public static final int FCM_PUSH               = 2;

        private PushService() {}
    }
    
    /**
     * Virtuoso log levels
     */
    public static final class LogLevels
    {
        /**
         * LOG_LEVEL_ERRORS takes the WARN value of CnCLogLevel, not an error value.
         */
        public static final int LOG_LEVEL_ERRORS = CommonUtil.CnCLogLevel.WARN.intValue();
        public static final int LOG_LEVEL_INFO = CommonUtil.CnCLogLevel.INFO.intValue();
        public static final int LOG_LEVEL_DEBUG = CommonUtil.CnCLogLevel.DEBUG.intValue();
        public static final int LOG_LEVEL_VERBOSE = CommonUtil.CnCLogLevel.VERBOSE.intValue();

        private LogLevels() {}   	
    }
    
    /**
     * Types of backplane callback
     */
    public static final class BackplaneCallbackType {
        /**
         * Plain values for telling callback types apart; they are not combined.
         */
        public static final int REMOTE_WIPE               = 0;
        public static final int SYNC                      = 1;
        public static final int REGISTER                  = 2;
        public static final int VALIDATE                  = 3;
        public static final int UNREGISTER                = 4;
        public static final int NAME_CHANGE               = 5;
        public static final int DOWNLOAD_ENABLEMENT_CHANGE= 6;
        public static final int DEVICE_UNREGISTERED       = 7;

        private BackplaneCallbackType() {}
    }
    
    public static final class Notifications
    {
        public static final String NOTIFICATION_EVENT_TAG = ".EVENT";
        public static final String EXTRA_NOTIFICATION_ENGINE_STATUS = "notification_engine_status";
        public static final String EXTRA_NOTIFICATION_ENGINE_BLOCKED_REASON = "notification_engine_blocked_reason";
        public static final String EXTRA_NOTIFICATION_FILE = "notification_file";
        public static final String EXTRA_NOTIFICATION_DOWNLOAD_STOP_REASON = "notification_download_stop_reason";
        public static final String EXTRA_NOTIFICATION_NUM_QUEUED = "notification_num_queued_files";
        public static final String INTENT_NOTIFICATION_MANIFEST_PARSE_FAILED = ".NOTIFICATION_MANIFEST_PARSE_FAILED";
        public static final String EXTRA_NOTIFICATION_EVENT = "notification_event";
        
        public static final String INTENT_NOTIFICATION_DOWNLOAD_UPDATE = ".NOTIFICATION_DOWNLOAD_UPDATE";
        public static final String INTENT_NOTIFICATION_DOWNLOAD_STOPPED = ".NOTIFICATION_DOWNLOAD_STOPPED";
        public static final String INTENT_NOTIFICATION_DOWNLOAD_COMPLETE = ".NOTIFICATION_DOWNLOAD_COMPLETE";
        public static final String INTENT_NOTIFICATION_DOWNLOADS_PAUSED  = ".NOTIFICATION_DOWNLOADS_PAUSED";
        public static final String INTENT_NOTIFICATION_DOWNLOAD_START = ".NOTIFICATION_DOWNLOAD_START";
        
        /**
         * Intent action strings representing events which are used to classify message handling.
         */
        public static final String INTENT_EVENT_RESET = 					".EVENT_RESET";
        /**
         * Intent indicating that something has been added to the queue 
         */
        public static final String INTENT_EVENT_QUEUE_FOR_DOWNLOAD = 		".EVENT_QUEUE_FOR_DOWNLOAD";
        /**
         * Intent indicating that download of an asset has begun
         */
        public static final String INTENT_EVENT_DOWNLOAD_START = 			".EVENT_DOWNLOAD_START";
        /**
         * Intent indicating that download of an asset has completed
         */
        public static final String INTENT_EVENT_DOWNLOAD_COMPLETE = 		".EVENT_DOWNLOAD_COMPLETE";
        /**
         * Intent indicating that download of an asset has encountered an error
         */
        public static final String INTENT_EVENT_DOWNLOAD_ERROR = 		    ".EVENT_DOWNLOAD_ERROR";
        /**
         * Intent indicating that an asset has been removed from the queue
         */
        public static final String INTENT_EVENT_ASSET_REMOVED_FROM_QUEUE = 	".EVENT_ASSET_REMOVED_FROM_QUEUE";
        /**
         * Intent indicating that an asset has been deleted
         */
        public static final String INTENT_EVENT_ASSET_DELETED = 	        ".EVENT_ASSET_DELETED";
        /**
         * Intent indicating that an asset has expired
         */
        public static final String INTENT_EVENT_ASSET_EXPIRE = 				".EVENT_ASSET_EXPIRE";
        /**
         * Intent indicating that the max errors have been reset on a failed asset
         */
        public static final String INTENT_EVENT_MAX_ERRORS_RESET = 			".EVENT_MAX_ERRORS_RESET";
        /**
         * Intent indicating that an app launch has been logged
         */
        public static final String INTENT_EVENT_APP_LAUNCH = 				".EVENT_APP_LAUNCH";
        /**
         * Intent indicating that a sync with the server has occurred
         */
        public static final String INTENT_EVENT_SYNC_WITH_SERVER = 			".EVENT_SYNC_WITH_SERVER";
        /**
         * Intent indicating that the device has subscribed to the server
         */
        public static final String INTENT_EVENT_SUBSCRIBE = 				".EVENT_SUBSCRIBE";
        /**
         * Intent indicating that the device has unsubscribed from the server
         */
        public static final String INTENT_EVENT_UNSUBSCRIBE = 				".EVENT_UNSUBSCRIBE";
        /**
         * Intent indicating that playback of an asset has begun
         */
        public static final String INTENT_EVENT_PLAY_START = 				".EVENT_PLAY_START";
        /**
         * Intent indicating that playback of an asset has ceased
         */
        public static final String INTENT_EVENT_PLAY_STOP = 				".EVENT_PLAY_STOP";
        /**
         * Intent indicating that playback of an asset has begun as a stream
         */
        public static final String INTENT_EVENT_STREAM_PLAY_START =         ".EVENT_STREAM_PLAY_START";
        /**
         * Intent indicating that playback of an asset as a stream has ceased
         */
        public static final String INTENT_EVENT_STREAM_PLAY_STOP =          ".EVENT_STREAM_PLAY_STOP";
        /**
         * Intent indicating that a download limit has been reached.
         */
        public static final String INTENT_EVENT_DOWNLOAD_LIMIT_REACHED =    ".EVENT_DOWNLOAD_LIMIT_REACHED";
        /**
         * Intent indicating that playback of an asset has been requested by the user.
         */
        public static final String INTENT_EVENT_PLAYBACK_INITIATED =        ".EVENT_PLAYBACK_INITIATED";

        /**
         * Intent indicating that the proxy port has been updated
         */
        public static final String INTENT_PROXY_UPDATE =                    ".PROXY_PORT_UPDATE";
        
        /**
         * Reasons the download may have stopped
         */
        public static final class DownloadStopReason
        {
        	public static final int NO_ERROR					= 0;
        	public static final int BLOCKED_CELL 				= 1;
            public static final int BLOCKED_PAUSED				= 2;
            public static final int BLOCKED_BATTERY 			= 3;
            public static final int BLOCKED_HEADROOM 			= 4;
            public static final int BLOCKED_STORAGE 			= 5;
            public static final int BLOCKED_ERROR_HTTP 			= 6;
            public static final int BLOCKED_NETWORK 			= 7;
            public static final int ERROR_FILE 					= 8;
            public static final int ERROR_FILE_MIME_TYPE 		= 9;
            public static final int ERROR_FILE_EXPECTED_SIZE 	= 10;
            /**
             * PRIORITY_CHANGE is 15 and is listed out of numeric order. 11 and 24 are not assigned
             * here.
             */
            public static final int PRIORITY_CHANGE 			= 15;
            public static final int ERRORS_MAXED 				= 12;
            public static final int ERROR_EXPIRED 				= 13;
            public static final int ERROR_UNKNOWN 				= 14;
            public static final int FILE_REMOVED 				= 16;
            public static final int FILE_EXPIRED 				= 17;
            public static final int BLOCKED_AUTHENTICATION 		= 18;
            public static final int DENIED_MAX_DEVICE_DOWNLOADS = 19;
            public static final int ERROR_DOWNLOAD_DENIED_ACCOUNT = 20;
            public static final int ERROR_DOWNLOAD_DENIED_ASSETS = 21;
            public static final int BLOCKED_AWAITING_PERMISSION = 22;
            public static final int DENIED_EXTERNAL_POLICY = 23;
            public static final int ERROR_FILESYSTEM_UNAVAILABLE = 25;
            public static final int ERROR_FILE_PERMISSIONS = 26;

            private DownloadStopReason()
            {            	
            }
        }
        
        private Notifications() {}   	
    }
    
    /**
     * Events that can be recorded and reported to the backplane.
     */
    public static final class Events
    {
        /**
         * Event logged when a download is started
         */
        public static final String EVENT_DOWNLOAD_START = "download_start";
        /**
         * Event logged when a download is completed
         */
        public static final String EVENT_DOWNLOAD_COMPLETE = "download_complete";
        /**
         * Event logged when a download error occurs
         */
        public static final String EVENT_DOWNLOAD_ERROR = "download_error";
        /**
         * Event logged when the max errors of an asset have been reset
         */
        public static final String EVENT_MAX_ERRORS_RESET = "max_error_reset";
        /**
         * Event logged on app launch
         */
        public static final String EVENT_APP_LAUNCH = "app_launch";
        /**
         * Event logged when an asset is queued
         */
        public static final String EVENT_QUEUE_FOR_DOWNLOAD = "queue_for_download";
        /**
         * Event logged when an asset is removed from the download queue
         */
        public static final String EVENT_ASSET_REMOVED_FROM_QUEUE = "asset_removed_from_queue";
        /**
         * Event logged when an asset is deleted
         */
        public static final String EVENT_ASSET_DELETED = "asset_delete";
        /**
         * Event logged when an asset is expired
         */
        public static final String EVENT_ASSET_EXPIRE = "asset_expire";
        /**
         * Event logged upon subscription from the account
         */
        public static final String EVENT_SUBSCRIBE = "subscribe";
        /**
         * Event logged upon unsubscription from the account
         */
        public static final String EVENT_UNSUBSCRIBE = "unsubscribe";
        /**
         * Event logged upon sync with server
         */
        public static final String EVENT_SYNC_WITH_SERVER = "sync_with_server";
        /**
         * Event logged when an asset is played, playback has started
         */
        public static final String EVENT_PLAY_START = "play_start";
        /**
         * Event logged when an asset is played, playback has finished
         */
        public static final String EVENT_PLAY_STOP = "play_stop";
        /**
         * This event is logged when a user's download limit is reached
         */
        public static final String EVENT_DOWNLOAD_LIMIT_REACHED = "download_limit_reached";
        /**
         * This event is logged when a user initiates playback.
         */
        public static final String EVENT_PLAYBACK_INITIATED = "playback_initiated";
        /**
         * Event logged when the SDK has been reset
         */
        public static final String EVENT_RESET = "reset";

        /**
         * Enables or disables all configurable events in one pass
         * @param context A SDK context
         * @param value True to enable the events, false to disable
         */
        public static void enableAllEvents(Context context, boolean value)
        {
        	// ensurePrefs already falls back to the application context. The check below only
        	// decides whether there is anything to write to.
        	ensurePrefs(context);
        	if (context == null)
        	{
        		context = CommonUtil.getApplicationContext();
        	}
    		
        	if ( context == null )
        		return;
        	
        	// Writes straight to the preferences without the fixed-list check in enableEvent, so
        	// every key listed here changes. Reset, download start, download complete, play start,
        	// play stop and queue for download are not listed and keep their state.
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_APP_LAUNCH, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_ASSET_REMOVED_FROM_QUEUE, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_ASSET_DELETED, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_ASSET_EXPIRE, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_SYNC_WITH_SERVER, value);       	
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_SUBSCRIBE, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_UNSUBSCRIBE, value);         	
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_DOWNLOAD_ERROR, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_MAX_ERRORS_RESET, value);       	
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_DOWNLOAD_LIMIT_REACHED, value);
        	editor.putBoolean("com.briridor.virtuososdk.events."+EVENT_PLAYBACK_INITIATED, value);
        	// commit writes on the calling thread and returns only after the write finishes.
        	editor.commit();
        }

        
        /**
         * Enables or disables the defined event. Events that are always recorded keep their current state.
         *
         * @param context A SDK context
         * @param eventName The defined Event
         * @param value True to enable the event, false to disable
         * @return true if the event is enabled, false otherwise
         */
        public static boolean enableEvent(final Context context, final String eventName, boolean value)
        {
        	boolean ret = false;
        	ensurePrefs(context);
        	// theContext only decides whether to go on. All reads and writes go through prefs,
        	// which holds the file opened by ensurePrefs.
        	Context theContext = context;
        	if (theContext == null)
        	{
        		theContext = CommonUtil.getApplicationContext();
        	}
    		
        	if (theContext == null)
        		return ret;
        	
        	// After ensurePrefs every known event has a key, so a missing key means the name is
        	// not a known event. Custom event names therefore throw IllegalArgumentException here.
        	if (prefs.contains("com.briridor.virtuososdk.events."+eventName))
        	{
            	// These events keep their stored state: value is ignored and the current setting
            	// is returned. With the defaults from ensurePrefs that setting is true, unless the
            	// key was written elsewhere. enableAllEvents writes download error, download limit
            	// reached and playback initiated, which are in this list.
            	if (EVENT_RESET.equals(eventName) || 
            		EVENT_DOWNLOAD_START.equals(eventName) ||
            		EVENT_DOWNLOAD_COMPLETE.equals(eventName) ||
            		EVENT_DOWNLOAD_ERROR.equals(eventName) ||
            		EVENT_PLAY_START.equals(eventName) ||
            		EVENT_PLAY_STOP.equals(eventName) ||
            		EVENT_QUEUE_FOR_DOWNLOAD.equals(eventName) ||
            		EVENT_DOWNLOAD_LIMIT_REACHED.equals(eventName) ||
            		EVENT_PLAYBACK_INITIATED.equals(eventName))
            	{
            		// The default of true is never used here, because the key was just found.
            		ret = prefs.getBoolean("com.briridor.virtuososdk.events."+eventName, true);
            	}
            	else
            	{
            		SharedPreferences.Editor editor = prefs.edit();
            		editor.putBoolean("com.briridor.virtuososdk.events."+eventName, value);
            		editor.commit();
            		// Returns the requested value. commit has already written it before returning.
            		ret = value;
            	}

            	return ret;        		
        	}
    		else
    			throw new IllegalArgumentException("The event you tried to enable is not a virtuoso SDK event.");
        }

		/**
		 * Check if the given event is enabled.
		 *
		 * @param context A SDK context
		 * @param eventName The name of the event you wish to check the status of
		 * @return True if the event is enabled, false if it is not
		 */
        public static boolean isEventEnabled(final Context context, final String eventName)
        {
        	ensurePrefs(context);
        	Context theContext = context;
        	if (theContext == null)
        	{
        		theContext = CommonUtil.getApplicationContext();
        	}
    		
        	if (theContext == null)
        		return false;
        	
        	// Any name without a stored key throws IllegalArgumentException, including custom
        	// event names. The method returns false only when no context can be found.
        	if (prefs.contains("com.briridor.virtuososdk.events."+eventName))
        		return prefs.getBoolean("com.briridor.virtuososdk.events."+eventName, true);
 
    		throw new IllegalArgumentException("The event ["+eventName+"] you tried to enable is not a virtuoso SDK event.");
        }

        /**
         * Manually record the app launch event, if that event is enabled
         * 
         * @param context A SDK context
         * @return Whether the event was saved
         */
        public static boolean addAppLaunchEvent(final Context context)
        {
        	ensurePrefs(context);
        	// App launch is disabled by default, so nothing is saved until enableEvent turns it
        	// on. Without any context this returns false and saves nothing.
        	if (!isEventEnabled(context, EVENT_APP_LAUNCH))
        		return false;
        	
        	return appLaunchEvent().save(context);
        }
        
        /**
         * Manually record the play start event
         * 
         * @param context A SDK context
         * @param assetID The id of the asset to be played
         * @param assetUUID the UUID of the asset, may be null
         * @return Whether the event was saved
         */
        public static boolean addPlayStartEvent(final Context context, String assetID, @Nullable String assetUUID)
        {
        	ensurePrefs(context);
        	// ensurePrefs here only makes sure the defaults exist. Play start is saved whether or
        	// not its event is enabled.
        	return playStartEvent(assetID, assetUUID).save(context);
        }
        
        /**
         * Manually record the play stop event
         * 
         * @param context A SDK context
         * @param assetID The id of the asset that was played
         * @param assetUUID the UUID of the asset, may be null
         * @param secondPlayed The number of seconds from the asset that was played.
         * @return Whether the event was saved
         */
        public static boolean addPlayStopEvent(final Context context, String assetID, @Nullable String assetUUID, long secondPlayed)
        {
        	ensurePrefs(context);
        	// Play stop is also saved without an enabled check. secondPlayed becomes the event's
        	// data.
        	return playStopEvent(assetID, assetUUID, secondPlayed).save(context);
        }
        
        /**
         * Manually record a custom event with a long value
         * 
         * @param context A SDK context
         * @param eventName The name of the custom event to save
         * @param assetID The id of the asset to associate the event with, optional
         * @param value The long value to associate to the event
         * @return Whether the event was saved
         */
        public static boolean addCustomEvent(final Context context, String eventName, String assetID, long value)
        {
        	ensurePrefs(context);
        	// Custom events are saved without an enabled check. Their names need not be known
        	// events.
        	return customLongEvent(eventName, assetID, value).save(context);
        }
        
        /**
         * Manually record a custom event with a string value
         * 
         * @param context A SDK context
         * @param eventName The name of the custom event to save
         * @param assetID The id of the asset to associate the event with, optional
         * @param value The string value to associate to the event
         * @return Whether the event was saved
         */
        public static boolean addCustomEvent(final Context context, String eventName, String assetID, String value)
        {
        	ensurePrefs(context);
        	// Same as the long variant, but the data is a string.
        	return customStringEvent(eventName, assetID, value).save(context);
        }
        
        private Events()
        {
        }
        
        /**
         * Shared by every caller and null until a context is found. It is set only inside
         * ensurePrefs.
         */
        private static SharedPreferences prefs = null;
        
        /**
         * The application context may not exist yet when the class loads. In that case prefs stays
         * null here, and every public method calls ensurePrefs again with its own context before
         * it uses prefs.
         */
        static
        {
        	// load the prefs file as soon as the class is loaded
        	ensurePrefs(null);
        }
        
        /**
         * Opens the events preference file once and writes the defaults for every known event.
         * When no context is given it falls back to the application context. If that is also
         * missing, prefs stays null and the next call tries again. The method is synchronized on
         * the Events class, so two threads cannot both open the file and write defaults.
         */
        private static synchronized void ensurePrefs(Context context)
        {
        	if (prefs != null)
        		return;

        	Context theContext = context;
        	if (theContext == null)
        	{
        		theContext = CommonUtil.getApplicationContext();
        	}
    		
        	if (theContext == null)
        		return;
        		
        	prefs = theContext.getSharedPreferences("com.briridor.virtuososdk.events", Context.MODE_PRIVATE);
        	
        	// define default values for each of the known events
        	putEventDefault(EVENT_RESET, true);
        	putEventDefault(EVENT_DOWNLOAD_START, true);
        	putEventDefault(EVENT_DOWNLOAD_COMPLETE, true);
        	putEventDefault(EVENT_DOWNLOAD_ERROR, true);
        	putEventDefault(EVENT_MAX_ERRORS_RESET, true);  
        	putEventDefault(EVENT_PLAY_START, true);
        	putEventDefault(EVENT_PLAY_STOP, true);
        	putEventDefault(EVENT_QUEUE_FOR_DOWNLOAD, true);  
        	
        	putEventDefault(EVENT_ASSET_REMOVED_FROM_QUEUE, true);
        	putEventDefault(EVENT_ASSET_DELETED, true);
        	putEventDefault(EVENT_ASSET_EXPIRE, true);
        	putEventDefault(EVENT_SUBSCRIBE, true);  
        	putEventDefault(EVENT_UNSUBSCRIBE, true);
        	
        	putEventDefault(EVENT_DOWNLOAD_LIMIT_REACHED, true);
        	putEventDefault(EVENT_PLAYBACK_INITIATED, true);
        	
        	// App launch and sync start disabled. They are not in enableEvent's fixed list, so
        	// they can be switched either way.
        	putEventDefault(EVENT_APP_LAUNCH, false);
        	putEventDefault(EVENT_SYNC_WITH_SERVER, false);
        		
        }
        
        /**
         * Called only from ensurePrefs, which already holds the same class lock; Java lets the
         * same thread take it again. prefs must be set before this runs.
         */
        private static synchronized void putEventDefault(String eventName, boolean value)
    	{
    		String key = "com.briridor.virtuososdk.events."+eventName;
    		// An existing key keeps its stored value, so an earlier enable or disable survives
    		// restarts. Only a missing key gets the default.
    		if (!prefs.contains(key))
    		{
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putBoolean(key, value);
        		editor.commit();    			
    		}		
    	}
        
        private static IVirtuosoEvent appLaunchEvent()
        {
        	// Built without an asset id or UUID.
        	return InterfaceFactory.virtuosoEvent(EVENT_APP_LAUNCH, null, null);
        }
        
        private static IVirtuosoEvent playStartEvent(String assetID, String uuid)
        {
        	// uuid may be null, as the public method allows.
        	return InterfaceFactory.virtuosoEvent(EVENT_PLAY_START, assetID, uuid, null);
        }
        
        private static IVirtuosoEvent playStopEvent(String assetID, String uuid, long secondsPlayed)
        {
        	final IEngVEvent e = InterfaceFactory.virtuosoEvent(EVENT_PLAY_STOP, assetID, uuid, null);
        	// The played seconds are stored as the event's data.
        	e.setData(secondsPlayed);
        	return e;
        }
        
        private static IVirtuosoEvent customStringEvent(String name, String assetID, String value)
        {
        	final IEngVEvent e = InterfaceFactory.virtuosoEvent(name, assetID, null);
    		e.setData(value);
    		// Marks the event as custom after its value is set.
    		e.setCustom();
    		return e;
        }
        
        private static IVirtuosoEvent customLongEvent(String name, String assetID, long value)
        {
        	final IEngVEvent e = InterfaceFactory.virtuosoEvent(name, assetID, null);
    		e.setData(value);
    		e.setCustom();
    		return e;        	
        }
    }

}
