package com.ia.cinepolisklic.view.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ia.cinepolisklic.R;

/**
 * A screen that shows one fragment, made by createFragment, in R.id.fragment_container of its
 * layout. A fragment already there, restored by the system, is kept.
 */
public abstract class SingleFragmentActivity extends BaseActivity {

    protected abstract Fragment createFragment();

    @Override
    public void initView() {
        super.initView();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }
}
