/*
 * Puts the payment method ExpandableListView from the inflated layout into the fragment's field
 * and nulls it on unbind, so the fragment keeps no view once unbound. A second unbind call throws.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

/**
 * Binds the list of payment methods.
 */
public class PaymentMethodFragment_ViewBinding implements Unbinder {
  private PaymentMethodFragment target;

  @UiThread
  public PaymentMethodFragment_ViewBinding(PaymentMethodFragment target, View source) {
    this.target = target;

    // Fails at bind time if R.id.expandable_list is absent or is not an ExpandableListView.
    target.mExpListView = Utils.findRequiredViewAsType(source, R.id.expandable_list, "field 'mExpListView'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field so that a repeated call hits the check above.
    this.target = null;

    target.mExpListView = null;
  }
}
