/*
 * Loads data for the payment methods screen. One call fetches the user's saved methods; the other
 * fetches the methods offered for a given price, media id and coupon. Both build a request with
 * the user id from UserLocalRepository, show progress, subscribe to PaymentMethodRepository, and
 * pass the response or an error message to the view. The subscriptions are not stored, so this
 * class cannot cancel them.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.GetPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaymentMethodListRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

public class PaymentMethodsPresenter implements PaymentMethodsContract.RegisterListener {
    private Context mContext;
    private PaymentMethodsContract.View mView;
    private PaymentMethodRepository mPaymentMethodRepository;
    private UserLocalRepository mUserLocalRepository;

    public PaymentMethodsPresenter(Context context, PaymentMethodsContract.View view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }

    @Override
    public void getPaymentMethodListener() {
        mView.showProgressIndicator(true);
        GetPaymentMethodRequest getPaymentMethodRequest = new GetPaymentMethodRequest();
        GetPaymentMethodRequest.Params params = new GetPaymentMethodRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        getPaymentMethodRequest.setParams(params);
        // Default header; unlike the list request below, no device or platform is set.
        getPaymentMethodRequest.setHeader(new Header());

        mPaymentMethodRepository.getPaymentMethod(getPaymentMethodRequest).subscribe(
                getPaymentMethodResponse -> {
                    // Progress is turned off on both the success path and the error path.
                    mView.showProgressIndicator(false);
                    mView.showPaymentMethods(getPaymentMethodResponse);
                },
                throwable -> {
                    mView.showProgressIndicator(false);
                    // A network exception's own message is shown; other failures fall back to the
                    // generic text with code 118.
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showMessageError(throwable.getMessage());
                    } else {
                        mView.showMessageError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                }
        );
    }

    @Override
    public void getPaymentMethodListListener(float price, int media, String cupon) {
        // Same flow as getPaymentMethodListener, but with a fixed header and a different fallback
        // error code.
        mView.showProgressIndicator(true);
        PaymentMethodListRequest request = new PaymentMethodListRequest();
        Header header = new Header();
        // The header always declares a PC/MAC device on the Web platform, whatever device the app
        // runs on.
        header.setDevice("PC/MAC");
        header.setPlatform("Web");
        request.setHeader(header);
        PaymentMethodListRequest.Params params = new PaymentMethodListRequest.Params();
        params.setUserId(mUserLocalRepository.getUserId());
        params.setPrice(price);
        params.setMedia(media);
        params.setCupon(cupon);
        request.setParams(params);
        mPaymentMethodRepository.getPaymentMethodList(request).subscribe(
                paymentMethodListResponse -> {
                    mView.showProgressIndicator(false);
                    mView.showPaymentMethodList(paymentMethodListResponse);
                },
                throwable -> {
                    // Here the error is shown before progress is hidden, the reverse of the order
                    // in getPaymentMethodListener. Non-network failures use code 161.
                    if (throwable instanceof CinepolisNetworkException) {
                        mView.showMessageError(throwable.getMessage());
                    } else {
                        mView.showMessageError(CodeErros.Code.Error161.getFormatStr(mContext.getString(R.string.error_generic)));
                    }
                    mView.showProgressIndicator(false);
                }
        );
    }
}
