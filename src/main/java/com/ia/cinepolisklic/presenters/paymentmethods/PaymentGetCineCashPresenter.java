/*
 * Drives a second payment screen that pays with a stored payment method id rather than a card and
 * security code: it removes a saved method, reloads the user's saved payment methods, and rents a
 * movie with a chosen method id. Requests are assembled from UserLocalRepository and from purchase
 * state held by KlicApplication (price, coupon, partial-payment data, file and media ids), sent
 * through PaymentMethodRepository, and their outcomes go back to the GetCineCashView. A removal
 * with a true status triggers a list reload. A completed rental is logged to Firebase ecommerce
 * under the CINECASH payment method constant and tagged on the Pinpoint endpoint.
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
 * The view calls these listener methods, and results return only through mView.
 * getApplicationContext must return a KlicApplication, because all purchase values are read from
 * it.
 */
public class PaymentGetCineCashPresenter implements PaymentCineCashContact.PaymentGetCineCashListener {

    private Context mContext;
    private PaymentCineCashContact.GetCineCashView mView;
    private PaymentMethodRepository mPaymentMethodRepository;
    private UserLocalRepository mUserLocalRepository;
    /**
     * Keeps the DataPayment object the application held at construction. Price and ppv come from
     * it, while the partial-payment remainder fetches DataPayment from the application again.
     */
    private DataPayment mDataPayment;


    public PaymentGetCineCashPresenter(Context context, PaymentCineCashContact.GetCineCashView view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        mDataPayment = ((KlicApplication) mContext.getApplicationContext()).getDataPayment();
    }

    /**
     * Wraps the user id, parsed to an integer, and the method id in a removal request with a
     * default Header. A non-numeric user id makes Integer.parseInt throw before the call.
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
     * Reloads the method list, sending the user id as text. It only hides the indicator, on either
     * outcome, so during removal the indicator stays up until this call finishes. A failure prints
     * its stack trace and shows the connection string formatted with Error118.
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
                    mView.showGetPaymentCineCash(getPaymentMethodResponse.getResponse().getMethodsList());
                }, throwable -> {
                    throwable.printStackTrace();
                    String errorStr = mContext.getString(R.string.error_internet_connection);
                    mView.showMessageError(CodeErros.Code.Error118.getFormatStr(errorStr));
                    mView.showProgressIndicator(false);
                });


    }

    @SuppressLint("CheckResult")
    @Override
    public void removeCineCashListener(String idTransaction) {
        // A false status hides the indicator and shows nothing. A true status leaves it up until
        // the reload completes.
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.removePaymentMethod(getRemovePaymentMethodRequest(idTransaction))
                .subscribe(removePaymentMethodResponse -> {
                    if (removePaymentMethodResponse.getResponse().isStatus()) {
                        getPaymentMethodListener();
                    } else {
                        mView.showProgressIndicator(false);
                    }
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // A network exception's own message is shown directly. Other errors show the
                    // generic string formatted with Error129.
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
    public void rentMovieListener(String idTransaction) {
        // The ecommerce session starts before the request, with DataPayment's price, purchase type
        // and movie name, even if a coupon price is what gets sent.
        FirebaseAnalyticsKlic.newInstance(mContext).initEcommerce(new EcommerceInfo("MXN",
                mDataPayment.getPrice(), ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(), ((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.rentMovie(getRentMovieRequest(idTransaction))
                .subscribe(rentMovieResponse -> {
                    mView.showProgressIndicator(false);
                    // Success shows the confirmation, logs the purchase with the returned
                    // transaction id under the CINECASH method, and then updates Pinpoint. An
                    // unsuccessful response shows the transaction error string with the
                    // transaction id.
                    if (rentMovieResponse.isSuccess(rentMovieResponse.getResponse())) {
                        mView.showSuccessPayment();
                        FirebaseAnalyticsKlic.newInstance(mContext)
                                .ecommerce(new AnalyticsEcommerce(null, null,
                                        "MXN", mDataPayment.getPrice(), ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                                        ((KlicApplication) mContext.getApplicationContext()).getNameMovie(),
                                        rentMovieResponse.getResponse().getTransactionId() + "", ConstantsFirebaseAnalytics.PaymentMethods.CINECASH));
                        registerAttributesPinPoint();
                    } else {
                        mView.showMessageErrorPayment(R.string.payment_method_error_transaccion,
                                rentMovieResponse.getResponse().getTransactionId());
                    }
                }, throwable -> {
                    mView.showProgressIndicator(false);
                    // Non-network failures here use Error130 rather than the removal code.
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
     * Assembles the rental request: header, price and ppv, user fields, file and media ids, then
     * payment methods. The ppv, user id, file and media ids must parse as integers, or
     * NumberFormatException is thrown.
     */
    private RentMovieRequest getRentMovieRequest(String idTransaction) {
        RentMovieRequest rentMovieRequest = new RentMovieRequest();
        Header header = new Header();

        // The R.bool.device resource decides which device code the header carries.
        if (mContext.getResources().getBoolean(R.bool.device)) {
            header.setDevice("31");
        } else {
            header.setDevice("32");
        }
        rentMovieRequest.setHeader(header);
        RentMovieRequest.Params params = new RentMovieRequest.Params();

        // When the application holds a coupon, its ppv, price and code override DataPayment's. For
        // example, a price of 80.0 is sent as "80", while 80.5 stays "80.5".
        if (((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null) {
            params.setPpv(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPpv());
            String price = ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice() + "";
            // Whole prices are sent without the trailing ".0"
            if (price.endsWith(".0")) {
                params.setPrice((int) ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice() + "");
            } else {
                params.setPrice(price);
            }
            params.setCoupon(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getCoupon());
        } else {
            params.setPpv(Integer.parseInt(mDataPayment.getPpv()));
            params.setPrice(mDataPayment.getPrice());
        }

        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setDeviceId(mUserLocalRepository.getUDID());
        // Besides the user fields the card request sends, this request adds the user's IP from the
        // local repository.
        params.setUserIP(mUserLocalRepository.getIp());
        // File and media ids fall back from the application's values to the context cast as
        // DetailMovieActivity. That fallback requires this presenter to have been created with
        // that activity.
        params.setFileId(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getFile() != null ? ((KlicApplication) mContext.getApplicationContext()).getFile() : ((DetailMovieActivity) mContext).getFile()));
        params.setiMedia(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getMediaId() != null ? ((KlicApplication) mContext.getApplicationContext()).getMediaId() : ((DetailMovieActivity) mContext).getMediaId()));


        // The partial flag is set only when partial-payment data exists. Without it, the single
        // method id pays for everything.
        if (((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData() != null) {
            params.setPartialPayment(((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial());

            if (((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial()) {

                // For a partial payment the first entry is the stored method and amount, and the
                // second is this method id with the coupon or DataPayment price minus that amount.
                // This flow receives no security code, so both entries send cv2 "0".
                PaymentPartialData dataPartialPayment = ((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData();
                List<RentMovieRequest.Params.PaymentMethods> perMethodsList = new ArrayList<>();
                RentMovieRequest.Params.PaymentMethods paymentMethods1 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods1.setPaymentMethodId1(dataPartialPayment.getPaymentId());
                paymentMethods1.setAmount(String.valueOf(dataPartialPayment.getAmount()));
                paymentMethods1.setCv2("0");

                RentMovieRequest.Params.PaymentMethods paymentMethods2 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods2.setPaymentMethodId2(idTransaction);
                // The remainder uses the coupon price when a coupon is applied, otherwise
                // DataPayment's price. For example, "100" minus 30 gives "70.0".
                paymentMethods2.setAmount(String.valueOf((((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null
                        ? (float) ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()
                        : Float.parseFloat(((KlicApplication) mContext.getApplicationContext()).getDataPayment().getPrice())) - dataPartialPayment.getAmount()));
                paymentMethods2.setCv2("0");

                perMethodsList.add(paymentMethods1);
                perMethodsList.add(paymentMethods2);
                params.setPaymentMethods(perMethodsList);

            } else {
                // A non-partial payment sets only the method id and puts no cv2 on the params.
                params.setPaymentMethodId(idTransaction);
            }
        } else {
            params.setPaymentMethodId(idTransaction);
        }

        rentMovieRequest.setParams(params);

        return rentMovieRequest;
    }

    /**
     * Tags the endpoint with the rented movie's name under "transactionMovie", then calls
     * updateEndpointProfile so that the new attribute is included in the pushed profile.
     */
    private void registerAttributesPinPoint() {
        TargetingClient targetingClient = ((KlicApplication) mContext.getApplicationContext()).getPinpointManager().getTargetingClient();

        targetingClient.addAttribute("transactionMovie", Collections.singletonList(((KlicApplication) mContext.getApplicationContext()).getNameMovie()));

        targetingClient.updateEndpointProfile();

    }
}
