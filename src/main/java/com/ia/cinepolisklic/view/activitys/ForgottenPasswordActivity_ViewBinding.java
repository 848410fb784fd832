/*
 * Binds the forgotten-password activity's title label from a root view, using the window decor
 * view when no root is given. unbind clears that field once, and a second call throws
 * IllegalStateException.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ForgottenPasswordActivity_ViewBinding implements Unbinder {
  private ForgottenPasswordActivity target;

  @UiThread
  public ForgottenPasswordActivity_ViewBinding(ForgottenPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgottenPasswordActivity_ViewBinding(ForgottenPasswordActivity target, View source) {
    this.target = target;

    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgottenPasswordActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabelTitle = null;
  }
}
