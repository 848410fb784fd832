/*
 * Picks one push messaging provider per process by probing the classpath: ADM when its class
 * loads, otherwise FCM when both the Firebase instance ID and Play services availability classes
 * load, otherwise none. That choice drives three things: the availability check in register, where
 * getRegistrationId gets a token (cached in backplane settings and fetched from the provider only
 * when the cache is empty), and the token label. registerTokenWithServer then sends the stored
 * token to the backend on a new thread. Separately, startWakefulService and completeWakefulIntent
 * form a pair sharing a static table of partial wake locks keyed by an id carried in the intent.
 */
package com.briridor.virtuososdk.subscriptions;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.backplane.RegisterPushRequest;
import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.List;

public class PushTokenManager
{
    /**
     * A soft reference lets the collector reclaim the singleton; getInstance then builds a new
     * one. This is harmless because all state is static.
     */
    private static SoftReference<PushTokenManager> instance;

    /**
     * Maps wake-lock ids to held locks. It is read and changed only inside
     * synchronized(wakeLocks).
     */
    private final static SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    /**
     * Ids start at 1 because completeWakefulIntent treats 0 as "intent carries no id".
     */
    private static int nextWakeLockId = 1;
    // 0 = none, 1 = ADM, 2 = FCM
    private final static int registrationType;

    /**
     * FCM is probed only when the ADM class is missing, so ADM wins when both are present.
     * Class.forName throws rather than returning null, so the null checks always pass once loading
     * succeeds.
     */
    static
    {
        int tempType = Common.PushService.NO_PUSH;
        try
        {
            Class<?> admClass = Class.forName("com.amazon.device.messaging.ADM");
            if(admClass != null)
            {
                tempType = Common.PushService.ADM_PUSH;
            }
        } catch (ClassNotFoundException e)
        {
            try
            {
                Class<?> firebaseClass = Class.forName("com.google.firebase.iid.FirebaseInstanceId");
                Class<?> playClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                if(firebaseClass != null && playClass != null)
                {
                   tempType = Common.PushService.FCM_PUSH;
                }
            } catch (ClassNotFoundException e2)
            {
                // no push service available
            }
            
        }
        registrationType = tempType;
        CnCLogger.Log.d("Setting Manager as type as : " + (registrationType == Common.PushService.FCM_PUSH ? "FCM" :( registrationType == Common.PushService.ADM_PUSH ? "ADM" : "NONE")));
    }
    
    private PushTokenManager()
    {
        
    }
    
    public static PushTokenManager getInstance()
    {
        PushTokenManager result = null;
        if (instance != null)
        {
            result = instance.get();
        }
        if (result == null)
        {
            result = new PushTokenManager();
            instance = new SoftReference<PushTokenManager>(result);
        }
        return result;
    }
    
    /**
     * Returns 0 when ADM is supported, whether or not registration was started. It returns -1 when
     * ADM is unsupported or no provider exists. For FCM it returns the Play services status code,
     * where 0 means available. The observer, if any, receives the provider type and this code.
     */
    public int register(Context aContext, IPushRegistrationObserver aObserver)
    {
        int result = 0;

        switch(registrationType)
        {
            case Common.PushService.ADM_PUSH: // ADM
                ADM admManager = new ADM(aContext);
                if(admManager.isSupported())
                {
                    // ADM registration is started only when no id exists yet. It completes
                    // asynchronously, so the result stays 0 even though no token is available yet.
                    if (admManager.getRegistrationId() == null)
                    {
                        CnCLogger.Log.d("Registering with ADM");
                        admManager.startRegister();
                    }
                    break;
                }
                result = -1;
                break;
            case Common.PushService.FCM_PUSH: // FCM
                result = checkGooglePlayServices(aContext);
                break;
            default:
                CnCLogger.Log.d("no registration process "+registrationType);
                result = -1;
                break;
        }
        
        if (aObserver != null)
        {
            aObserver.onServiceAvailabilityResponse(registrationType, result);
        }
        return result;
    }
    
    private int checkGooglePlayServices(Context aContext)
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        return googleAPI.isGooglePlayServicesAvailable(aContext);
    }
    
    /**
     * FCM tokens are labelled "gcm". With no provider the result is null.
     */
    public String tokenType()
    {
        String result = null;
        switch(registrationType)
        {
            case Common.PushService.ADM_PUSH:
                result = "adm";
                break;
            case Common.PushService.FCM_PUSH:
                result = "gcm";
                break;
        }
        return result;
    }
    
    /**
     * Prefers the token already stored in backplane settings and only queries the provider when
     * that is empty. A non-empty fresh token is persisted, so later calls skip the provider. For
     * ADM the id can be null right after startRegister, so the caller gets null until registration
     * completes.
     */
    public String getRegistrationId(Context aContext, String aAuthority)
    {
        String registrationId = BackplaneSettings.getInstance(aContext, aAuthority).getDevicePushToken();
        if(TextUtils.isEmpty(registrationId) == true)
        {
            switch(registrationType)
            {
                case Common.PushService.ADM_PUSH: // ADM
                    ADM admManager = new ADM(aContext);
                    if(admManager.isSupported())
                    {
                        registrationId =admManager.getRegistrationId();
                        if (registrationId == null)
                        {
                            CnCLogger.Log.d("no registration token for ADM attempting to register");
                            admManager.startRegister();
                        }
                    }
                    break;
                case Common.PushService.FCM_PUSH: // FCM
                    try
                    {
                        // getInstance throws IllegalStateException when the default Firebase app
                        // has not been set up in this process. Setup is then tried from the app's
                        // resources.
                        FirebaseApp.getInstance();
                    } catch (IllegalStateException e)
                    {
                        CnCLogger.Log.d("Firebase not initialised in process attempting initialization");
                        Context context = aContext.getApplicationContext();
                        if(context == null)
                        {
                            context = aContext;
                        }
                        try
                        {
                            FirebaseApp.initializeApp(aContext.getApplicationContext(), FirebaseOptions.fromResource(context));
                        } catch(Exception ex)
                        {
                            // On failure only the apps already present are logged, and getToken
                            // below is still attempted.
                            CnCLogger.Log.w("Could not initialize firebase trying list", ex);
                            List<FirebaseApp> apps = FirebaseApp.getApps(aContext);
                            for(FirebaseApp app : apps)
                            {
                                CnCLogger.Log.w("Found app "+app.getName());
                            }
                        }
                    }
                    // getToken can return null when no token has been issued yet. In that case
                    // nothing is stored.
                    registrationId = FirebaseInstanceId.getInstance().getToken();
                    break;
            }
            if(TextUtils.isEmpty(registrationId) == false)
            {
                storeRegistrationId(aContext, aAuthority, registrationId);
            }
        }
        return registrationId;
    }
    
    /**
     * Reads the caller package's own version code. A missing package is turned into an unchecked
     * RuntimeException.
     */
    private static int getAppVersionCode(Context aContext)
    {
        try 
        {
            PackageInfo packageInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) 
        {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * The token and the current version code are written together in a single save.
     */
    public void storeRegistrationId(Context aContext, String aAuthority, String aRegistrationId)
    {
        BackplaneSettings.getInstance(aContext, aAuthority).setApplicationVersion(getAppVersionCode(aContext)).setDevicePushToken(aRegistrationId).save();
    }

    /**
     * Sends the stored token to the backend on a new thread without blocking the caller. The
     * outcome is only logged; this method schedules no retry.
     */
    public void registerTokenWithServer(final Context aContext, final String aAuthority)
    {
        // need to send update so start thread
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                RegisterPushRequest request = new RegisterPushRequest(aContext, aAuthority);
                if(Request.isSuccess(request.executeToJson(aContext, new Bundle())) == true)
                {
                    CnCLogger.Log.i("GCM resgistraton ID successfully delivered to server");
                } else
                {
                    CnCLogger.Log.w("GCM resgistraton ID cannot be delivered to server -- retry later");
                }
            }
        }).start();
    }
    
    /**
     * Start the service, keeping the device awake while it is launching.
     * A partial wake lock is held until completeWakefulIntent is called
     * or the one minute timeout expires.
     * 
     * @param aContext The Context of the caller. This can be the Application itself.
     * @param aIntent The identifying information for the Service to be started. Can not be null.
     * 
     * @return Returns the name of the service component that will receive the
     *         intent, or null if it could not be started.
     */
    public static ComponentName startWakefulService(Context aContext, Intent aIntent)
    {
        synchronized (wakeLocks)
        {
            // Ids wrap before reaching 0 or negatives. After id 2147483647 is issued, the counter
            // overflows to -2147483648 and is reset to 1.
            final int id = nextWakeLockId++;
            if (nextWakeLockId <= 0)
            {
                nextWakeLockId = 1;
            }
            // The id goes into the intent before the start, so the service can pass the same
            // intent to completeWakefulIntent.
            aIntent.putExtra("virtuoso.push.management.service.wakelockId", id);
            ComponentName comp = aContext.startService(aIntent);
            // When the service cannot be started, no lock is taken and the consumed id is simply
            // skipped.
            if (comp == null)
            {
                return null;
            }
            PowerManager pm = (PowerManager) aContext.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            // Without reference counting, one release frees the lock however many times it was
            // acquired. The 60000 ms timeout frees it if completeWakefulIntent is never called,
            // but the table entry stays until that call.
            wl.setReferenceCounted(false);
            wl.acquire(60000); // 1 minute timeout
            wakeLocks.put(id, wl);
            return comp;
        }
    }
    
    /**
     * Called back to indicate that the work for a wakeful Intent has
     * completed.  This will release the wake lock that was taken for the 
     * Intent in the <code>startWakefulService() method.</code>
     * 
     * @param aIntent Must be the same Intent that was received.
     * 
     * @return Returns true if the Intent carried a wake lock id, else false.
     */
    public static boolean completeWakefulIntent(Intent aIntent)
    {
        // A missing extra reads as 0, which startWakefulService never issues.
        final int id = aIntent.getIntExtra("virtuoso.push.management.service.wakelockId", 0);
        if (id == 0)
        {
            return false;
        }
        synchronized (wakeLocks)
        {
            // A null entry means the id was already completed or never stored. The method still
            // returns true because the intent did carry an id.
            PowerManager.WakeLock wl = wakeLocks.get(id);
            if (wl != null)
            {
                wl.release();
                wakeLocks.remove(id);
                return true;
            }

            // We return true whether or not we actually found the wake lock
            // the return code is defined to indicate whether the Intent contained
            // an identifier for a wake lock that it expected to be there.
            // We did that, so we return true.
            CnCLogger.Log.w("No active wake lock id #" + id);
            return true;
        }
    }
    
    
}
