/*
 * Registers a club card number as a payment method for the logged-in user. The presenter checks
 * that the input is not empty. It then builds an add-payment request from the locally stored user
 * id, email, IP and name plus the number, and subscribes to the repository call. The view shows a
 * progress indicator while the call runs, and both callbacks hide it. Success shows a confirmation
 * and logs an analytics event, and every other outcome reports a message through
 * showNumberInvalid.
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
import com.ia.cinepolisklic.model.paymentmethod.AddPaymentMethodResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;

public class PaymentClubCinepolisPresenter implements PaymentClubCinepolisContact.PaymentClubCinepolisListener {

    private Context mContext;
    private PaymentClubCinepolisContact.View mView;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;


    public PaymentClubCinepolisPresenter(Context context, PaymentClubCinepolisContact.View view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        // The user repository is obtained from the context rather than passed in.
        // getAddPaymentMethodRequest reads the user's id, email, IP and name from it each time a
        // request is built.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }



    /**
     * The type is fixed to "CLUBCINEPOLIS", and the address fields (col, estado, street, numext,
     * zipcode) are set to null explicitly, so no billing address is sent with this method.
     */
    private AddPaymentMethodRequest getAddPaymentMethodRequest(String clubCinepolis){
        AddPaymentMethodRequest addPaymentMethodRequest = new AddPaymentMethodRequest();
        AddPaymentMethodRequest.Params params = new AddPaymentMethodRequest.Params();
        addPaymentMethodRequest.setHeader(new Header());
        params.setUserId(mUserLocalRepository.getUserId());
        params.setEmail(mUserLocalRepository.getUserEmail());
        params.setIpAddress(mUserLocalRepository.getIp());
        params.setClubCinepolis(clubCinepolis);
        params.setType("CLUBCINEPOLIS");
        params.setName(mUserLocalRepository.getUserName());
        params.setCol(null);
        params.setEstado(null);
        params.setStreet(null);
        params.setNumext(null);
        params.setZipcode(null);
        addPaymentMethodRequest.setParams(params);
        return addPaymentMethodRequest;
    }

    @Override
    public void sigInClubCinepilis(String clubCinepolis) {
        // Empty input stops here: isValidCard has already shown the empty-card error, and no
        // request is sent.
        if(isValidCard(clubCinepolis)){
            mView.showProgressIndicator(true);
            mPaymentMethodRepository.addPaymentMethod(getAddPaymentMethodRequest(clubCinepolis)).
                    subscribe((AddPaymentMethodResponse addPaymentMethodResponse) ->{
                        mView.showProgressIndicator(false);
                        // A response that arrives but is not successful is treated as a rejected
                        // number and shown with the fixed invalid-card string.
                        if(addPaymentMethodResponse.isSuccess(addPaymentMethodResponse.getResponse())){
                            mView.showSuccessPayment();
                            FirebaseAnalyticsKlic.newInstance(mContext).trackEvent(ConstantsFirebaseAnalytics.PaymentMethods.ADD_PAYMENT,
                                    ConstantsFirebaseAnalytics.PaymentMethods.CC);
                        }else{
                            mView.showNumberInvalid(mContext.getString(R.string.payment_method_club_cinepolis_invalido));
                        }
                    },(Throwable throwable)-> {
                        mView.showProgressIndicator(false);
                        // Network exceptions show their own message as is. Any other throwable
                        // gets the generic message formatted with Error101.
                        if(throwable instanceof CinepolisNetworkException){
                            mView.showNumberInvalid(throwable.getMessage());
                        }else{
                            mView.showNumberInvalid(CodeErros.Code.Error101.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    });
        }
    }

    /**
     * Returns false only for an empty string, and shows the empty-card error as a side effect. Any
     * non-empty text passes, with no format or length check.
     */
    private boolean isValidCard(String clubCinepolis){
        boolean isValid = true;
        if(clubCinepolis.isEmpty()){
            mView.showNumberInvalid(mContext.getString(R.string.error_empty_card));
            isValid = false;
        }
        return isValid;
    }
}
