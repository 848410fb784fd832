/*
 * Attaches the six WelcomeRegisterFragment views to its annotated fields by resource id, and
 * detaches them again. The constructor looks each view up in the inflated source and casts it to
 * the field's type. unbind clears the same fields so the fragment stops holding views that are
 * about to be destroyed. Each instance can be unbound once.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class WelcomeRegisterFragment_ViewBinding implements Unbinder {
  private WelcomeRegisterFragment target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type raises an exception that
   * names the field in the quoted description.
   */
  @UiThread
  public WelcomeRegisterFragment_ViewBinding(WelcomeRegisterFragment target, View source) {
    this.target = target;

    target.mTextUserRegister = Utils.findRequiredViewAsType(source, R.id.user_name_register, "field 'mTextUserRegister'", TextView.class);
    target.mBtnVerCatalogo = Utils.findRequiredViewAsType(source, R.id.btn_ver_catalogo, "field 'mBtnVerCatalogo'", Button.class);
    target.mInputClubcinepolis = Utils.findRequiredViewAsType(source, R.id.input_numero_tarjeta_clubcinepolis, "field 'mInputClubcinepolis'", EditText.class);
    target.mTextClubCinepolis = Utils.findRequiredViewAsType(source, R.id.text_numero_tarjeta_clubcinepolis, "field 'mTextClubCinepolis'", TextInputLayout.class);
    target.mBtnAgregarClubCinepolis = Utils.findRequiredViewAsType(source, R.id.btn_agregar_tarjeta_clubcinepolis, "field 'mBtnAgregarClubCinepolis'", Button.class);
    target.mBtnAgregarMetodosPago = Utils.findRequiredViewAsType(source, R.id.btn_agregar_metodo_de_pago, "field 'mBtnAgregarMetodosPago'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeRegisterFragment target = this.target;
    // target is set to null on the first unbind, so a second call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextUserRegister = null;
    target.mBtnVerCatalogo = null;
    target.mInputClubcinepolis = null;
    target.mTextClubCinepolis = null;
    target.mBtnAgregarClubCinepolis = null;
    target.mBtnAgregarMetodosPago = null;
  }
}
