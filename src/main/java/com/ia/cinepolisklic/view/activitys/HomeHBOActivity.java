package com.ia.cinepolisklic.view.activitys;

import android.support.v4.app.Fragment;

import com.ia.cinepolisklic.view.fragments.HomeHBOFragment;

/**
 * The home screen with the HBO catalogue.
 */
public class HomeHBOActivity extends HomeActivity {

    @Override
    protected Fragment createFragment() {
        return new HomeHBOFragment();
    }
}
