/*
 * Binds the activity's title TextView and loading LinearLayout from a view tree and nulls them on
 * unbind. The one-argument constructor uses the window's decor view as that tree. A second unbind
 * finds target null and throws IllegalStateException.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class GeneroAllActivity_ViewBinding implements Unbinder {
  private GeneroAllActivity target;

  @UiThread
  public GeneroAllActivity_ViewBinding(GeneroAllActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GeneroAllActivity_ViewBinding(GeneroAllActivity target, View source) {
    this.target = target;

    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
    // The loading view is looked up through a different R class than the title, matching the id on
    // the field's annotation.
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GeneroAllActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabelTitle = null;
    target.mLoading = null;
  }
}
