/*
 * Drives the PayPal payment screen: it reloads the user's saved methods, removes one, and rents
 * the current movie with a PayPal method, optionally split with a second method. Each action
 * builds a request, subscribes to PaymentMethodRepository and reports through
 * PaymentGetPayPalContact.View, hiding the progress indicator in both callbacks. The DataPayment
 * is captured in the constructor, while coupon, partial-payment, file, media and movie-name data
 * are read from KlicApplication on every request. A successful removal chains into reloading the
 * list, and a successful rental logs ecommerce analytics as PayPal and tags the Pinpoint endpoint.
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
import com.ia.cinepolisklic.model.paymentmethod.PaymentPartialData;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodResponse;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieResponse;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class PaymentGetPayPalPresenter implements PaymentGetPayPalContact.PaymentGetPayPalListener {

    private Context mContext;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;
    private PaymentGetPayPalContact.View mView;
    /**
     * Read once in the constructor. rentMovieListener and the non-coupon branch of
     * getRentMovieRequest use its price and ppv.
     */
    private DataPayment mDataPayment;

    public PaymentGetPayPalPresenter(Context context, PaymentGetPayPalContact.View view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext =context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        this.mDataPayment = ((KlicApplication) mContext.getApplicationContext()).getDataPayment();

    }

    /**
     * Builds the same removal request as PaymentGetClubCinepolisPresenter: a default Header and
     * the user id parsed as an int, so a non-numeric id throws NumberFormatException before the
     * call.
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
     * Loads the saved methods and hands the list to the view. It does not turn the indicator on,
     * because onRemovePayPalListener has already done so before chaining here, and it turns it off
     * in both callbacks.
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
                    mView.showGetPaymentPaypal(getPaymentMethodResponse.getResponse().getMethodsList());

                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Network exceptions show their own message. Anything else shows the generic
                    // error formatted through Error118.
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
    public void onRemovePayPalListener(final String paymentId) {

        mView.showProgressIndicator(true);
        mPaymentMethodRepository.removePaymentMethod(getRemovePaymentMethodRequest(paymentId))
            .subscribe(new Action1<RemovePaymentMethodResponse>() {
                @Override
                public void call(RemovePaymentMethodResponse removePaymentMethodResponse) {
                    if(removePaymentMethodResponse.getResponse().isStatus()) {
                        getPaymentMethodListener();
                    } else {
                        mView.showProgressIndicator(false);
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
    public void rentMovieListener(final String paymentId) {
        FirebaseAnalyticsKlic.newInstance(mContext).initEcommerce(new EcommerceInfo(
                "MXN",
                mDataPayment.getPrice(), ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                        ((KlicApplication) mContext.getApplicationContext()).getNameMovie()));

        mView.showProgressIndicator(true);
        mPaymentMethodRepository.rentMovie(getRentMovieRequest(paymentId))
            .subscribe(new Action1<RentMovieResponse>() {
                @Override
                public void call(RentMovieResponse rentMovieResponse) {
                    mView.showProgressIndicator(false);
                    // On success the view is told first, then the purchase is logged with the
                    // PAYPAL method constant and the transaction id as text, and then the Pinpoint
                    // attribute is sent.
                    if(rentMovieResponse.isSuccess(rentMovieResponse.getResponse())) {
                        mView.showSuccessPayment();
                        FirebaseAnalyticsKlic.newInstance(mContext).ecommerce(new AnalyticsEcommerce(null, null, "MXN",
                                mDataPayment.getPrice(),
                                ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                                ((KlicApplication) mContext.getApplicationContext()).getNameMovie(),
                                        (rentMovieResponse.getResponse().getTransactionId()+""),
                                        ConstantsFirebaseAnalytics.PaymentMethods.PAYPAL));
                        registerAttributesPinPoint();
                    } else {
                        // A call that completes but is rejected shows the transaction-error
                        // resource along with the returned transaction id.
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
     * Assembles the rental request. The coupon branch is taken whenever the application holds a
     * coupon, with no points comparison, and no user IP is sent. After the common ids, the payment
     * method is attached either as a single id or, for a partial payment, as a two-entry list.
     */
    private RentMovieRequest getRentMovieRequest(String paymentId) {
        RentMovieRequest rentMovieRequest = new RentMovieRequest();
        Header header = new Header();
        if(mContext.getResources().getBoolean(R.bool.device)){
            header.setDevice("31");
        } else {
            header.setDevice("32");
        }
        rentMovieRequest.setHeader(header);
        RentMovieRequest.Params params = new RentMovieRequest.Params();
        if(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null){
            params.setPpv(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPpv());
            params.setPrice(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()+"");
            params.setCoupon(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getCoupon());
        } else {
            // Without a coupon, ppv is parsed as an int and the stored price string is sent
            // unchanged.
            params.setPpv(Integer.parseInt(mDataPayment.getPpv()));
            params.setPrice(mDataPayment.getPrice());
        }
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setDeviceId(mUserLocalRepository.getUDID());
        // File id and media id come from the application when set. Otherwise the context must be a
        // DetailMovieActivity, or the cast throws ClassCastException.
        params.setFileId(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getFile() != null ? ((KlicApplication) mContext.getApplicationContext()).getFile() : ((DetailMovieActivity)mContext).getFile()));
        params.setiMedia(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getMediaId() != null ? ((KlicApplication) mContext.getApplicationContext()).getMediaId() : ((DetailMovieActivity)mContext).getMediaId()));

        // setPartialPayment copies the flag whenever partial data exists, but only a true flag
        // builds the list. In that case setPaymentMethodId is never called, so this PayPal id
        // travels only inside the second list entry.
        if(((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData()!=null){
            params.setPartialPayment(((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial());
            if(((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial()){
                PaymentPartialData paymentPartialData = ((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData();
                List< RentMovieRequest.Params.PaymentMethods> listPay = new ArrayList<>();
                // The first entry is the other method chosen for the partial amount. It is set
                // through setPaymentMethodId1, and its cv2 is fixed to "0".
                RentMovieRequest.Params.PaymentMethods paymentMethods1 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods1.setPaymentMethodId1(paymentPartialData.getPaymentId());
                paymentMethods1.setAmount(String.valueOf(paymentPartialData.getAmount()));
                paymentMethods1.setCv2("0");

                RentMovieRequest.Params.PaymentMethods paymentMethods2 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods2.setPaymentMethodId2(paymentId);
                // The second entry is this PayPal account with the remainder. The remainder is
                // read from the coupon price when a coupon is applied, otherwise from the
                // application's current payment data, not from mDataPayment.
                // Example: price "150" with a partial amount of 100 gives "50.0".
                paymentMethods2.setAmount(String.valueOf((((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null
                        ? (float) ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()
                        : Float.parseFloat(((KlicApplication) mContext.getApplicationContext()).getDataPayment().getPrice()))-paymentPartialData.getAmount()));
                paymentMethods2.setCv2("0");
                // The list holds the partial method first and this PayPal account second.
                listPay.add(paymentMethods1);
                listPay.add(paymentMethods2);
                params.setPaymentMethods(listPay);
            }else{
                // A partial-payment record whose flag is false falls back to the single PayPal
                // method id, the same as having no record.
                params.setPaymentMethodId(paymentId);
            }
        }else{
            params.setPaymentMethodId(paymentId);
        }

        rentMovieRequest.setParams(params);

        return  rentMovieRequest;
    }
    /**
     * Adds a transactionMovie attribute with the movie name as a one-item list before
     * updateEndpointProfile, so that the update includes it.
     */
    private void registerAttributesPinPoint(){
        TargetingClient targetingClient = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient();
        targetingClient.addAttribute("transactionMovie", Collections.singletonList(((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        targetingClient.updateEndpointProfile();
    }
}
