/*
 * Serves the engine's ad requests for an asset. It loads stored advert rows through the content
 * provider and wraps them as client-side or server-side ad packages, sends tracking beacons,
 * starts VAST parsing, and keeps a list of parser observers for reporting errors. The application
 * context, its content resolver and the provider authority are captured once in the constructor
 * and shared by every query and impression. The impression sender is created on first use and then
 * reused by both tracking overloads.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.briridor.virtuososdk.ads.AdImpressionSender;
import com.briridor.virtuososdk.ads.VirtuosoAdImpression;
import com.briridor.virtuososdk.ads.googledai.VirtuosoDAI;
import com.briridor.virtuososdk.ads.vast.VastProcessor;
import com.briridor.virtuososdk.ads.vast.VirtuosoVideoAdPackage;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.ads.IAdvertisingSettings;
import com.briridor.virtuososdk.client.ads.IServerDAIPackage;
import com.briridor.virtuososdk.client.ads.IVideoAdPackage;
import com.briridor.virtuososdk.client.ads.IVirtuosoAdParserObserver;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.internal.interfaces.IEngVAdManager;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implementer of the IEngVAdManager interface.  Used internally by the engine to support various ad functions.
 *
 */


public class VirtuosoAdManager implements IEngVAdManager {

    /**
     * Ad tracking type
     */
    public static final int IMPRESSION_TYPE = 1;
    /**
     * Ad tracking type
     */
    public static final int TRACKING_TYPE   = 2;
    /**
     * Ad tracking type
     */
    public static final int ERROR_TYPE      = 3;
    /**
     * Ad tracking type
     */
    public static final int SERVER_TYPE = 4;

    private Context context;
    private ContentResolver contentResolver;
    private String authority;
    private AdImpressionSender impressionSender = null;
    private ArrayList<IVirtuosoAdParserObserver> parserObservers = new ArrayList<>();

    public VirtuosoAdManager() {
        // The content resolver and authority are fetched from this context here, and the fetch and
        // tracking methods depend on them, so the application context must be available at
        // construction.
        context = CommonUtil.getApplicationContext();
        contentResolver = context.getContentResolver();
        authority = CommonUtil.getAuthority(context);
    }

    @Override
    public IVideoAdPackage fetchAdsForAsset(IAsset aAsset) {
        // Returns null unless the asset declares ad support 2, matching rows exist and the package
        // is built; any exception is logged and also leaves null.
        IVideoAdPackage adPkg = null;
        // ad support 2: client side ads
        if(aAsset.adSupport() == 2) {
            Cursor advert = null;
            try {
                String[] selectionArgs = {Integer.toString(aAsset.getId())};
                // Only this asset's rows are selected, ordered by ascending seq, so the package
                // receives them in that order.
                advert = contentResolver.query(Advert.Columns.CONTENT_URI(authority),
                        Advert.DEFAULT_PROJECTION,
                        "assetid=?",
                        selectionArgs,
                        "seq ASC");
                if(advert != null && advert.getCount() > 0) {
                    adPkg = new VirtuosoVideoAdPackage(aAsset.getId(), advert);
                }
            } catch (Exception e) {
                CnCLogger.Log.w("Issue fetching ads for asset: " + e.getMessage(),e);
            } finally {
                // The cursor is closed as soon as the package has been built, so the package
                // cannot read from it afterwards.
                if (advert != null && !advert.isClosed()) {
                    advert.close();
                }
            }
        }
        return adPkg;
    }
    @Override
    public IServerDAIPackage fetchServerAdsForAsset(IAsset aAsset) {
        // Same lookup as fetchAdsForAsset but for ad support 1, with rows ordered by startTime and
        // this manager passed to the package; the result is null for any other support value, when
        // there are no rows, or after a logged exception.
        IServerDAIPackage adPkg = null;
        // ad support 1: server side ads
        if(aAsset.adSupport() == 1) {
            Cursor advert = null;
            try {
                String[] selectionArgs = {Integer.toString(aAsset.getId())};
                advert = contentResolver.query(Advert.Columns.CONTENT_URI(authority),
                        Advert.DEFAULT_PROJECTION,
                        "assetid=?",
                        selectionArgs,
                        "startTime ASC");
                if(advert != null && advert.getCount() > 0) {
                    adPkg = new VirtuosoDAI(aAsset.getId(),advert,this,false);
                }
            } catch (Exception e) {
                CnCLogger.Log.w("Issue fetching ads for asset: " + e.getMessage(),e);
            } finally {
                if (advert != null && !advert.isClosed()) {
                    advert.close();
                }
            }
        }
        return adPkg;
    }
    @Override
    public void sendTrackingResponse(String url) {
        // The sender is created on the first tracking call of either overload and reused from then
        // on.
        if (impressionSender == null) {
            impressionSender = new AdImpressionSender(context);
        }
        VirtuosoAdImpression impression = new VirtuosoAdImpression(url, contentResolver, authority);
        impressionSender.sendImpression(impression);
    }

    @Override
    public void sendTrackingResponse(int beaconType, int dbId) {
        if (impressionSender == null) {
            impressionSender = new AdImpressionSender(context);
        }
        // The impression is identified by beacon type and database row id instead of a URL, then
        // given to the same shared sender.
        VirtuosoAdImpression impression = new VirtuosoAdImpression(beaconType, dbId, contentResolver, authority);
        impressionSender.sendImpression(impression);
    }

    public class VirtuosoAdSettings implements IAdvertisingSettings {

    }

    public URL getAdUriForAsset(IEngVAsset aAsset){
        URL url = null;

        try {
            // The URL is built from a constant string and does not depend on aAsset; if
            // construction throws MalformedURLException, the failure is logged and null is
            // returned.
            url = new URL("https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/ad_rule_samples&ciu_szs=300x250&ad_rule=1&impl=s&gdfp_req=1&env=vp&output=vmap&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ar%3Dpremidpostoptimizedpod&cmsid=496&vid=short_onecue&correlator=");
        } catch (MalformedURLException e) {
            CnCLogger.Log.e("Failed to generate valid ad url");
        }

        return url;
    }

    @Override
    public void initiateAdsForAsset(IEngVAsset aAsset, final VastProcessor.VastParserObserver aObserver) {
        VastProcessor vastProcessor = new VastProcessor();
        URL vastURL = getAdUriForAsset(aAsset);
        // A null URL is reported to the observer synchronously with code 4 instead of starting a
        // parse; otherwise the asset and observer are passed to a new VastProcessor.
        if(vastURL != null){
            vastProcessor.parseAdsForAsset(vastURL,aAsset,aObserver);
        }
        else{
            aObserver.onError(4,"Invalid ad URL",aAsset);
        }
    }

    @Override
    public void addParserObserver(IVirtuosoAdParserObserver aObserver){
        if(aObserver == null){
            CnCLogger.Log.w("Observer null, not adding");
            return;
        }
        // contains compares with equals, so an observer registered twice stays in the list once
        // and is notified once.
        if(!parserObservers.contains(aObserver)) {
            parserObservers.add(aObserver);
            CnCLogger.Log.d("Added AdParserObserver");
        }
    }

    @Override
    public void removeParserObserver(IVirtuosoAdParserObserver aObserver){
        if(aObserver == null){
            CnCLogger.Log.w("Observer null, not removing");
            return;
        }
        //Note observer must be the same so weak references are not supported
        parserObservers.remove(aObserver);
        // This message is logged even when the observer was not in the list.
        CnCLogger.Log.d("Removed AdParserObserver");
    }

    @Override
    public void cleanParserObservers(){
        parserObservers.clear();
        CnCLogger.Log.d("Cleared AdParserObserver");
    }

    @Override
    public void notifyObserverError(IAsset aAsset, int aError, String aMessage){
        // An exception from one observer is caught and logged so the remaining observers are still
        // notified. Observers must not add or remove observers from inside onParserError, because
        // the list is iterated directly and the iteration itself sits outside the try.
        for (IVirtuosoAdParserObserver obs : parserObservers){
            try {
                obs.onParserError(aAsset,aError,aMessage);
            } catch(Exception ex){
                CnCLogger.Log.w("Caught exception from AdParserObserver error",ex);
            }
        }
    }
    @Override
    public IAdvertisingSettings getSettings(){
        // The settings field is initialised during construction, so this returns the same non-null
        // object on every call.
        return settings;
    }

    private final VirtuosoAdSettings settings = new VirtuosoAdSettings();
}
