/*
 * Binds ThemesDialog's single RecyclerView field by the momentos id and clears it in unbind;
 * binding throws if the layout lacks that id, and a second unbind throws because target is already
 * null.
 */
package com.ia.cinepolisklic.view.dialogs.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class ThemesDialog_ViewBinding implements Unbinder {
  private ThemesDialog target;

  @UiThread
  public ThemesDialog_ViewBinding(ThemesDialog target, View source) {
    this.target = target;

    target.mMomentos = Utils.findRequiredViewAsType(source, R.id.momentos, "field 'mMomentos'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemesDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMomentos = null;
  }
}
