/*
 * Configures the app process when Android creates it. onCreate sets up the player SDK with a
 * shared-preferences key store and Conviva and subtitle plugins, gets Firebase Analytics, and
 * builds the AWS identity and Pinpoint analytics objects in initializeApplication. The object also
 * holds process-wide purchase and playback state, such as payment data, coupon flags, movie name
 * and episode info, which callers write and read through plain getters and setters.
 * pinpointManager and applicationLifeCycleHelper are only built during onCreate, so the lifecycle
 * callbacks and onTrimMemory depend on it having run.
 */
package com.ia.cinepolisklic;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.SharedPreferencesKeyStore;
import com.branovex.sdk.conviva.KlicConvivaPlugin;
import com.branovex.sdk.subtitles.SubtitlesPlugin;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ia.cinepolisklic.model.movie.episodes.GetInfoMovie;
import com.ia.cinepolisklic.model.paymentmethod.PaymentPartialData;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.models.DataPaymentCoupon;
import com.ia.cinepolisklic.view.utils.AbstractApplicationLifeCycleHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class KlicApplication extends MultiDexApplication {
    private static final String LOG_TAG = KlicApplication.class.getSimpleName();
    /**
     * Static slot that nothing in this class assigns or reads; callers store one of the screen
     * codes below in it.
     */
    public static int TYPE_ID;

    /**
     * Screen codes with distinct values 0 to 3. They are public, static and not final, so any
     * caller can reassign them.
     */
    public static int MI_LISTA = 0;
    public static int HOME = 1;
    public static int LISTA_POR_GENERO = 2;
    public static int BUSQUEDA = 3;

    /**
     * Pinpoint Analytics manager.
     */
    public static PinpointManager pinpointManager;

    /**
     * Static, and replaced each time initializeApplication runs; it feeds both the IdentityManager
     * and the PinpointConfiguration.
     */
    public static AWSConfiguration awsConfiguration;
    /**
     * Callback used to flush Amazon Pinpoint event buffer to the console and
     * start/stop Amazon Pinpoint sessions.
     */
    private AbstractApplicationLifeCycleHelper applicationLifeCycleHelper;

    /**
     * These fields start as null, false or 0 and change only through their setters; nothing here
     * resets them between purchases.
     */
    private DataPaymentCoupon dataPaymentCoupon = null;
    private DataPayment dataPayment;
    private String mNameMovie;
    private String typePurchase;
    private Bitmap imageProfile;
    private String file;
    private boolean isHd = false;
    /**
     * isCoupon and isCupon are two separate flags with separate accessors; setting one does not
     * change the other.
     */
    private boolean isCoupon;
    private boolean isCupon;
    private boolean isHBO;
    private boolean flagGetPayments;
    private String UDIDForConviva;
    private boolean filter;
    private int typeCompra;
    private boolean isAddPaypalMiKlic;
    private boolean remove;
    private boolean partialPayment;
    private PaymentPartialData paymentPartialData;
    private boolean episode;
    private GetInfoMovie getInfoMovie;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mediaId;

    // Singleton
    public static KlicApplication getInstance() {
        // Before onCreate runs, this creates and caches a plain object that Android has not set
        // up. Once onCreate has run, appInstance holds the real application and is returned from
        // then on.
        if (appInstance == null) {
            appInstance = new KlicApplication();
        }
        return appInstance;
    }

    private static KlicApplication appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The key store and both plugins are set on PlayerSDK before PlayerSDK.init is called.
        PlayerSDK.DEFAULT_KEY_STORE = new SharedPreferencesKeyStore(this);
        PlayerSDK.register(getConvivaPlugin());
        PlayerSDK.register(new SubtitlesPlugin());
        PlayerSDK.init(getApplicationContext());
        appInstance = this;
       // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Runs after Firebase is obtained, and is the only place the AWS and lifecycle objects are
        // created.
        initializeApplication();
    }

    /**
     * @return Pinpoint Manager
     */
    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Reads the signing certificates of the hard-coded package name and logs a Base64 SHA digest
     * of each one. Lookup or digest failures only print a stack trace, so the method never throws
     * them.
     */
    public void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.cinepolis.klic",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature means each hash covers one certificate only, not the
                // bytes of earlier ones.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public DataPayment getDataPayment() {
        return dataPayment;
    }

    public void setDataPayment(DataPayment dataPayment) {
        this.dataPayment = dataPayment;
    }

    public boolean isCoupon() {
        return isCoupon;
    }

    public void setCoupon(boolean coupon) {
        isCoupon = coupon;
    }

    public String getNameMovie() {
        return mNameMovie;
    }

    public void setNameMovie(String nameMovie) {
        mNameMovie = nameMovie;
    }

    public String getTypePurchase() {
        return typePurchase;
    }

    public void setTypePurchase(String typePurchase) {
        this.typePurchase = typePurchase;
    }

    public boolean isFlagGetPayments() {
        return flagGetPayments;
    }

    public void setFlagGetPayments(boolean flagGetPayments) {
        this.flagGetPayments = flagGetPayments;
    }

    public Bitmap getImageProfile() {
        return imageProfile;
    }

    public void setImageProfile(Bitmap imageProfile) {
        this.imageProfile = imageProfile;
    }

    public DataPaymentCoupon getDataPaymentCoupon() {
        return dataPaymentCoupon;
    }

    public void setDataPaymentCoupon(DataPaymentCoupon dataPaymentCoupon) {
        this.dataPaymentCoupon = dataPaymentCoupon;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isHd() {
        return isHd;
    }

    public void setHd(boolean hd) {
        isHd = hd;
    }

    public String getUDIDForConviva() {
        return UDIDForConviva;
    }

    public void setUDIDForConviva(String UDIDForConviva) {
        this.UDIDForConviva = UDIDForConviva;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public int getTypeCompra() {
        return typeCompra;
    }

    public void setTypeCompra(int typeCompra) {
        this.typeCompra = typeCompra;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean isPartialPayment() {
        return partialPayment;
    }

    public void setPartialPayment(boolean partialPayment) {
        this.partialPayment = partialPayment;
    }

    public PaymentPartialData getPaymentPartialData() {
        return paymentPartialData;
    }

    public void setPaymentPartialData(PaymentPartialData paymentPartialData) {
        this.paymentPartialData = paymentPartialData;
    }

    public boolean isEpisode() {
        return episode;
    }

    public void setEpisode(boolean episode) {
        this.episode = episode;
    }

    public GetInfoMovie getInfoMovie() {
        return getInfoMovie;
    }

    public void setInfoMovie(GetInfoMovie getInfoMovie) {
        this.getInfoMovie = getInfoMovie;
    }

    /**
     * Each call builds a new, enabled plugin keyed from the conviva_key string resource; onCreate
     * registers the one it gets.
     */
    public KlicConvivaPlugin getConvivaPlugin(){
        final KlicConvivaPlugin klicConvivaPlugin = new KlicConvivaPlugin(getString(R.string.conviva_key));
        klicConvivaPlugin.setEnabled(true);
        return klicConvivaPlugin;
    }

    private void initializeApplication() {

        awsConfiguration = new AWSConfiguration(this);

        // Keeps any default IdentityManager already set in the process, so a second call does not
        // replace it.
        if (IdentityManager.getDefaultIdentityManager() == null) {
            final IdentityManager identityManager = new IdentityManager(
                    getApplicationContext(), awsConfiguration);
            IdentityManager.setDefaultIdentityManager(identityManager);

        }

        // Uses the credentials provider of whichever IdentityManager is now the default. On
        // AmazonClientException the error is logged and pinpointManager keeps its earlier value,
        // which is null on a first start.
        try {
            final PinpointConfiguration config = new PinpointConfiguration(this,
                    IdentityManager.getDefaultIdentityManager().getCredentialsProvider(),
                    awsConfiguration);
            pinpointManager = new PinpointManager(config);
        } catch (final AmazonClientException ex) {
            Log.e(LOG_TAG, "Unable to initialize PinpointManager. " + ex.getMessage(), ex);
        }

            // Foreground starts a Pinpoint session. Background stops the session first and then
            // submits the buffered analytics events.
            applicationLifeCycleHelper = new AbstractApplicationLifeCycleHelper(this) {
                @Override
                protected void applicationEnteredForeground() {
                    pinpointManager.getSessionClient().startSession();
                }

                @Override
                protected void applicationEnteredBackground() {
                    Log.d(LOG_TAG, "Detected application has entered the background.");
                    pinpointManager.getSessionClient().stopSession();;
                    pinpointManager.getAnalyticsClient().submitEvents();
                }
            };
        }

    @Override
    public void onTrimMemory(int level) {
        Log.d(LOG_TAG, "onTrimMemory " + level);
        // Passes the trim level to the helper. The helper is only assigned in
        // initializeApplication, so this relies on onCreate having run first.
        applicationLifeCycleHelper.handleOnTrimMemory(level);
        super.onTrimMemory(level);
    }

    public boolean isCupon() {
        return isCupon;
    }

    public void setCupon(boolean cupon) {
        isCupon = cupon;
    }

    public boolean isHBO() {
        return isHBO;
    }

    public void setHBO(boolean HBO) {
        isHBO = HBO;
    }

    public boolean isAddPaypalMiKlic() {
        return isAddPaypalMiKlic;
    }

    public void setAddPaypalMiKlic(boolean addPaypalMiKlic) {
        isAddPaypalMiKlic = addPaypalMiKlic;
    }
}
