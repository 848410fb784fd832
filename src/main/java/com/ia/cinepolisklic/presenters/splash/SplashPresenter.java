/*
 * Decides where the splash screen goes once loading is done, based on whether the locally stored
 * user is logged in. loadingListener asks the local repository. For a logged user it first sends
 * the user's id, name and email to the Pinpoint endpoint, then starts the backplane, and only then
 * tells the view to show home. Otherwise the view shows login and nothing is sent. The context is
 * kept so the application's Pinpoint manager can be reached later.
 */
package com.ia.cinepolisklic.presenters.splash;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.briridor.VirtuosoUtilKt;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;

import java.util.Collections;

public class SplashPresenter implements SplashContract.SplashListener {

    private UserLocalRepository userLocalRepository;
    private SplashContract.View view;
    private Context context;

    public SplashPresenter(Context mContext, SplashContract.View mLocation) {
        this.view = mLocation;
        this.userLocalRepository = UserInteractor.getUserLocalRepositoryInstance(mContext);
        this.context = mContext;
    }


    @Override
    public void loadingListener() {
        if (userLocalRepository.isUserLogged()) {
            registerAttributesPinPoint();
            VirtuosoUtilKt.startBackplane(context);
            view.showHomeActivity();
        } else {
            view.showLoginActivity();
        }
    }

    private void registerAttributesPinPoint() {
        // The current endpoint is fetched, given the stored user id and written back before any
        // custom attributes are added.
        final EndpointProfile mEndpointProfile = ((KlicApplication) context.getApplicationContext()).getPinpointManager().getTargetingClient().currentEndpoint();
        mEndpointProfile.getUser().setUserId(userLocalRepository.getUserId());
        ((KlicApplication) context.getApplicationContext()).getPinpointManager().getTargetingClient().updateEndpointProfile(mEndpointProfile);
        final TargetingClient mTargetingClient = ((KlicApplication) context.getApplicationContext()).getPinpointManager().getTargetingClient();
        // userName joins first and last name with one space, e.g. "A" and "B" give "A B". Each
        // attribute value is a one-element list.
        mTargetingClient.addAttribute("userName", Collections.singletonList(String.format("%s %s", this.userLocalRepository.getUserName(), this.userLocalRepository.getUserLastName())));
        mTargetingClient.addAttribute("userEmail", Collections.singletonList(this.userLocalRepository.getUserEmail()));
        // This update sends the two attributes added above, since the earlier update ran before
        // they existed.
        mTargetingClient.updateEndpointProfile();
    }
}
