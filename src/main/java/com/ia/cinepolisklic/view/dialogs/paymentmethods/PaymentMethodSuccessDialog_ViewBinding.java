/*
 * Connects the views of the payment-confirmation layout to the fields of a
 * PaymentMethodSuccessDialog when ButterKnife.bind runs in onCreateDialog. unbind clears those
 * fields again.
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

public class PaymentMethodSuccessDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which uses that null to reject a second call with an IllegalStateException.
   */
  private PaymentMethodSuccessDialog target;

  @UiThread
  public PaymentMethodSuccessDialog_ViewBinding(PaymentMethodSuccessDialog target, View source) {
    this.target = target;

    // Any id missing from the inflated layout, or bound to a view of another class, makes its
    // lookup throw. The layout must therefore contain all eight views.
    target.mContentPayment = Utils.findRequiredViewAsType(source, R.id.content_payment, "field 'mContentPayment'", LinearLayout.class);
    target.mContentError = Utils.findRequiredViewAsType(source, R.id.content_error, "field 'mContentError'", LinearLayout.class);
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mTextError'", TextView.class);
    target.mBtnConfirmarPago = Utils.findRequiredViewAsType(source, R.id.btn_confirmar_pago, "field 'mBtnConfirmarPago'", Button.class);
    target.mBtnVolverIntentar = Utils.findRequiredViewAsType(source, R.id.btn_volver_a_intentar, "field 'mBtnVolverIntentar'", Button.class);
    target.mBtnElegirOtroMetodo = Utils.findRequiredViewAsType(source, R.id.btn_elegir_otro_metodo, "field 'mBtnElegirOtroMetodo'", Button.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodSuccessDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the dialog object outlive its view tree without keeping that
    // tree in memory.
    target.mContentPayment = null;
    target.mContentError = null;
    target.mTextError = null;
    target.mBtnConfirmarPago = null;
    target.mBtnVolverIntentar = null;
    target.mBtnElegirOtroMetodo = null;
    target.mTitle = null;
    target.mMessage = null;
  }
}
