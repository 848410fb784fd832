/*
 * Binds the fragment's annotated view fields to views in the inflated layout and routes both retry
 * buttons to refresh(), then undoes all of it in unbind. The constructor must run on a view that
 * has every required id, and unbind may be called only once.
 */
package com.ia.cinepolisklic.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class HomeHBOFragment_ViewBinding implements Unbinder {
  private HomeHBOFragment target;

  /**
   * Kept so unbind can detach the click listeners after the fragment fields are cleared.
   */
  private View netRetryView;
  private View servRetryView;

  @UiThread
  public HomeHBOFragment_ViewBinding(final HomeHBOFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has a different type.
    target.mRecyclerViewGeneros = Utils.findRequiredViewAsType(source, R.id.recycler_view_generos, "field 'mRecyclerViewGeneros'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.network_error_layout, "field 'networkErrorLayout'", ConstraintLayout.class);
    target.serverErrorLayout = Utils.findRequiredViewAsType(source, R.id.server_error_layout, "field 'serverErrorLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.networkRetryBtn, "field 'netRetryBtn' and method 'refresh'");
    target.netRetryBtn = Utils.castView(view, R.id.networkRetryBtn, "field 'netRetryBtn'", Button.class);
    netRetryView = view;
    // The debouncing listener drops repeated clicks that arrive before the next frame, so a quick
    // double tap triggers only one refresh.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.serverRetryBtn, "field 'servRetryBtn' and method 'refresh'");
    target.servRetryBtn = Utils.castView(view, R.id.serverRetryBtn, "field 'servRetryBtn'", Button.class);
    servRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    target.netMessage = Utils.findRequiredViewAsType(source, R.id.networkMessageError, "field 'netMessage'", TextView.class);
    target.servMessage = Utils.findRequiredViewAsType(source, R.id.serverMessageError, "field 'servMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeHBOFragment target = this.target;
    // A second unbind throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewGeneros = null;
    target.mLoading = null;
    target.refreshLayout = null;
    target.networkErrorLayout = null;
    target.serverErrorLayout = null;
    target.netRetryBtn = null;
    target.servRetryBtn = null;
    target.netMessage = null;
    target.servMessage = null;

    // Removing the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    netRetryView.setOnClickListener(null);
    netRetryView = null;
    servRetryView.setOnClickListener(null);
    servRetryView = null;
  }
}
