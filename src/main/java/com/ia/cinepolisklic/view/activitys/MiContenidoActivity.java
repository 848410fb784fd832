package com.ia.cinepolisklic.view.activitys;

import android.support.v4.app.Fragment;

import com.ia.cinepolisklic.view.fragments.HistorialRentasFragment;

/**
 * The user's rentals, in the MiKlicActivity whose title the fragment sets.
 */
public class MiContenidoActivity extends MiKlicActivity {

    @Override
    protected Fragment createFragment() {
        return new HistorialRentasFragment();
    }
}
