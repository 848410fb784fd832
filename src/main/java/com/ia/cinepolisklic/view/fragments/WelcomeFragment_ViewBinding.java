/*
 * Binds the welcome fragment's text view and its three controls from the inflated layout and
 * clears them on unbind. Lookups run in order, and the first missing or mistyped id aborts the
 * constructor, leaving the fields bound so far set. Unbind nulls the target first, so only the
 * first call goes on.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.widget.CustomFontButton;
import com.ia.cinepolisklic.view.widget.CustomFontTextView;

/**
 * Binds the welcome text and its sign-up, sign-in and skip buttons.
 */
public class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  @UiThread
  public WelcomeFragment_ViewBinding(WelcomeFragment target, View source) {
    this.target = target;

    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.mBtnSignUp = Utils.findRequiredViewAsType(source, R.id.btn_sign_up, "field 'mBtnSignUp'", CustomFontButton.class);
    target.mBtnSignIn = Utils.findRequiredViewAsType(source, R.id.btn_sign_in, "field 'mBtnSignIn'", CustomFontButton.class);
    // This control is a CustomFontTextView, not a button, so btn_saltar must be declared with that
    // type in the layout or the type check fails.
    target.mBtnSaltar = Utils.findRequiredViewAsType(source, R.id.btn_saltar, "field 'mBtnSaltar'", CustomFontTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target.mBtnSignUp = null;
    target.mBtnSignIn = null;
    target.mBtnSaltar = null;
  }
}
