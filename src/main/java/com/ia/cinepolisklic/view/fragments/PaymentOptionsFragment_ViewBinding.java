/*
 * Connects the fragment's view fields to views found by id in the inflated layout, and routes taps
 * on the points payment button to onClickPaymentClubCinepolis through a debounced listener. The
 * constructor fails when a required view is missing or has the wrong type. unbind undoes both and
 * may run only once.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentOptionsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which is what makes a second unbind call fail.
   */
  private PaymentOptionsFragment target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View btnPaymentClubCinepolisView;

  @UiThread
  public PaymentOptionsFragment_ViewBinding(final PaymentOptionsFragment target, View source) {
    this.target = target;

    target.mContentButtonsCompra = Utils.findRequiredViewAsType(source, R.id.content_buttons_compra, "field 'mContentButtonsCompra'", LinearLayout.class);
    target.mContentButtonsRenta = Utils.findRequiredViewAsType(source, R.id.content_buttons_renta, "field 'mContentButtonsRenta'", LinearLayout.class);
    target.mContentPayments = Utils.findRequiredViewAsType(source, R.id.content_payment, "field 'mContentPayments'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.mToggleFormat = Utils.findRequiredViewAsType(source, R.id.toggle_format, "field 'mToggleFormat'", ToggleButton.class);
    View view;
    // One lookup serves both the field and the click handler, and the description names both for
    // the error message.
    view = Utils.findRequiredView(source, R.id.btn_payment_club_cinepolis, "field 'mBtnPayment' and method 'onClickPaymentClubCinepolis'");
    target.mBtnPayment = Utils.castView(view, R.id.btn_payment_club_cinepolis, "field 'mBtnPayment'", Button.class);
    btnPaymentClubCinepolisView = view;
    // The debounced listener drops a tap that arrives while an earlier one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPaymentClubCinepolis();
      }
    });
    target.textResolution = Utils.findRequiredViewAsType(source, R.id.text_resolution, "field 'textResolution'", TextView.class);
    target.optionsQuality = Utils.findRequiredViewAsType(source, R.id.options_quality, "field 'optionsQuality'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentOptionsFragment target = this.target;
    // The first call nulls target, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old layout's views.
    target.mContentButtonsCompra = null;
    target.mContentButtonsRenta = null;
    target.mContentPayments = null;
    target.mLoading = null;
    target.mToggleFormat = null;
    target.mBtnPayment = null;
    target.textResolution = null;
    target.optionsQuality = null;

    btnPaymentClubCinepolisView.setOnClickListener(null);
    btnPaymentClubCinepolisView = null;
  }
}
