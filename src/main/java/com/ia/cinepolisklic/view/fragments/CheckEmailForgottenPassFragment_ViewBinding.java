/*
 * Connects the two view fields of CheckEmailForgottenPassFragment to views in the inflated layout
 * and clears them again on unbind. The constructor looks up each id in the source view, and unbind
 * drops the fragment reference before nulling its fields.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class CheckEmailForgottenPassFragment_ViewBinding implements Unbinder {
  private CheckEmailForgottenPassFragment target;

  @UiThread
  public CheckEmailForgottenPassFragment_ViewBinding(CheckEmailForgottenPassFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mBtnSingIn = Utils.findRequiredViewAsType(source, R.id.btn_sing_in, "field 'mBtnSingIn'", Button.class);
    target.mTextCheckEmail = Utils.findRequiredViewAsType(source, R.id.text_check_email, "field 'mTextCheckEmail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckEmailForgottenPassFragment target = this.target;
    // A second unbind call fails here because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSingIn = null;
    target.mTextCheckEmail = null;
  }
}
