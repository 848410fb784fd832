/*
 * Looks up three views in a fragment's inflated layout, stores them into the fragment's fields,
 * and nulls those fields again on unbind. The constructor must run after the layout exists,
 * because each lookup is required and throws if the id is missing or the view has another type.
 * Unbind may run only once per binding.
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

/**
 * Binds the genre list and its two loading views.
 */
public class GeneroFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null here marks the binding as cleared.
   */
  private GeneroFragment target;

  @UiThread
  public GeneroFragment_ViewBinding(GeneroFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.mLoadingScroll = Utils.findRequiredViewAsType(source, com.ia.cinepolisklic.R.id.loading_scroll, "field 'mLoadingScroll'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GeneroFragment target = this.target;
    // A second unbind fails here instead of nulling the fields again without notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLoading = null;
    target.mLoadingScroll = null;
  }
}
