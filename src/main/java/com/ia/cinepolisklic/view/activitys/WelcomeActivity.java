/*
 * Hosts the welcome fragment and logs a screen event for the initial screen when the view is set
 * up. On every resume it checks the local user repository, and once a user is logged in it opens
 * the home screen and finishes itself.
 */
package com.ia.cinepolisklic.view.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.firebase.ConstantsFirebaseAnalytics;
import com.ia.cinepolisklic.firebase.FirebaseAnalyticsKlic;
import com.ia.cinepolisklic.view.base.SingleFragmentActivity;
import com.ia.cinepolisklic.view.fragments.WelcomeFragment;

public class WelcomeActivity extends SingleFragmentActivity {

    private UserLocalRepository mUserLocalRepository;

    @Override
    protected Fragment createFragment() {
        return new WelcomeFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        super.initView();
        mUserLocalRepository = UserInteractor.getUserLocalRepositoryInstance(this);
        //Analytics
        FirebaseAnalyticsKlic.newInstance(this).screenEvent(ConstantsFirebaseAnalytics.Screens.PANTALLA_INICIAL);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back here after logging in also redirects, and
        // finish keeps the welcome screen off the back stack; it needs mUserLocalRepository
        // already assigned in initView.
        if (mUserLocalRepository.isUserLogged()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
