/*
 * Supplies fragment_tarjeta_credito to the base class through getFragmentLayout and adds no view
 * code of its own.
 */
package com.ia.cinepolisklic.view.fragments.paymentmethod;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.base.BaseFragment;

public class TarjetaCreditoFragment extends BaseFragment{
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_tarjeta_credito;
    }
}
