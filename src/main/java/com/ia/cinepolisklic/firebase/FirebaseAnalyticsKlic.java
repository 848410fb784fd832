/*
 * Wraps the app's shared FirebaseAnalytics object and turns each kind of user action into one
 * logEvent call with a Bundle of parameters. The instance takes the analytics object from
 * KlicApplication once, at construction. Every method then builds a fresh Bundle, fills it from
 * its arguments or a model object, and logs it. newInstance caches one instance in a static field
 * for later callers. Keys and custom event names come from ConstantsFirebaseAnalytics or from
 * Firebase's own Param and Event names.
 */
package com.ia.cinepolisklic.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.model.ecommerce.AnalyticsEcommerce;
import com.ia.cinepolisklic.model.ecommerce.EcommerceInfo;

public class FirebaseAnalyticsKlic {

    /**
     * Obtained once from KlicApplication; every logging method writes through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Cached by newInstance; stays null until its first call.
     */
    private static FirebaseAnalyticsKlic sInstance = null;


    /**
     * Public, so callers can still build extra instances beside the cached one. The application
     * context must be a KlicApplication, or the cast throws ClassCastException.
     */
    public FirebaseAnalyticsKlic(Context context){
        KlicApplication application = (KlicApplication) context.getApplicationContext();
        mFirebaseAnalytics =  application.getFirebaseAnalytics();
    }

    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * context argument.
     */
    public static FirebaseAnalyticsKlic newInstance(Context context){
        if (sInstance == null){
            sInstance = new FirebaseAnalyticsKlic(context);
        }
        return sInstance;
    }

    /**
     * Records a screen view as a SELECT_CONTENT event. For example, screenEvent("Home") logs
     * item_id "Home" with content_type "Página Vista".
     */
    public void screenEvent(String nombreLogEvent){
        Bundle screenViewBundle = new Bundle();
        screenViewBundle.putString(FirebaseAnalytics.Param.ITEM_ID, nombreLogEvent);
        screenViewBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ConstantsFirebaseAnalytics.Params.PAGINA_VISTA);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, screenViewBundle);
    }

    /**
     * Logs a completed purchase as ECOMMERCE_PURCHASE, copying coupon, coupon type, currency,
     * amount, type, movie and transaction id from the model.
     */
    public void ecommerce(AnalyticsEcommerce analyticsEcommerce){
        Bundle ecommerceBundle = new Bundle();
        ecommerceBundle.putString(FirebaseAnalytics.Param.COUPON, analyticsEcommerce.getCupon());
        ecommerceBundle.putString(ConstantsFirebaseAnalytics.Ecommerce.TIPO_CUPON, analyticsEcommerce.getTipoCupon());
        ecommerceBundle.putString(FirebaseAnalytics.Param.CURRENCY, analyticsEcommerce.getCurrency());
        // The amount arrives as text and is parsed here, so "149.50" becomes 149.5. A non-numeric
        // value throws NumberFormatException and null throws NullPointerException, both before
        // anything is logged.
        ecommerceBundle.putDouble(FirebaseAnalytics.Param.VALUE,Double.parseDouble(analyticsEcommerce.getValue()));
        ecommerceBundle.putString(ConstantsFirebaseAnalytics.Ecommerce.TIPO, analyticsEcommerce.getTipo());
        ecommerceBundle.putString(ConstantsFirebaseAnalytics.Ecommerce.PELICULA, analyticsEcommerce.getPelicula());
        ecommerceBundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, analyticsEcommerce.getTransactionId());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, ecommerceBundle);
    }

    /**
     * Same event shape as screenEvent, but the caller supplies the content type instead of the
     * fixed screen-view label.
     */
    public void trackEvent(String contentType, String contentId){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Logs the search term under Firebase's SEARCH event.
     */
    public void searchEvent(String text){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, text);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    /**
     * Like trackEvent but logged as SHARE, so the same item and type count as a share rather than
     * a selection.
     */
    public void shareEvent(String contentType, String contentId){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    /**
     * Logs SIGN_UP with the registration method passed in.
     */
    public void singUpEvent(String signUpMethod){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**
     * Logs BEGIN_CHECKOUT; like ecommerce, it parses the value string and fails the same way on
     * non-numeric or null input.
     */
    public void  beginCheckoutEcommerce(EcommerceInfo ecommerceInfo){
        Bundle beginCheckout = new Bundle();
        beginCheckout.putString(FirebaseAnalytics.Param.CURRENCY, ecommerceInfo.getCurrency());
        beginCheckout.putDouble(FirebaseAnalytics.Param.VALUE,Double.parseDouble(ecommerceInfo.getValue()));
        beginCheckout.putString(ConstantsFirebaseAnalytics.Ecommerce.TIPO, ecommerceInfo.getTipo());
        beginCheckout.putString(ConstantsFirebaseAnalytics.Ecommerce.PELICULA, ecommerceInfo.getPelicula());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, beginCheckout);
    }

    /**
     * Logs the custom Init Ecommerce event with currency, parsed amount and movie, but without the
     * tipo field that beginCheckoutEcommerce adds.
     */
    public void initEcommerce(EcommerceInfo ecommerceInfo){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, ecommerceInfo.getCurrency());
        bundle.putDouble(FirebaseAnalytics.Param.VALUE,Double.parseDouble(ecommerceInfo.getValue()));
        bundle.putString(ConstantsFirebaseAnalytics.Ecommerce.PELICULA, ecommerceInfo.getPelicula());
        mFirebaseAnalytics.logEvent(ConstantsFirebaseAnalytics.Events.INIT_ECOMMERCE, bundle);
    }

    public void paymentMethod(double price, String typePayment){
        Bundle bundle = new Bundle();
        // Currency is fixed to MXN here rather than read from a model, unlike the ecommerce
        // methods.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "MXN");
        bundle.putDouble(FirebaseAnalytics.Param.VALUE,price);
        // The payment type is itself the event name, so each distinct type string yields its own
        // event, carrying the price as its value.
        mFirebaseAnalytics.logEvent(typePayment, bundle);
    }

    /**
     * Logs add_to_my_list with the film stored under the movie key.
     */
    public void addToMyList(String movie){
        Bundle bundle = new Bundle();
        bundle.putString(ConstantsFirebaseAnalytics.Params.MOVIE, movie);
        mFirebaseAnalytics.logEvent(ConstantsFirebaseAnalytics.Events.ADD_TO_MY_LIST, bundle);
    }

    /**
     * Uses the same bundle shape as addToMyList but takes the event name from the caller.
     */
    public void playMovie(String movie, String event){
        Bundle bundle = new Bundle();
        bundle.putString(ConstantsFirebaseAnalytics.Params.MOVIE, movie);
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
