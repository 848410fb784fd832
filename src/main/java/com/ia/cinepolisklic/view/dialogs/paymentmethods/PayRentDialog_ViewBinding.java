/*
 * Sets PayRentDialog's seven view fields from the inflated dialog view by id and clears them on
 * unbind. ButterKnife.bind(this, v) in onCreateDialog is the call that creates this object.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PayRentDialog_ViewBinding implements Unbinder {
  private PayRentDialog target;

  @UiThread
  public PayRentDialog_ViewBinding(PayRentDialog target, View source) {
    this.target = target;

    // Each lookup throws when source lacks the id or the view has another type, and the quoted
    // field name appears in that error.
    target.mRecyclerViewPaymentMethods = Utils.findRequiredViewAsType(source, R.id.recycler_payment_methods, "field 'mRecyclerViewPaymentMethods'", RecyclerView.class);
    target.mContentPaymentMethods = Utils.findRequiredViewAsType(source, R.id.content_payment_methods, "field 'mContentPaymentMethods'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.containerTcc = Utils.findRequiredViewAsType(source, R.id.container_tcc, "field 'containerTcc'", LinearLayout.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text_1, "field 'text1'", TextView.class);
    target.saldo = Utils.findRequiredViewAsType(source, R.id.saldo, "field 'saldo'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text_pts_mas_otro_pago, "field 'text2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayRentDialog target = this.target;
    // A second unbind throws because the first call sets target to null. The first call then nulls
    // every view field so the dialog keeps no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewPaymentMethods = null;
    target.mContentPaymentMethods = null;
    target.mLoading = null;
    target.containerTcc = null;
    target.text1 = null;
    target.saldo = null;
    target.text2 = null;
  }
}
