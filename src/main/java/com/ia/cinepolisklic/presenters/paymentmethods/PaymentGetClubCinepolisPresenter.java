/*
 * Drives the screen that lists saved payment methods, removes one, looks up Club Cinepolis points
 * and rents the current movie with a chosen method. Each action builds a request, subscribes to
 * the matching PaymentMethodRepository call and reports through the GetClubCinepolisView, hiding
 * the progress indicator in both the success and error callbacks. The DataPayment and coupon flag
 * are captured from KlicApplication in the constructor, while coupon, file, media and movie-name
 * data are read again on every request. A successful removal chains into reloading the list, and a
 * successful rental logs ecommerce analytics and tags the Pinpoint endpoint.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.ecommerce.AnalyticsEcommerce;
import com.ia.cinepolisklic.model.ecommerce.EcommerceInfo;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.GetPointsClubCinepolisRequest;
import com.ia.cinepolisklic.model.paymentmethod.GetPointsClubCinepolisResponse;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieResponse;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.Collections;

import rx.functions.Action1;

/**
 * The view calls the listener methods, and results come back through the RxJava subscribe
 * callbacks, which update the view directly.
 */
public class PaymentGetClubCinepolisPresenter implements  PaymentClubCinepolisContact.PaymentGetClubcinepolisListener{

    private Context mContext;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;
    private PaymentClubCinepolisContact.GetClubCinepolisView mView;
    /**
     * Read once in the constructor, so if the application later holds a different DataPayment this
     * presenter keeps the one it saw. It supplies price and ppv when no coupon applies.
     */
    private DataPayment mDataPayment;
    /**
     * Coupon flag captured at construction. In getRentMovieRequest a true value on its own selects
     * the coupon branch.
     */
    private boolean isCupon;

    public PaymentGetClubCinepolisPresenter(Context context, PaymentClubCinepolisContact.GetClubCinepolisView view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext =context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        // Both application reads below cast the application context to KlicApplication, so the app
        // must run with that Application class.
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        this.mDataPayment = ((KlicApplication) mContext.getApplicationContext()).getDataPayment();
        this.isCupon = ((KlicApplication) mContext.getApplicationContext()).isCupon();

    }

    /**
     * Builds the removal request with a default Header. The stored user id is parsed as an int
     * here, so a non-numeric id throws NumberFormatException before any network call; the list and
     * points requests send it as the raw string.
     */
    private RemovePaymentMethodRequest getRemovePaymentMethodRequest(String paymentId) {
        RemovePaymentMethodRequest paymentMethodRequest = new RemovePaymentMethodRequest();
        RemovePaymentMethodRequest.Params params = new RemovePaymentMethodRequest.Params();
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setPaymentId(paymentId);
        paymentMethodRequest.setHeader(new Header());
        paymentMethodRequest.setParams(params);

        return paymentMethodRequest;
    }

    /**
     * Fetches the user's saved methods and passes the response's methods list to the view. It
     * never turns the progress indicator on itself: after a successful removal it runs while the
     * indicator from removeClubCinepolisListener is still shown, and it hides it in both
     * callbacks.
     */
    public void getPaymentMethodListener() {
        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        getPaymentMethodRequest.setParams(params);
        getPaymentMethodRequest.setHeader(new Header());
        mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest)
            .subscribe(new Action1<GetPaymentMethodResponse>() {
                @Override
                public void call(GetPaymentMethodResponse getPaymentMethodResponse) {
                    mView.showProgressIndicator(false);
                    mView.showGetPaymentClubCinepolis(getPaymentMethodResponse.getResponse().getMethodsList());

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A CinepolisNetworkException already carries a message for the user, so it is
                    // shown as is. Any other throwable gets the generic error string formatted
                    // through Error118.
                    if(throwable instanceof CinepolisNetworkException){
                        mView.showMessageError(throwable.getMessage());
                    } else {
                        mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                    mView.showProgressIndicator(false);
                }
            });
    }

    @Override
    public void removeClubCinepolisListener(final String paymentId) {
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.removePaymentMethod(getRemovePaymentMethodRequest(paymentId))
            .subscribe(new Action1<RemovePaymentMethodResponse>() {
                @Override
                public void call(RemovePaymentMethodResponse removePaymentMethodResponse) {
                    if(removePaymentMethodResponse.getResponse() != null && removePaymentMethodResponse.getResponse().isStatus()) {
                        getPaymentMethodListener();
                    } else {
                        // A body with a false status shows the server's message. A missing body
                        // only hides the indicator and shows nothing.
                        mView.showProgressIndicator(false);
                        if(removePaymentMethodResponse.getResponse() != null){
                            mView.showMessageErrorPayment2(removePaymentMethodResponse.getResponse ().getMessage());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mView.showProgressIndicator(false);
                    if(throwable instanceof CinepolisNetworkException){
                        mView.showMessageErrorPayment2(throwable.getMessage());
                    } else {
                        mView.showMessageErrorPayment2(CodeErros.Code.Error129.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                }
            });
    }

    @Override
    public void getClubCinepolisListener() {
        mView.showProgressIndicator(true);
        GetPointsClubCinepolisRequest getPointsClubCinepolisRequest = new GetPointsClubCinepolisRequest();
        GetPointsClubCinepolisRequest.Params params = new GetPointsClubCinepolisRequest.Params();
        getPointsClubCinepolisRequest.setHeader(new Header());
        params.setUserId(mUserLocalRepository.getUserId());
        getPointsClubCinepolisRequest.setParams(params);
        mPaymentMethodRepository.getPointsClubCinepolis(getPointsClubCinepolisRequest)
            .subscribe(new Action1<GetPointsClubCinepolisResponse>() {
                @Override
                public void call(GetPointsClubCinepolisResponse getPointsClubCinepolisResponse) {
                    mView.showProgressIndicator(false);
                    if(getPointsClubCinepolisResponse.getResponse().isStatus()){
                        mView.showPointsClubCinepolis(getPointsClubCinepolisResponse);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if(throwable instanceof CinepolisNetworkException){
                        mView.showMessageError(throwable.getMessage());
                    } else {
                        mView.showMessageError(CodeErros.Code.Error119.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                    mView.showProgressIndicator(false);
                }
            });
    }

    @Override
    public void rentMovieListener(final String paymentId, float puntos) {
        if(mDataPayment != null) {
            FirebaseAnalyticsKlic.newInstance(mContext).initEcommerce(new EcommerceInfo("MXN",
                    mDataPayment.getPrice(), ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                    ((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        }
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.rentMovie(getRentMovieRequest(paymentId, puntos))
            .subscribe(new Action1<RentMovieResponse>() {
                @Override
                public void call(RentMovieResponse rentMovieResponse) {
                    mView.showProgressIndicator(false);
                    // isSuccess judges the response body. On success the view is told first, then
                    // the purchase is logged as a credit-card payment with the transaction id
                    // turned into text by concatenation, and then the endpoint attribute is sent.
                    if(rentMovieResponse.isSuccess(rentMovieResponse.getResponse())) {
                        mView.showSuccessPayment();
                        FirebaseAnalyticsKlic.newInstance(mContext)
                                .ecommerce(new AnalyticsEcommerce(null, null,
                                        "MXN",
                                        mDataPayment.getPrice(),
                                        ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                                        ((KlicApplication) mContext.getApplicationContext()).getNameMovie(),
                                        (rentMovieResponse.getResponse().getTransactionId() + ""),
                                        ConstantsFirebaseAnalytics.PaymentMethods.CC));
                        registerAttributesPinPoint();
                    } else {
                        // A call that completes but is rejected shows the transaction-error string
                        // resource together with the returned transaction id.
                        mView.showMessageErrorPayment(R.string.payment_method_error_transaccion, rentMovieResponse.getResponse().getTransactionId());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mView.showProgressIndicator(false);
                    if(throwable instanceof CinepolisNetworkException) {
                        mView.showMessageErrorPayment2(throwable.getMessage());
                    } else {
                        mView.showMessageErrorPayment2(CodeErros.Code.Error130.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                }
            });
    }

    /**
     * Assembles the rental request from four sources: a header whose device code is picked by the
     * R.bool.device resource, the price and ppv from either the coupon or DataPayment, the user
     * data from the local repository, and the payment method, file and media ids.
     */
    private RentMovieRequest getRentMovieRequest(String paymentId, float puntos) {
        RentMovieRequest rentMovieRequest = new RentMovieRequest();
        Header header = new Header();
        if (mContext.getResources().getBoolean(R.bool.device)) {
            header.setDevice("31");
        } else {
            header.setDevice("32");
        }
        rentMovieRequest.setHeader(header);
        RentMovieRequest.Params params = new RentMovieRequest.Params();
        // && binds tighter than ||, so this reads as (coupon present and price at least puntos) or
        // isCupon. Example: price "120", puntos 100 and a coupon set gives the coupon branch;
        // price "80" with the same puntos falls to DataPayment unless isCupon is true. parseFloat
        // runs only when a coupon is present.
        if ((((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null) && (Float.parseFloat(mDataPayment.getPrice()) >= puntos) || isCupon) {
            params.setPpv(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPpv());
            params.setPrice(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()+"");

            params.setCoupon(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getCoupon());
        } else {
            params.setPpv(Integer.parseInt(mDataPayment.getPpv()));


            // In the non-coupon branch priceTotal is used unless it is null or zero. Example: a
            // priceTotal of 79.5 sends "79.5", while a priceTotal of 0 or null sends getPrice(),
            // such as "99".
            if(mDataPayment.getPriceTotal() != null){
                if(mDataPayment.getPriceTotal().floatValue()==0){
                    params.setPrice(mDataPayment.getPrice());
                }else{
                    params.setPrice(String.valueOf(mDataPayment.getPriceTotal()));
                }
            }else{
                params.setPrice(String.valueOf(mDataPayment.getPrice()));
            }
        }
        // Unlike the PayPal request, this one also carries the user's IP from the local
        // repository.
        params.setUserIP(mUserLocalRepository.getIp());
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setDeviceId(mUserLocalRepository.getUDID());
        params.setPaymentMethodId(paymentId);
        // File id and media id come from the application when it has them. Otherwise the context
        // must be a DetailMovieActivity, or the cast throws ClassCastException. Both values are
        // parsed as ints.
        params.setFileId(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getFile() != null ? ((KlicApplication) mContext.getApplicationContext()).getFile() : ((DetailMovieActivity)mContext).getFile()));
        params.setiMedia(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getMediaId() != null ? ((KlicApplication) mContext.getApplicationContext()).getMediaId() : ((DetailMovieActivity)mContext).getMediaId()));

        rentMovieRequest.setParams(params);

        return  rentMovieRequest;
    }

    /**
     * Adds a transactionMovie attribute holding the movie name as a one-item list, then calls
     * updateEndpointProfile. The attribute is set first so that the profile update includes it.
     */
    private void registerAttributesPinPoint(){
        TargetingClient targetingClient = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient();
        targetingClient.addAttribute("transactionMovie", Collections.singletonList(((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        targetingClient.updateEndpointProfile();
    }
}
