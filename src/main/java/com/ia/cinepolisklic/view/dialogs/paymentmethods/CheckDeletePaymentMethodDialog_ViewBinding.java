/*
 * Connects the dialog's text field to the view with id type_method_delete in the inflated layout,
 * and releases it again. The lookup fails if that view is missing or is not a TextView.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class CheckDeletePaymentMethodDialog_ViewBinding implements Unbinder {
    private CheckDeletePaymentMethodDialog target;

    @UiThread
    public CheckDeletePaymentMethodDialog_ViewBinding(CheckDeletePaymentMethodDialog target, View source) {
        this.target = target;

        target.mTypeMethodDelete = Utils.findRequiredViewAsType(source, R.id.type_method_delete, "field 'mTypeMethodDelete'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CheckDeletePaymentMethodDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first means any later unbind call hits the check above and throws.
        this.target = null;

        target.mTypeMethodDelete = null;
    }
}
