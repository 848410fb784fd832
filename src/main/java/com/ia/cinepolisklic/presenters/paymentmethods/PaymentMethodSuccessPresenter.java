/*
 * Runs the rental step of checkout: it looks up the user's stored payment methods, picks the one
 * that matches the chosen card, and sends a rent request through PaymentMethodRepository,
 * reporting progress, errors and success to the view. getPaymentMethodListener finds the method id
 * and hands it, with the CVC, to rentMovieListener. getRentMovieListener skips the lookup and
 * rents with an empty method id and CVC. Price, purchase type, movie name, coupon, file and
 * partial payment data are read from KlicApplication, so they must be set there before either
 * call. FirebaseAnalyticsKlic receives an ecommerce start before the request and purchase events
 * after a successful rental.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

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
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListResponse;
import com.ia.cinepolisklic.model.paymentmethod.PaymentPartialData;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.models.DataPayment;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodSuccessPresenter implements PaymentSuccessContact.PaymentSuccessListener {
    private UserLocalRepository mUserLocalRepository;
    private PaymentSuccessContact.View mView;
    private Context mContext;
    private PaymentMethodRepository mPaymentMethodRepository;
    /**
     * Card label from the last getPaymentMethodListener call. It is used as the analytics label
     * and to choose the payment-method event. getRentMovieListener leaves it unchanged, so on that
     * path it can be null or left over from an earlier lookup.
     */
    private String mMetodoPago;
    /**
     * Passed to Utils.orderPaymentList, and the resulting order decides which item matches first.
     */
    private String mTypeMethod;
    private boolean isCupon;
    /**
     * Holds the object KlicApplication returned when the presenter was built; it is not fetched
     * again later.
     */
    private DataPayment mDataPayment;

    public PaymentMethodSuccessPresenter(Context context, PaymentSuccessContact.View view, PaymentMethodRepository paymentMethodRepository, String mTypeMethod) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
        mDataPayment = ((KlicApplication) mContext.getApplicationContext()).getDataPayment();
        this.mTypeMethod = mTypeMethod;
    }

    /**
     * Fetches the user's methods, orders them, and rents with the id of the first matching item.
     * The progress indicator shown here stays on during the rent call, which hides it when it
     * finishes.
     */
    @Override
    public void getPaymentMethodListener(final String metodoTarjeta, final String cvc) {
        mMetodoPago = metodoTarjeta;
        mView.showProgressIndicator(true);
        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        getPaymentMethodRequest.setParams(params);
        getPaymentMethodRequest.setHeader(new Header());
        mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest).subscribe(getPaymentMethodResponse -> {
            List<PaymentMethodListResponse.Response.MethodsItem> listMethod = Utils.orderPaymentList(getPaymentMethodResponse.getResponse().getMethodsList(), mTypeMethod);
            boolean found = false;
            for (PaymentMethodListResponse.Response.MethodsItem itemMethod : listMethod) {
                // Matching is by substring, so a label "X-1" matches an item whose ref is "X". An
                // empty label matches the first item in the ordered list. The loop stops at the
                // first match, so list order decides ties.
                if (metodoTarjeta.contains(itemMethod.getRef()) || metodoTarjeta.isEmpty() || metodoTarjeta.equals(itemMethod.getRef())) {
                    rentMovieListener(itemMethod.getId(), cvc);
                    found = true;
                    break;
                }
            }
            // Nothing matched, which includes an empty list. No rental is sent, so progress has to
            // be hidden here.
            if (!found) {
                mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                mView.showProgressIndicator(false);
            }
        }, throwable -> {
            // A CinepolisNetworkException carries a message for the user; any other failure shows
            // the generic text under code 118.
            if (throwable instanceof CinepolisNetworkException) {
                mView.showMessageError(throwable.getMessage());
            } else {
                mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
            }
            mView.showProgressIndicator(false);
        });
    }

    @Override
    public void getRentMovieListener() {
        mView.showProgressIndicator(true);
        // An empty id and CVC mean the request names no stored method.
        rentMovieListener("", "");
    }

    /**
     * Public so that the lookup above can call it with the matched id. Callers show progress
     * first, because both result paths hide it.
     */
    public void rentMovieListener(String metodoPago, String cvc) {
        // Ecommerce tracking starts with the currency fixed to MXN before the request is sent, so
        // it is recorded even if the rental fails.
        FirebaseAnalyticsKlic.newInstance(mContext)
                .initEcommerce(new EcommerceInfo("MXN", mDataPayment.getPrice(),
                        ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                        ((KlicApplication) mContext.getApplicationContext()).getNameMovie()));
        mPaymentMethodRepository.rentMovie(getRentMovieRequest(metodoPago, cvc))
                .subscribe(rentMovieResponse -> {
                    mView.showProgressIndicator(false);
                    // A response that arrives but is not successful is shown with its transaction
                    // id, not through the error path.
                    if (rentMovieResponse.isSuccess(rentMovieResponse.getResponse())) {
                        mView.showSuccessPayment();
                        // isCupon is set while the request is built, which happens before this
                        // callback. It is recomputed for every request, so only coupon requests
                        // report the coupon label.
                        FirebaseAnalyticsKlic.newInstance(mContext).ecommerce(new AnalyticsEcommerce(
                                null,
                                null,
                                "MXN",
                                mDataPayment.getPrice(),
                                ((KlicApplication) mContext.getApplicationContext()).getTypePurchase(),
                                ((KlicApplication) mContext.getApplicationContext()).getNameMovie(),
                                String.valueOf(rentMovieResponse.getResponse().getTransactionId()),
                                isCupon ? ConstantsFirebaseAnalytics.PaymentMethods.CUPON : mMetodoPago));
                        // The stored price string must parse as a double here. A value such as
                        // "100" sends 100.0 with the event.
                        sendEventPaymentMethod(Double.parseDouble(mDataPayment.getPrice()));
                    } else {
                        mView.showMessageErrorPayment(R.string.payment_method_error_transaccion, rentMovieResponse.getResponse().getTransactionId());
                    }
                }, throwable -> {
                    // Failures use showMessageErrorPayment2, with code 130 for anything that isn't
                    // a CinepolisNetworkException.
                    mView.showProgressIndicator(false);
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showMessageErrorPayment2(throwable.getMessage());
                    } else {
                        mView.showMessageErrorPayment2(CodeErros.Code.Error130.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                });
    }

    /**
     * Only these four method codes send a payment-method event; any other value sends nothing.
     * A null mMetodoPago sends nothing.
     */
    @SuppressWarnings("ConstantConditions")
    private void sendEventPaymentMethod(double prize) {
        if (mMetodoPago == null) {
            return;
        }
        switch (mMetodoPago) {
            case "VISA-MC":
                FirebaseAnalyticsKlic.newInstance(mContext).paymentMethod(prize, ConstantsFirebaseAnalytics.Events.TARJETA_CREDITO);
                break;
            case "CINECASH":
                FirebaseAnalyticsKlic.newInstance(mContext).paymentMethod(prize, ConstantsFirebaseAnalytics.Events.CINE_CASH);
                break;
            case "PAYPAL":
                FirebaseAnalyticsKlic.newInstance(mContext).paymentMethod(prize, ConstantsFirebaseAnalytics.Events.PAYPAL);
                break;
            case "CLUBCINEPOLIS":
                FirebaseAnalyticsKlic.newInstance(mContext).paymentMethod(prize, ConstantsFirebaseAnalytics.Events.TARJETA_CLUB_CINEPOLIS);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the rent request from the given method id and CVC plus the user, title and pricing
     * state. As a side effect it sets isCupon, which the success callback reads afterwards.
     */
    private RentMovieRequest getRentMovieRequest(String metodoPago, String cvc) {
        RentMovieRequest rentMovieRequest = new RentMovieRequest();
        Header header = new Header();
        // The device code comes from the boolean resource R.bool.device, which can differ per
        // resource configuration.
        if (mContext.getResources().getBoolean(R.bool.device)) {
            header.setDevice("31");
        } else {
            header.setDevice("32");
        }
        rentMovieRequest.setHeader(header);
        RentMovieRequest.Params params = new RentMovieRequest.Params();
        // A stored coupon takes priority: its ppv, price and coupon code replace the values from
        // mDataPayment.
        if (((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null) {
            isCupon = true;
            params.setPpv(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPpv());
            params.setPrice("" + ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice());
            params.setCoupon(((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getCoupon());
        } else {
            isCupon = false;
            // The ppv and the user id are stored as strings and parsed to int. A non-numeric value
            // throws NumberFormatException before any request is sent.
            params.setPpv(Integer.parseInt(mDataPayment.getPpv()));
            params.setPrice(mDataPayment.getPrice());
        }
        params.setUserId(Integer.parseInt(mUserLocalRepository.getUserId()));
        params.setDomain(mUserLocalRepository.getUserDomainId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setDeviceId(mUserLocalRepository.getUDID());
        // File and media ids use the KlicApplication values when they are non-null. Otherwise the
        // context is cast to DetailMovieActivity, so in that case the context must be that
        // activity.
        params.setFileId(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getFile() != null ? ((KlicApplication) mContext.getApplicationContext()).getFile() : ((DetailMovieActivity) mContext).getFile()));
        params.setiMedia(Integer.parseInt(((KlicApplication) mContext.getApplicationContext()).getMediaId() != null ? ((KlicApplication) mContext.getApplicationContext()).getMediaId() : ((DetailMovieActivity) mContext).getMediaId()));
        // A partial payment sends two entries. The first covers the stored partial amount with cv2
        // "0". The second charges the chosen method for the rest of the coupon price, if any, or
        // of the price: price "100" with a partial amount of 30 gives "70.0".
        if (((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData() != null) {
            // The partial flag is sent whenever partial data exists. When the flag is false, the
            // single-method fields are filled just as when there is no partial data.
            params.setPartialPayment(((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial());
            if (((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData().isPaymentPartial()) {
                PaymentPartialData paymentPartialData = ((KlicApplication) mContext.getApplicationContext()).getPaymentPartialData();
                List<RentMovieRequest.Params.PaymentMethods> paymentMethodsList = new ArrayList<>();
                RentMovieRequest.Params.PaymentMethods paymentMethods1 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods1.setPaymentMethodId1(paymentPartialData.getPaymentId());
                paymentMethods1.setAmount(String.valueOf(paymentPartialData.getAmount()));
                paymentMethods1.setCv2("0");
                RentMovieRequest.Params.PaymentMethods paymentMethods2 = new RentMovieRequest.Params.PaymentMethods();
                paymentMethods2.setPaymentMethodId2(metodoPago);
                paymentMethods2.setAmount(String.valueOf((((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon() != null
                        ? (float) ((KlicApplication) mContext.getApplicationContext()).getDataPaymentCoupon().getPrice()
                        : Float.parseFloat(((KlicApplication) mContext.getApplicationContext()).getDataPayment().getPrice())) - paymentPartialData.getAmount()));
                paymentMethods2.setCv2(cvc);
                paymentMethodsList.add(paymentMethods1);
                paymentMethodsList.add(paymentMethods2);
                params.setPaymentMethods(paymentMethodsList);
            } else {
                params.setPaymentMethodId(metodoPago);
                params.setCv2(cvc);
            }
        } else {
            params.setPaymentMethodId(metodoPago);
            params.setCv2(cvc);
        }
        rentMovieRequest.setParams(params);
        return rentMovieRequest;
    }
}
