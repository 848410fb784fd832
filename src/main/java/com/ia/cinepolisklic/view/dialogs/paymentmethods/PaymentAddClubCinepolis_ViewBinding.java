/*
 * Connects the card-number input and its wrapping TextInputLayout in the Club Cinépolis layout to
 * PaymentAddClubCinepolis, and sets both to null on unbind. A missing or mistyped id raises an
 * exception naming the field.
 */
package com.ia.cinepolisklic.view.dialogs.paymentmethods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class PaymentAddClubCinepolis_ViewBinding implements Unbinder {
  private PaymentAddClubCinepolis target;

  @UiThread
  public PaymentAddClubCinepolis_ViewBinding(PaymentAddClubCinepolis target, View source) {
    this.target = target;

    target.mTextNoTarjetaClubCinepolis = Utils.findRequiredViewAsType(source, R.id.text_no_tarjeta_club_cinepolis, "field 'mTextNoTarjetaClubCinepolis'", TextInputLayout.class);
    target.mNoTarjetaClubCinepolis = Utils.findRequiredViewAsType(source, R.id.no_tarjeta_club_cinepolis, "field 'mNoTarjetaClubCinepolis'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentAddClubCinepolis target = this.target;
    // A repeated unbind throws because target was already cleared; the local copy keeps the dialog
    // reachable so its fields can be set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextNoTarjetaClubCinepolis = null;
    target.mNoTarjetaClubCinepolis = null;
  }
}
