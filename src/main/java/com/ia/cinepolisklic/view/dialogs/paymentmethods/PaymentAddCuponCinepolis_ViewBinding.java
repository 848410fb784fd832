/*
 * Connects the five view fields of PaymentAddCuponCinepolis to the views of the inflated coupon
 * layout, and later releases them. ButterKnife.bind in onCreateDialog creates this object for the
 * dialog, and the constructor looks up each id inside the given view and assigns it. unbind sets
 * the same five fields back to null.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentAddCuponCinepolis_ViewBinding implements Unbinder {

    private PaymentAddCuponCinepolis target;

    /**
     * findRequiredViewAsType fails when an id is missing or the view has a different type, and the
     * quoted field name identifies the field in that failure.
     */
    @UiThread
    public PaymentAddCuponCinepolis_ViewBinding(PaymentAddCuponCinepolis target, View source) {
        this.target = target;

        target.mTextNoCupon = Utils.findRequiredViewAsType(source, R.id.text_no_cupon, "field 'mTextNoCupon'", TextInputLayout.class);
        target.mCuponValido = Utils.findRequiredViewAsType(source, R.id.cupon_valido, "field 'mCuponValido'", TextView.class);
        target.mNoCupon = Utils.findRequiredViewAsType(source, R.id.no_cupon, "field 'mNoCupon'", EditText.class);
        target.mBtnCancelar = Utils.findRequiredViewAsType(source, R.id.btn_cancelar, "field 'mBtnCancelar'", TextView.class);
        target.mBtnCanjear = Utils.findRequiredViewAsType(source, R.id.btn_canjear, "field 'mBtnCanjear'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PaymentAddCuponCinepolis target = this.target;
        // The bindings can be cleared only once, and a second call throws because target is
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextNoCupon = null;
        target.mCuponValido = null;
        target.mNoCupon = null;
        target.mBtnCancelar = null;
        target.mBtnCanjear = null;
    }
}
