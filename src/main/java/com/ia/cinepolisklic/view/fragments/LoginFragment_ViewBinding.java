/*
 * Connects a LoginFragment's eight annotated view fields to the views with matching IDs under a
 * root view, and releases them on unbind. The constructor needs every ID present in the hierarchy,
 * including the Facebook LoginButton and the custom-font inputs. unbind may run once and leaves
 * the fragment with null view fields, so the fragment must not touch them afterwards.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing and casts to the declared type, so a layout that
    // drops or changes the type of a view fails here rather than later in the fragment.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", CustomFontEditText.class);
    target.mTextEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'mTextEmail'", TextInputLayout.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPassword'", CustomFontEditText.class);
    target.mTextPassword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mTextPassword'", TextInputLayout.class);
    target.mBtnRegister = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'mBtnRegister'", CustomFontButton.class);
    target.mBtnEnter = Utils.findRequiredViewAsType(source, R.id.btn_intro, "field 'mBtnEnter'", CustomFontButton.class);
    target.mBtnOlvidasteTuContrasena = Utils.findRequiredViewAsType(source, R.id.olvidaste_tu_contraseña, "field 'mBtnOlvidasteTuContrasena'", TextView.class);
    target.mBtnSingInFacebook = Utils.findRequiredViewAsType(source, R.id.btn_sing_facebook, "field 'mBtnSingInFacebook'", LoginButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmail = null;
    target.mTextEmail = null;
    target.mPassword = null;
    target.mTextPassword = null;
    target.mBtnRegister = null;
    target.mBtnEnter = null;
    target.mBtnOlvidasteTuContrasena = null;
    target.mBtnSingInFacebook = null;
  }
}
