/*
 * Validates an email locally, then sends a forgotten-password request through the user repository
 * and turns the outcome into view calls. A validation error goes to showEmailError and stops the
 * flow before any network call. A response with a false status becomes an Error111-formatted
 * message through showMessageError, while a thrown error goes to showError. The progress indicator
 * is turned on before the request and off on both the success and the failure path.
 */
package com.ia.cinepolisklic.presenters.forgottenpassword;

import android.content.Context;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.user.UserRepository;
import com.ia.cinepolisklic.exception.CinepolisNetworkException;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.user.ForgottenPasswordRequest;
import com.ia.cinepolisklic.view.utils.CodeErros;
import com.ia.cinepolisklic.view.utils.Utils;

public class ForgottenPasswordPresenter implements ForgottenPasswordContract.ForgottenPasswordListener {

    private Context mContext;
    private ForgottenPasswordContract.View mView;
    private UserRepository mUserRepository;

    public ForgottenPasswordPresenter(Context context, ForgottenPasswordContract.View view, UserRepository repository) {
        this.mContext = context;
        this.mView = view;
        this.mUserRepository = repository;
    }

    @Override
    public void forgotPassword(String usuario) {
        if(isValidEmail(usuario)){
            mView.showProgressIndicator(true);
            ForgottenPasswordRequest request = new ForgottenPasswordRequest();
            ForgottenPasswordRequest.Params params = new ForgottenPasswordRequest.Params();
            params.setUserName(usuario);
            request.setHeader(new Header());
            request.setParams(params);
            mUserRepository.forgottenPaddword(request).subscribe(response -> {
                mView.showProgressIndicator(false);
                if(response.getResponse().isStatus()){
                    mView.showChangePassword();
                }else{
                    String msgError = CodeErros.Code.Error111.getFormatStr(response.getResponse().getMessage());
                    mView.showMessageError(msgError);
                }

            }, throwable -> {
                mView.showProgressIndicator(false);
                // Network exceptions already carry a displayable message. Any other throwable is
                // replaced by the generic error string wrapped in the Error111 format.
                if(throwable instanceof CinepolisNetworkException){ // network error
                    mView.showError(throwable.getMessage());
                }else mView.showError(CodeErros.Code.Error111.getFormatStr(mContext.getString(R.string.error_generic)));

            });
        }
    }

    private boolean isValidEmail(String usuario){
        // isEmpty() is called on the argument, so the caller must pass a non-null string. An empty
        // string reports the empty-email resource and a malformed one reports the invalid-email
        // resource.
        if(usuario.isEmpty()){
            mView.showEmailError(R.string.registro_error_empty_email);
            return false;
        }else if(!Utils.isValidEmail(usuario)){
            mView.showEmailError(R.string.registro_error_email_invalid);
            return false;
        }
        return true;
    }
}
