/*
 * Forwards each welcome-screen choice to the matching view method. Sign-up, sign-in and skip
 * always navigate. Logged first checks the local user repository and does nothing when no user is
 * logged in.
 */
package com.ia.cinepolisklic.presenters.welcome;

import android.content.Context;

import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;

public class WelcomePresenter implements WelcomeContract.WelcomeListener {

    private Context mContext;
    private WelcomeContract.View mView;
    private UserLocalRepository mUserLocalRepository;

    public WelcomePresenter(Context mContext, WelcomeContract.View mView) {
        this.mContext = mContext;
        this.mView = mView;
        // The repository is looked up once here and is used only by Logged.
        this.mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this.mContext);
    }

    @Override
    public void singUp() {
        this.mView.showSingUp();
    }

    @Override
    public void singIn() {
        this.mView.showSingIn();
    }

    @Override
    public void Logged() {
        // With no logged user there is no else branch, so the view is left unchanged.
        if (this.mUserLocalRepository.isUserLogged())
            this.mView.showLogged();
    }

    @Override
    public void skip() {
        this.mView.showSkip();
    }

}
