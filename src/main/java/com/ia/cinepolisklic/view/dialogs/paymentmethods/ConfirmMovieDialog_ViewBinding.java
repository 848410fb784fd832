/*
 * Connects the name_movie and type_purchase views of the inflated confirmation layout to
 * ConfirmMovieDialog's two text fields, and releases them again. Each lookup requires that the
 * view exists and is a TextView.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ConfirmMovieDialog_ViewBinding implements Unbinder {
    private ConfirmMovieDialog target;

    @UiThread
    public ConfirmMovieDialog_ViewBinding(ConfirmMovieDialog target, View source) {
        this.target = target;

        target.mTextNameMovie = Utils.findRequiredViewAsType(source, R.id.name_movie, "field 'mTextNameMovie'", TextView.class);
        target.mTextTypePurchase = Utils.findRequiredViewAsType(source, R.id.type_purchase, "field 'mTextTypePurchase'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfirmMovieDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before nulling the fields means a repeated unbind throws
        // IllegalStateException instead of running twice.
        this.target = null;

        target.mTextNameMovie = null;
        target.mTextTypePurchase = null;
    }
}
