/*
 * Connects the views of a PayPal payment dialog layout to the fields of a PaymentGetPayPalDialog,
 * and later releases them. The constructor looks up each view by id in the given root view and
 * assigns it to the matching field. unbind clears those fields, so the dialog stops holding the
 * view tree.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentGetPayPalDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields receive the views. unbind sets it to null, and that null is how a
   * second unbind call is detected.
   */
  private PaymentGetPayPalDialog target;

  @UiThread
  public PaymentGetPayPalDialog_ViewBinding(PaymentGetPayPalDialog target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent from the source view or the view is not of the
    // given class. The quoted field name appears only in that error message.
    target.mCuentaPaypal = Utils.findRequiredViewAsType(source, R.id.cuenta_paypal, "field 'mCuentaPaypal'", TextView.class);
    target.mContentClubCinepolis = Utils.findRequiredViewAsType(source, R.id.content_club_cinepolis, "field 'mContentClubCinepolis'", LinearLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.mBtnConfirmarPago = Utils.findRequiredViewAsType(source, R.id.btn_confirmar_pago, "field 'mBtnConfirmarPago'", Button.class);
    target.mBtnDeteleClubCinepolis = Utils.findRequiredViewAsType(source, R.id.btn_delete_paypal, "field 'mBtnDeteleClubCinepolis'", Button.class);
    target.mContentError = Utils.findRequiredViewAsType(source, R.id.content_error, "field 'mContentError'", LinearLayout.class);
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mTextError'", TextView.class);
    target.mBtnVolverIntentar = Utils.findRequiredViewAsType(source, R.id.btn_volver_a_intentar, "field 'mBtnVolverIntentar'", Button.class);
    target.mBtnElegirOtroMetodo = Utils.findRequiredViewAsType(source, R.id.btn_elegir_otro_metodo, "field 'mBtnElegirOtroMetodo'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentGetPayPalDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so a repeated unbind throws instead of resetting the
    // fields again.
    this.target = null;

    target.mCuentaPaypal = null;
    target.mContentClubCinepolis = null;
    target.mLoading = null;
    target.mBtnConfirmarPago = null;
    target.mBtnDeteleClubCinepolis = null;
    target.mContentError = null;
    target.mTextError = null;
    target.mBtnVolverIntentar = null;
    target.mBtnElegirOtroMetodo = null;
  }
}
