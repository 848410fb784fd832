/*
 * Connects a PaymentGetCineCashDialog to the eight views it declares with @BindView, writing each
 * into its field from a source view, and nulls them again on unbind. ButterKnife.bind(this, view)
 * in that dialog's onCreateDialog uses this class. As a result, the fields are ready before
 * onActivityCreated wires the buttons.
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

public class PaymentGetCineCashDialog_ViewBinding implements Unbinder {
  private PaymentGetCineCashDialog target;

  @UiThread
  public PaymentGetCineCashDialog_ViewBinding(PaymentGetCineCashDialog target, View source) {
    this.target = target;

    // These ids must exist in the inflated dialog_payment_get_cine_cash layout. A missing id or a
    // wrong view type fails here, and the message names the field.
    target.mCinepolisId = Utils.findRequiredViewAsType(source, R.id.cinepolis_id, "field 'mCinepolisId'", TextView.class);
    target.mContentClubCinepolis = Utils.findRequiredViewAsType(source, R.id.content_club_cinepolis, "field 'mContentClubCinepolis'", LinearLayout.class);
    target.mBtnConfirmarPago = Utils.findRequiredViewAsType(source, R.id.btn_confirmar_pago, "field 'mBtnConfirmarPago'", Button.class);
    target.mBtnDeteleClubCinepolis = Utils.findRequiredViewAsType(source, R.id.btn_delete_club_cinepolis, "field 'mBtnDeteleClubCinepolis'", Button.class);
    target.mContentError = Utils.findRequiredViewAsType(source, R.id.content_error, "field 'mContentError'", LinearLayout.class);
    target.mTextError = Utils.findRequiredViewAsType(source, R.id.text_error, "field 'mTextError'", TextView.class);
    target.mBtnVolverIntentar = Utils.findRequiredViewAsType(source, R.id.btn_volver_a_intentar, "field 'mBtnVolverIntentar'", Button.class);
    target.mBtnElegirOtroMetodo = Utils.findRequiredViewAsType(source, R.id.btn_elegir_otro_metodo, "field 'mBtnElegirOtroMetodo'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentGetCineCashDialog target = this.target;
    // A null target means unbind already ran, so repeating the call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the dialog from holding onto views from a layout it no
    // longer shows.
    target.mCinepolisId = null;
    target.mContentClubCinepolis = null;
    target.mBtnConfirmarPago = null;
    target.mBtnDeteleClubCinepolis = null;
    target.mContentError = null;
    target.mTextError = null;
    target.mBtnVolverIntentar = null;
    target.mBtnElegirOtroMetodo = null;
  }
}
