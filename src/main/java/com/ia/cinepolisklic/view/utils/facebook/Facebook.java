/*
 * Connects a LoginButton to the Facebook SDK and reports results to an IFacebookView.
 * onInitFacebook builds the profile tracker and registers the login callback on a single
 * CallbackManager. The screen must pass its onActivityResult to that manager for the callback to
 * fire. The resume, pause and destroy hooks start and stop the tracker.
 */
package com.ia.cinepolisklic.view.utils.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

/**
 * Facebook login for a screen's LoginButton: results go to the view, the profile is tracked while
 * the screen is resumed.
 */
public class Facebook implements IFacebook {

    private final IFacebookView mView;
    /**
     * The only manager the button's callback is registered on; login results reach it only through
     * onActivityResult below.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Null until onInitFacebook runs, so the resume, pause and destroy hooks must come after that
     * call.
     */
    private ProfileTracker mProfileTracker;

    public Facebook(Activity activity, IFacebookView view) {
        mView = view;
    }

    @Override
    public void onInitFacebook(LoginButton btFacebook) {
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // Every profile change is passed straight to the view, unchecked.
                mView.onGetProfileFacebook(currentProfile);
            }
        };
        // The id goes first, so it is known when the token starts the sign-up.
        btFacebook.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mView.onSendIdFacebook(loginResult.getAccessToken().getUserId());
                mView.onSendAccessToken(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                mView.onErrorLoginFacebook(error.getMessage());
            }
        });
    }

    @Override
    public void onResumeFacebook() {
        mProfileTracker.startTracking();
    }

    @Override
    public void onPauseFacebook() {
        mProfileTracker.stopTracking();
    }

    @Override
    public void onDestroyFacebook() {
        mProfileTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
