/*
 * Binds the title TextView to GenerosActivity's field from a view tree, by default the window's
 * decor view, and nulls it on unbind. Unbinding twice throws IllegalStateException, because the
 * first call clears target.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class GenerosActivity_ViewBinding implements Unbinder {
  private GenerosActivity target;

  @UiThread
  public GenerosActivity_ViewBinding(GenerosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenerosActivity_ViewBinding(GenerosActivity target, View source) {
    this.target = target;

    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenerosActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabelTitle = null;
  }
}
