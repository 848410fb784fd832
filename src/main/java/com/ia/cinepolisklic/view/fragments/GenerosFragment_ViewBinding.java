/*
 * Binds GenerosFragment's list and loading panel by id when the fragment's view is created, and
 * nulls both fields on unbind. A second unbind throws, because the target was already cleared.
 * Each lookup throws with a message naming the field if its id is missing from the layout.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class GenerosFragment_ViewBinding implements Unbinder {
  private GenerosFragment target;

  @UiThread
  public GenerosFragment_ViewBinding(GenerosFragment target, View source) {
    this.target = target;

    target.mRecyclerViewmiKlic = Utils.findRequiredViewAsType(source, R.id.recycler_mi_klic, "field 'mRecyclerViewmiKlic'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenerosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewmiKlic = null;
    target.mLoading = null;
  }
}
