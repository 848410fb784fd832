/*
 * Links a CineCash account as a payment method. sigInCineCash checks the id and password through
 * isValidCard, which reports each problem to the view. Only when that passes does it send an add
 * request built from the form plus the stored user id, email and IP address. A successful response
 * is tracked in analytics as a CINECASH add. A rejection shows a fixed invalid-account message,
 * and a failure shows the network message or the generic Error101 text.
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
import com.ia.cinepolisklic.view.models.CineCashModel;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

public class PaymentCineCashPresenter implements PaymentCineCashContact.PaymentCineCashsListener {

    private PaymentCineCashContact.View mView;
    private PaymentMethodRepository mPaymentMethodRepository;
    private UserLocalRepository mUserLocalRepository;
    private Context  mContext;

    public PaymentCineCashPresenter(Context context, PaymentCineCashContact.View view,
                                    PaymentMethodRepository paymentMethodRepository) {
        mContext = context;
        mView = view;
        mPaymentMethodRepository = paymentMethodRepository;
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }

    private AddPaymentMethodRequest getAddPaymentMethodRequest(CineCashModel cineCashModel) {
        AddPaymentMethodRequest addPaymentMethodRequest = new AddPaymentMethodRequest();
        AddPaymentMethodRequest.Params params = new AddPaymentMethodRequest.Params();

        addPaymentMethodRequest.setHeader(new Header());
        params.setUserId(mUserLocalRepository.getUserId());
        // Type is fixed to CINECASH and name is left empty; unlike the card and PayPal requests,
        // this one also carries the stored IP address.
        params.setType("CINECASH");
        params.setName("");
        params.setCinecashId(cineCashModel.getCineCashId());
        params.setCinecashPassword(cineCashModel.getCineCashPassword());
        params.setIpAddress(mUserLocalRepository.getIp());
        params.setEmail(mUserLocalRepository.getUserEmail());
        addPaymentMethodRequest.setParams(params);

        return addPaymentMethodRequest;
    }

    @Override
    public void sigInCineCash(CineCashModel cineCashModel) {
        // Invalid input stops here with no request sent; isValidCard has already shown the
        // messages.
        if (isValidCard(cineCashModel)) {
            mView.showProgressIndicator(true);
            mPaymentMethodRepository.addPaymentMethod(getAddPaymentMethodRequest(cineCashModel))
            .subscribe(addPaymentMethodResponse -> {
                mView.showProgressIndicator(false);
                 if (addPaymentMethodResponse.isSuccess(addPaymentMethodResponse.getResponse())){
                     mView.showSuccessPayment();
                     FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(
                             ConstantsFirebaseAnalytics.PaymentMethods.ADD_PAYMENT,
                             ConstantsFirebaseAnalytics.PaymentMethods.CINECASH);
                 } else {
                     // A rejection shows a fixed resource string instead of the server message,
                     // unlike the card presenter.
                     mView.showErrorCineCash(R.string.payment_method_club_cinepolis_invalido);
                 }
            }, throwable -> {
                mView.showProgressIndicator(false);
                if(throwable instanceof CinepolisNetworkException)
                    mView.showMessageError(throwable.getMessage());
                else  mView.showMessageError(CodeErros.Code.Error101.getFormatStr(mContext.getString(R.string.error_generic)));
            });
        }
    }

    /**
     * The id must pass Utils.isValidEmail, and a failure there returns at once, so the password
     * message appears only when the id passes that check. An empty id can receive both id messages
     * in turn if isValidEmail also rejects it.
     */
    private boolean isValidCard(CineCashModel cineCashModel) {
        boolean isValid = true;

        if (cineCashModel.getCineCashId().isEmpty()) {
            mView.showErrorCineCashId(R.string.error_empty_cine_cash_id);
            isValid = false;
        }

        if (!Utils.isValidEmail(cineCashModel.getCineCashId())){
            mView.showErrorCineCashId(R.string.payment_method_cine_cash_error_email_inavild);
            return false;
        }

        if (cineCashModel.getCineCashPassword().isEmpty()) {
            mView.showErrorCineCashPassword(R.string.error_empty_cine_cash_pass);
            isValid = false;
        }

        return isValid;
    }
}
