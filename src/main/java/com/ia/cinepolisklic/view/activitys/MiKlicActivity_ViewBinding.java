/*
 * Finds the label_title TextView in the activity's view tree and stores it in mLabelTitle,
 * throwing if that view is missing or is not a TextView. unbind clears the field again.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class MiKlicActivity_ViewBinding implements Unbinder {
  private MiKlicActivity target;

  @UiThread
  public MiKlicActivity_ViewBinding(MiKlicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MiKlicActivity_ViewBinding(MiKlicActivity target, View source) {
    this.target = target;

    target.mLabelTitle = Utils.findRequiredViewAsType(source, R.id.label_title, "field 'mLabelTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiKlicActivity target = this.target;
    // A second unbind throws, since target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabelTitle = null;
  }
}
