/*
 * Connects a PaymentGetCardCreditDialog to ten views found inside a source view, writing each one
 * into a field of the dialog, and detaches them again later. The constructor must run after the
 * layout holding these ids exists. Once unbind has run, this object cannot be reused.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentGetCardCreditDialog_ViewBinding implements Unbinder {
  /**
   * This is the dialog whose fields are filled. Unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  private PaymentGetCardCreditDialog target;

  @UiThread
  public PaymentGetCardCreditDialog_ViewBinding(PaymentGetCardCreditDialog target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in source with the given view type. The quoted string
    // names the field in the failure message, so a broken layout points straight at the field
    // concerned.
    target.mBtnConfirmarPago = Utils.findRequiredViewAsType(source, R.id.btn_confirmar_pago, "field 'mBtnConfirmarPago'", Button.class);
    target.mBtnAddCard = Utils.findRequiredViewAsType(source, R.id.btn_add_card, "field 'mBtnAddCard'", Button.class);
    target.mBtnVolverIntentar = Utils.findRequiredViewAsType(source, R.id.btn_volver_a_intentar, "field 'mBtnVolverIntentar'", Button.class);
    target.mBtnElegirOtroMetodo = Utils.findRequiredViewAsType(source, R.id.btn_elegir_otro_metodo, "field 'mBtnElegirOtroMetodo'", Button.class);
    target.mRecyclerCards = Utils.findRequiredViewAsType(source, R.id.recycler_cards, "field 'mRecyclerCards'", RecyclerView.class);
    target.mContentPayment = Utils.findRequiredViewAsType(source, R.id.content_payment, "field 'mContentPayment'", LinearLayout.class);
    target.mContentError = Utils.findRequiredViewAsType(source, R.id.content_error, "field 'mContentError'", LinearLayout.class);
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mTextError'", TextView.class);
    target.mTypePurchase = Utils.findRequiredViewAsType(source, R.id.type_purchase, "field 'mTypePurchase'", TextView.class);
    target.mNameMovie = Utils.findRequiredViewAsType(source, R.id.name_movie, "field 'mNameMovie'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentGetCardCreditDialog target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so this binding stops holding the
    // dialog.
    this.target = null;

    target.mBtnConfirmarPago = null;
    target.mBtnAddCard = null;
    target.mBtnVolverIntentar = null;
    target.mBtnElegirOtroMetodo = null;
    target.mRecyclerCards = null;
    target.mContentPayment = null;
    target.mContentError = null;
    target.mTextError = null;
    target.mTypePurchase = null;
    target.mNameMovie = null;
  }
}
