/*
 * Binds FacebookMergeDialog's two input layouts and their text fields by id, and clears those four
 * fields on unbind. Each lookup throws if the id is absent or the view has another type, and
 * unbind can run only once.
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

public class FacebookMergeDialog_ViewBinding implements Unbinder {
  private FacebookMergeDialog target;

  @UiThread
  public FacebookMergeDialog_ViewBinding(FacebookMergeDialog target, View source) {
    this.target = target;

    // The quoted field name appears in the exception text when the lookup fails.
    target.mTextCinepolisId = Utils.findRequiredViewAsType(source, R.id.text_cinepolis_id, "field 'mTextCinepolisId'", TextInputLayout.class);
    target.mCinepolisId = Utils.findRequiredViewAsType(source, R.id.cinepolis_id, "field 'mCinepolisId'", EditText.class);
    target.mTextPaswword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'mTextPaswword'", TextInputLayout.class);
    target.mPaswword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPaswword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FacebookMergeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a second unbind hits the check above.
    this.target = null;

    target.mTextCinepolisId = null;
    target.mCinepolisId = null;
    target.mTextPaswword = null;
    target.mPaswword = null;
  }
}
