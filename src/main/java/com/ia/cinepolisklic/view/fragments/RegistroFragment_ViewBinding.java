/*
 * Connects RegistroFragment's view fields to a layout and disconnects them again. The constructor
 * finds each view by id in the given root view, checks its type and stores it in the matching
 * field. unbind later sets all of those fields to null so the fragment stops holding the views.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontEditText;

public class RegistroFragment_ViewBinding implements Unbinder {
  private RegistroFragment target;

  /**
   * findRequiredViewAsType throws an exception that names the field when the id is missing from
   * the layout or the view has a different type.
   */
  @UiThread public RegistroFragment_ViewBinding(RegistroFragment target, View source) {
    this.target = target;

    target.mNombres = Utils.findRequiredViewAsType(source, R.id.nombres, "field 'mNombres'", CustomFontEditText.class);
    target.mApellidos = Utils.findRequiredViewAsType(source, R.id.apellidos, "field 'mApellidos'", CustomFontEditText.class);
    target.mContrasena = Utils.findRequiredViewAsType(source, R.id.contrasena, "field 'mContrasena'", CustomFontEditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", CustomFontEditText.class);
    target.mConfirmarContrasena = Utils.findRequiredViewAsType(source, R.id.confirmar_contrasena, "field 'mConfirmarContrasena'", CustomFontEditText.class);
    target.mBtnCrearCuenta = Utils.findRequiredViewAsType(source, R.id.btn_crear_cuenta, "field 'mBtnCrearCuenta'", CustomFontButton.class);
    target.mTextNombres = Utils.findRequiredViewAsType(source, R.id.text_nombres, "field 'mTextNombres'", TextInputLayout.class);
    target.mTextApellidos = Utils.findRequiredViewAsType(source, R.id.text_apellidos, "field 'mTextApellidos'", TextInputLayout.class);
    target.mTextContrasena = Utils.findRequiredViewAsType(source, R.id.text_contrasena, "field 'mTextContrasena'", TextInputLayout.class);
    target.mTextEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'mTextEmail'", TextInputLayout.class);
    target.mTextConfirmarContrasena = Utils.findRequiredViewAsType(source, R.id.text_confirmar_contrasena, "field 'mTextConfirmarContrasena'", TextInputLayout.class);
    target.mSpDia = Utils.findRequiredViewAsType(source, R.id.sp_dia, "field 'mSpDia'", Spinner.class);
    target.mSpMes = Utils.findRequiredViewAsType(source, R.id.sp_mes, "field 'mSpMes'", Spinner.class);
    target.mSpAno = Utils.findRequiredViewAsType(source, R.id.sp_ano, "field 'mSpAno'", Spinner.class);
    target.mBtnSingInFacebook = Utils.findRequiredViewAsType(source, R.id.btn_sing_facebook, "field 'mBtnSingInFacebook'", LoginButton.class);
    target.mTerminosCondiciones = Utils.findRequiredViewAsType(source, R.id.check_terminos_y_condiciones, "field 'mTerminosCondiciones'", CheckBox.class);
    target.mContentTerminosAvisos = Utils.findRequiredViewAsType(source, R.id.content_terminos_y_avisos, "field 'mContentTerminosAvisos'", FrameLayout.class);
  }

  /**
   * A second call throws, because target is cleared before the fields are nulled.
   */
  @Override @CallSuper public void unbind() {
    RegistroFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNombres = null;
    target.mApellidos = null;
    target.mContrasena = null;
    target.mEmail = null;
    target.mConfirmarContrasena = null;
    target.mBtnCrearCuenta = null;
    target.mTextNombres = null;
    target.mTextApellidos = null;
    target.mTextContrasena = null;
    target.mTextEmail = null;
    target.mTextConfirmarContrasena = null;
    target.mSpDia = null;
    target.mSpMes = null;
    target.mSpAno = null;
    target.mBtnSingInFacebook = null;
    target.mTerminosCondiciones = null;
    target.mContentTerminosAvisos = null;
  }
}
