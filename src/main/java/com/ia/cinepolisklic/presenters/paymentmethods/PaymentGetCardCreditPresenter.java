/*
 * Drives the credit-card payment screen: it removes a saved card, reloads the user's saved payment
 * methods, and rents a movie with a chosen card and its security code. Each action builds a
 * request from user data in UserLocalRepository and purchase state held by KlicApplication (price,
 * coupon, partial-payment data, file and media ids), sends it through PaymentMethodRepository, and
 * reports progress, results and errors to the GetCardView. A successful removal chains straight
 * into a reload of the method list. A successful rental is recorded as a Firebase ecommerce event
 * and as a Pinpoint endpoint attribute.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.annotation.SuppressLint;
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
import com.ia.cinepolisklic.model.paymentmethod.PaymentPartialData;
import com.ia.cinepolisklic.model.paymentmethod.RemovePaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.CodeErros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the listener side of PaymentCardCreditContact: the view calls in, and every result
 * goes back through mView. The context must yield a KlicApplication from getApplicationContext,
 * since the purchase values are read from there.
 */
public class PaymentGetCardCreditPresenter implements PaymentCardCreditContact.PaymentGetCardListener {

    private Context mContext;
    private PaymentCardCreditContact.GetCardView mView;
    private PaymentMethodRepository mPaymentMethodRepository;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Holds the DataPayment reference the application returned at construction. Later price and
     * ppv reads go through this reference, except the partial-payment remainder, which asks the
     * application again.
     */
    private DataPayment mDataPayment;

    public PaymentGetCardCreditPresenter(Context context, PaymentCardCreditContact.GetCardView view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        mDataPayment = ((KlicApplication) mContext.getApplicationContext()).getDataPayment();
    }


    /**
     * The returned Disposable is not kept, which is why the lint check is suppressed, so this
     * subscription cannot be cancelled from the presenter.
     */
    @SuppressLint("CheckResult")
    @Override
    public void removeCardListener(String idCard) {
        // After a successful removal the indicator stays on, because getPaymentMethodListener
        // hides it only once the refreshed list arrives. A false status hides it at once and shows
        // no message.
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.removePaymentMethod(getRemovePaymentMethodRequest(idCard))
                .subscribe(removePaymentMethodResponse -> {
                    if (removePaymentMethodResponse.getResponse().isStatus()) {
                        getPaymentMethodListener();
                    } else {
                        mView.showProgressIndicator(false);
                    }
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // A network exception already carries a message for the user and is shown as
                    // is. Any other error shows the generic string formatted with Error129.
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showMessageErrorPayment2(throwable.getMessage());
                    } else {
                        String errorStr = mContext.getString(R.string.error_generic);
                        mView.
                                showMessageErrorPayment2(CodeErros.Code.Error129.getFormatStr(errorStr));
                    }

                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void rentMovieListener(String idCard, String codeSecurity) {
        // The ecommerce session is opened before the request, using DataPayment's price, the
        // purchase type and the movie name, even when a coupon changes the price actually sent.
        FirebaseAnalyticsKlic.newInstance(mContext).initEcommerce(new EcommerceInfo("MXN",
                mDataPayment.getPrice(), ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(), ((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.rentMovie(getRentMovieRequest(idCard, codeSecurity))
                .subscribe(rentMovieResponse -> {
                    mView.showProgressIndicator(false);
                    // On success the confirmation is shown, the purchase is logged with the
                    // returned transaction id and the TC payment method, and then the Pinpoint
                    // endpoint is tagged. A failed response shows the transaction error string
                    // with that transaction id.
                    if (rentMovieResponse.isSuccess(rentMovieResponse.getResponse())) {
                        mView.showSuccessPayment();
                        FirebaseAnalyticsKlic.newInstance(mContext)
                                .ecommerce(new AnalyticsEcommerce(null, null,
                                        "MXN", mDataPayment.getPrice(), ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                                        ((KlicApplication) mContext.getApplicationContext()).getNameMovie(),
                                        rentMovieResponse.getResponse().getTransactionId() + "", ConstantsFirebaseAnalytics.PaymentMethods.TC));
                        registerAttributesPinPoint();
                    } else {
                        mView.showMessageErrorPayment(R.string.payment_method_error_transaccion,
                                rentMovieResponse.getResponse().getTransactionId());
                    }
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // This is the same split as for removal, but non-network errors are formatted
                    // with Error130.
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showMessageErrorPayment2(throwable.getMessage());
                    } else {
                        String errorStr = mContext.getString(R.string.error_generic);
                        mView.
                                showMessageErrorPayment2(CodeErros.Code.Error130.getFormatStr(errorStr));
                    }
                });
    }

    /**
     * Builds the request in this order: header, price and ppv, user fields, payment methods, then
     * file and media ids. Every id read as text (ppv, user id, file, media) must be a decimal
     * integer, or Integer.parseInt throws NumberFormatException before anything is sent.
     */
    private RentMovieRequest getRentMovieRequest(String cardId, String cv2) {
        RentMovieRequest rentMovieRequest = new RentMovieRequest();
        Header header = new Header();

        // The device code sent in the header is chosen by the R.bool.device resource.
        if (mContext.getResources().getBoolean(R.bool.device)) {
            header.setDevice("31");
        } else {
            header.setDevice("32");
        }
        rentMovieRequest.setHeader(header);
        RentMovieRequest.Params params = new RentMovieRequest.Params();

        // A coupon held by the application takes priority, and its ppv, price and coupon code
        // replace DataPayment's. Its price is appended as text as is, without the ".0" trimming
        // that PaymentGetCineCashPresenter applies.
        if (((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null) {
            params.setPpv(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPpv());
            params.setPrice(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice() + "");
            params.setCoupon(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getCoupon());
        } else {
            params.setPpv(Integer.parseInt(mDataPayment.getPpv()));
            params.setPrice(mDataPayment.getPrice());
        }

        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setDeviceId(mUserLocalRepository.getUDID());

        // The partial flag is sent only when partial-payment data exists. Otherwise the card alone
        // pays.
        if (((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData() != null) {
            params.setPartialPayment(((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial());

            if (((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial()) {

                // A partial payment splits the charge into two entries. The first is the stored
                // method with its stored amount and a cv2 of "0". The second is this card,
                // carrying the remainder and the security code the user entered.
                PaymentPartialData dataPartialPayment = ((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData();
                List<RentMovieRequest.Params.PaymentMethods> perMethodsList = new ArrayList<>();
                RentMovieRequest.Params.PaymentMethods paymentMethods1 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods1.setPaymentMethodId1(dataPartialPayment.getPaymentId());
                paymentMethods1.setAmount(String.valueOf(dataPartialPayment.getAmount()));
                paymentMethods1.setCv2("0");

                RentMovieRequest.Params.PaymentMethods paymentMethods2 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods2.setPaymentMethodId2(cardId);
                // The remainder comes from the coupon price when a coupon is applied, otherwise
                // from DataPayment's price. For example, "100" minus 30 gives "70.0", since
                // String.valueOf keeps the decimal of a floating result.
                paymentMethods2.setAmount(String.valueOf((((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null
                        ? (float) ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()
                        : Float.parseFloat(((KlicApplication) mContext.getApplicationContext()).getDataPayment().getPrice())) - dataPartialPayment.getAmount()));
                paymentMethods2.setCv2(cv2);

                perMethodsList.add(paymentMethods1);
                perMethodsList.add(paymentMethods2);
                params.setPaymentMethods(perMethodsList);

            } else {
                // A non-partial payment puts the card id and security code directly on the params
                // rather than in a list.
                params.setCv2(cv2);
                params.setPaymentMethodId(cardId);
            }
        } else {

            params.setCv2(cv2);
            params.setPaymentMethodId(cardId);

        }


        // File and media ids come from the application when they are set, otherwise from the
        // context cast to DetailMovieActivity. When the application holds neither, the presenter
        // must have been built with that activity, or the cast fails.
        params.setFileId(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getFile() != null ? ((KlicApplication) mContext.getApplicationContext()).getFile() : ((DetailMovieActivity) mContext).getFile()));
        params.setiMedia(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getMediaId() != null ? ((KlicApplication) mContext.getApplicationContext()).getMediaId() : ((DetailMovieActivity) mContext).getMediaId()));

        rentMovieRequest.setParams(params);

        return rentMovieRequest;
    }

    /**
     * The removal request carries the user id as an integer and the card id as the payment id,
     * with a default Header.
     */
    private RemovePaymentMethodRequest getRemovePaymentMethodRequest(String idCard) {
        RemovePaymentMethodRequest paymentMethodRequest = new RemovePaymentMethodRequest();
        RemovePaymentMethodRequest.Params params = new RemovePaymentMethodRequest.Params();
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setPaymentId(idCard);
        Header header = new Header();
        paymentMethodRequest.setHeader(header);
        paymentMethodRequest.setParams(params);
        return paymentMethodRequest;

    }

    /**
     * This is public so that removal can chain into it. It never turns the indicator on, so a
     * caller that wants one must show it first. Both outcomes hide the indicator, and a failure
     * prints the stack trace and shows the connection error string. The user id is passed as text
     * here, unlike the integer sent for removal and rental.
     */
    @SuppressLint("CheckResult")
    public void getPaymentMethodListener() {

        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        getPaymentMethodRequest.setParams(params);
        getPaymentMethodRequest.setHeader(new Header());

        mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest)
                .subscribe(getPaymentMethodResponse -> {
                    mView.showProgressIndicator(false);
                    mView.showGetPaymentCard(getPaymentMethodResponse.getResponse().getMethodsList());
                }, throwable -> {
                    throwable.printStackTrace();
                    mView.showMessageError(R.string.error_internet_connection);
                    mView.showProgressIndicator(false);
                });


    }

    /**
     * Adds the movie name as a one-element "transactionMovie" attribute and then pushes the
     * endpoint profile. The attribute must be added before updateEndpointProfile to be part of
     * that update.
     */
    private void registerAttributesPinPoint() {
        TargetingClient targetingClient = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient();

        targetingClient.addAttribute("transactionMovie", Collections.singletonList(((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        targetingClient.updateEndpointProfile();

    }
}
