/*
 * Supplies its screen by inflating fragment_cine_cash in its own onCreateView, unattached to the
 * container; getFragmentLayout returns 0, and the view returned here is what the fragment
 * displays.
 */
package com.ia.cinepolisklic.view.fragments.paymentmethod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.base.BaseFragment;

public class CineCashFragment extends BaseFragment {
    @Override
    protected int getFragmentLayout() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cine_cash, container, false);
    }


}
