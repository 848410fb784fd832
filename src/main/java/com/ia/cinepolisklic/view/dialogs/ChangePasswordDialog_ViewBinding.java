/*
 * Binds the six password views of ChangePasswordDialog by id and clears them again on unbind. The
 * constructor fills each annotated field from the source view, checking that the view exists and
 * has the declared type. unbind nulls the same fields so the dialog no longer holds them. A
 * binding can be unbound only once, because the first call drops the target.
 */
package com.ia.cinepolisklic.view.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ChangePasswordDialog_ViewBinding implements Unbinder {
  private ChangePasswordDialog target;

  @UiThread
  public ChangePasswordDialog_ViewBinding(ChangePasswordDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is of another
    // class; the quoted field name is used in that error message.
    target.mTextContrasenaActual = Utils.findRequiredViewAsType(source, R.id.text_contrasena_actual, "field 'mTextContrasenaActual'", TextInputLayout.class);
    target.mContrasenaActual = Utils.findRequiredViewAsType(source, R.id.contrasena_actual, "field 'mContrasenaActual'", EditText.class);
    target.mTextContrasenaNueva = Utils.findRequiredViewAsType(source, R.id.text_contrasena_nueva, "field 'mTextContrasenaNueva'", TextInputLayout.class);
    target.mContrasenaNueva = Utils.findRequiredViewAsType(source, R.id.contrasena_nueva, "field 'mContrasenaNueva'", EditText.class);
    target.mTextContrasenaNuevaConfirmar = Utils.findRequiredViewAsType(source, R.id.text_contrasena_nueva_confirmar, "field 'mTextContrasenaNuevaConfirmar'", TextInputLayout.class);
    target.mContrasenaNuevaConfirmar = Utils.findRequiredViewAsType(source, R.id.contrasena_nueva_confirmar, "field 'mContrasenaNuevaConfirmar'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordDialog target = this.target;
    // A second unbind throws here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextContrasenaActual = null;
    target.mContrasenaActual = null;
    target.mTextContrasenaNueva = null;
    target.mContrasenaNueva = null;
    target.mTextContrasenaNuevaConfirmar = null;
    target.mContrasenaNuevaConfirmar = null;
  }
}
