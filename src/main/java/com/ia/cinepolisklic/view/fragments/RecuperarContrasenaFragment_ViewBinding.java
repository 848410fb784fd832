/*
 * Fills the fragment's next button, email EditText and TextInputLayout from the inflated view,
 * then nulls all three on unbind. Each lookup is required, so a layout that lacks any of these ids
 * fails as soon as the binding is built.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

/**
 * Binds the email field and the next button.
 */
public class RecuperarContrasenaFragment_ViewBinding implements Unbinder {
  private RecuperarContrasenaFragment target;

  @UiThread
  public RecuperarContrasenaFragment_ViewBinding(RecuperarContrasenaFragment target, View source) {
    this.target = target;

    target.mBtnSiguiente = Utils.findRequiredViewAsType(source, R.id.btn_siguiente, "field 'mBtnSiguiente'", Button.class);
    // The email has two views: this EditText holding the typed text, and the TextInputLayout
    // below, a view that can show a hint or error for a field.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mTextEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'mTextEmail'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecuperarContrasenaFragment target = this.target;
    // A null target means unbind already ran; throwing makes a double unbind visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSiguiente = null;
    target.mEmail = null;
    target.mTextEmail = null;
  }
}
