/*
 * Updates the expiry month and year of an existing payment method. editCardListener first rejects
 * the input if the month or year still equals its placeholder text from resources, and tells the
 * view which ones. Otherwise it shows progress, sends the new date with the payment id and the
 * stored user id, and hides progress on every outcome. A successful response shows success, an
 * unsuccessful one shows a fixed string through showMessageError, and a thrown error goes to
 * showMessageErrorTarjetaUpdate.
 */
package com.ia.cinepolisklic.presenters.paymentmethods;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.paymentmethod.PaymentMethodRepository;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.EditPaymentExperationRequest;
import com.ia.cinepolisklic.model.paymentmethod.EditPaymentExperationResponse;
import com.ia.cinepolisklic.view.utils.CodeErros;

public class PaymentEditCardCreditPresenter implements PaymentEditCardCreditContact.PaymentEditCardCreditListener {

    private Context mContext;
    private PaymentEditCardCreditContact.View mView;
    private UserLocalRepository mUserLocalRepository;
    private PaymentMethodRepository mPaymentMethodRepository;

    public PaymentEditCardCreditPresenter(Context context, PaymentEditCardCreditContact.View view, PaymentMethodRepository paymentMethodRepository) {
        this.mContext = context;
        this.mView = view;
        this.mPaymentMethodRepository = paymentMethodRepository;
        // The user repository comes from the context and supplies the user id for each request.
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(context);
    }

    @Override
    public void editCardListener(String month, String year, String paymentMethodId) {
        // An unselected date stops here with no request, and isValidDate has already told the view
        // which field is missing.
        if(isValidDate(month, year) ){
            mView.showProgressIndicator(true);
            mPaymentMethodRepository.editPaymentExperation(getEditPaymentExperationRequest(month, year, paymentMethodId)).
                    subscribe((EditPaymentExperationResponse editPaymentExperationResponse) ->{
                        // Both branches hide the progress indicator themselves, as the error
                        // callback does.
                        if(editPaymentExperationResponse.isSuccess(editPaymentExperationResponse.getResponse())){
                            mView.showProgressIndicator(false);
                            mView.showSuccessEditPayment();
                        }else {
                            mView.showProgressIndicator(false);
                            mView.showMessageError(mContext.getString(R.string.error_login_invalit_user));
                        }
                    },(Throwable throwable)-> {
                        mView.showProgressIndicator(false);
                        if(throwable instanceof CinepolisNetworkException){
                            mView.showMessageErrorTarjetaUpdate(throwable.getMessage());
                        }else{
                            // Network exceptions show their own message. Other throwables get the
                            // generic message formatted with Error107.
                            mView.showMessageErrorTarjetaUpdate(CodeErros.Code.Error107.getFormatStr(mContext.getString(R.string.error_generic)));
                        }
                    });
        }
    }

    /**
     * The month and year are sent exactly as received, with no range or format check beyond the
     * placeholder test, and the user id is sent as a string.
     */
    private EditPaymentExperationRequest getEditPaymentExperationRequest(String month, String year, String paymentId){
        EditPaymentExperationRequest editPaymentExperationRequest = new EditPaymentExperationRequest();
        EditPaymentExperationRequest.Params params = new EditPaymentExperationRequest.Params();
        params.setMonth(month);
        params.setYear(year);
        params.setPaymentId(paymentId);
        params.setUserId(mUserLocalRepository.getUserId());
        editPaymentExperationRequest.setHeader(new Header());
        editPaymentExperationRequest.setParams(params);
        return editPaymentExperationRequest;
    }

    /**
     * A field counts as selected when it differs from its placeholder string resource. For
     * example, month "05" with the year still at its placeholder gives showSelectDateError(true,
     * false) and returns false. The resource string is the receiver of equals, so a null argument
     * counts as selected.
     */
    private boolean isValidDate(String month, String year){
        boolean mMonth, aYear;
        mMonth = false;
        aYear = false;
        if(!mContext.getResources().getString(R.string.registro_mes).equals(month)){
            mMonth = true;
        }
        if(!mContext.getResources().getString(R.string.registro_ano).equals(year)){
            aYear = true;
        }
        if(mMonth && aYear){
            return true;
        }else {
            mView.showSelectDateError(mMonth, aYear);
            return false;
        }

    }
}
