/*
 * Links a PayPal account as a payment method in two round trips driven by the view. sigInPayPal
 * asks the repository for a token and gives the view the redirect URL and that token. When the
 * user returns, the view passes the same token to getPayerListener, which fetches the payer ID and
 * goes straight on to addPaymentMethod. The token from the first step is therefore needed before
 * the second, and it is sent again with the payer ID in the final request. Each step shows the
 * message of a CinepolisNetworkException as is, and formats any other failure into the generic
 * string with a code of its own.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.AddPaymentMethodRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaypalGetPayerRequest;
import com.ia.cinepolisklic.model.paymentmethod.PaypalGetTokenRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;

public class PaymentAddPayPalPresenter implements PaymentAddPayPalContract.PaymentAddPayPalListener{

    private PaymentAddPayPalContract.View mView;
    private PaymentMethodRepository mPaymentMethodRepository;
    private UserLocalRepository mUserLocalRepository;
    private Context  mContext;

    public PaymentAddPayPalPresenter(Context context, PaymentAddPayPalContract.View view,
                                     PaymentMethodRepository paymentMethodRepository) {
        mContext = context;
        mView = view;
        mPaymentMethodRepository = paymentMethodRepository;
        // The local user store supplies the email and user id that the payer request and the
        // add-method request embed.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }

    @Override
    public void sigInPayPal() {
        mView.showProgressIndicator(true);
        // The token request carries only a default header and empty params; getToPaypal from the
        // response is passed as the URL and getToken as the token.
        mPaymentMethodRepository.paypalGetToken(getPaypalGetTokenRequest()).subscribe(paypalGetTokenResponse -> {
            mView.showSuccessPayment(paypalGetTokenResponse.getResponse().getToPaypal(),
                    paypalGetTokenResponse.getResponse().getToken());
        }, throwable -> {
            // Only the failure path turns the indicator off here.
            mView.showProgressIndicator(false);
            // Network exceptions show their own message; anything else gets the generic string
            // formatted through Error126, so each step reports a distinct code (Error125 for the
            // payer lookup, Error118 for adding).
            if(throwable instanceof CinepolisNetworkException)
                mView.showError(throwable.getMessage());
            else mView.showError(CodeErros.Code.Error126.getFormatStr(mContext.getString(R.string.error_generic)));
        });
    }

    @Override
    public void getPayerListener(String token) {
        // The indicator stays on through both chained calls; addPaymentMethod turns it off on
        // every outcome except a failure of this lookup.
        mView.showProgressIndicator(true);
        mPaymentMethodRepository.paypalGetPayer(getPaypalGetPayerRequest(token)).subscribe(paypalGetPayerResponse -> {
            // The token from the redirect is forwarded, so the stored method pairs the payer ID
            // with that same token.
            addPaymentMethod(paypalGetPayerResponse.getResponse().getPayerID(), token);
        }, throwable -> {
            mView.showProgressIndicator(false);
            if(throwable instanceof CinepolisNetworkException)
                mView.showError(throwable.getMessage());
            else  mView.showError(CodeErros.Code.Error125.getFormatStr(mContext.getString(R.string.error_generic)));
        });
    }

    /**
     * Final step of the PayPal flow, reached only from a successful payer lookup; it hides the
     * indicator on every path.
     */
    private void addPaymentMethod(String payerId, String token) {
        mPaymentMethodRepository.addPaymentMethod(getAddPaymentMethodRequest(payerId, token)).
                subscribe(addPaymentMethodResponse -> {
                     mView.showProgressIndicator(false);
                     // isSuccess judges the inner response object, so a delivered response can
                     // still be a rejection, which the else branch handles with a fixed message.
                     if (addPaymentMethodResponse.isSuccess(addPaymentMethodResponse.getResponse())){
                         mView.showSuccess();
                         // Analytics are recorded only after the view has been told of success, as
                         // an ADD_PAYMENT of type PAYPAL.
                         FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(
                                 ConstantsFirebaseAnalytics.PaymentMethods.ADD_PAYMENT,
                                 ConstantsFirebaseAnalytics.PaymentMethods.PAYPAL);
                     } else {
                         mView.showProgressIndicator(false);
                         mView.showError(mContext.getString(R.string.payment_method_text_error_add_methos_payment));
                     }

                }, throwable -> {
                    mView.showProgressIndicator(false);
                    if(throwable instanceof CinepolisNetworkException)
                        mView.showError(throwable.getMessage());
                    else  mView.showError(CodeErros.Code.Error118.getFormatStr(mContext.getString(R.string.error_generic)));
                });
    }

    /**
     * Pairs the PayPal token returned from the redirect with the signed-in user's email, under a
     * fresh default Header.
     */
    private PaypalGetPayerRequest getPaypalGetPayerRequest(String token) {
        PaypalGetPayerRequest paypalGetPayerRequest = new PaypalGetPayerRequest();
        PaypalGetPayerRequest.Params params = new PaypalGetPayerRequest.Params();
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setToken(token);
        paypalGetPayerRequest.setHeader(new Header());
        paypalGetPayerRequest.setParams(params);

        return paypalGetPayerRequest;
    }

    private PaypalGetTokenRequest getPaypalGetTokenRequest(){
        PaypalGetTokenRequest paypalGetTokenRequest = new PaypalGetTokenRequest();
        PaypalGetTokenRequest.Params params = new PaypalGetTokenRequest.Params();

        paypalGetTokenRequest.setHeader(new Header());
        paypalGetTokenRequest.setParams(params);

        return paypalGetTokenRequest;
    }

    /**
     * Type is fixed to PAYPAL and name is left empty; user id and email come from the local store,
     * payer ID and token from the two earlier steps.
     */
    private AddPaymentMethodRequest getAddPaymentMethodRequest(String payerId, String token) {
        AddPaymentMethodRequest addPaymentMethodRequest = new AddPaymentMethodRequest();
        AddPaymentMethodRequest.Params params = new AddPaymentMethodRequest.Params();

        addPaymentMethodRequest.setHeader(new Header());
        params.setUserId(mUserLocalRepository.getUserId());
        params.setType("PAYPAL");
        params.setName("");
        params.setToken(token);
        params.setPayerId(payerId);
        params.setEmail(mUserLocalRepository.getUserEmail());
        addPaymentMethodRequest.setParams(params);

        return addPaymentMethodRequest;
    }

}
