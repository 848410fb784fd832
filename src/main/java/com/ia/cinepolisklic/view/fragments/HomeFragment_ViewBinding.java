/*
 * Binds HomeFragment's view fields from a root view and wires both retry buttons to
 * HomeFragment.refresh(). The constructor does all lookups at once, and unbind() reverses them by
 * nulling the fields and detaching the two click listeners. The binding keeps the target and both
 * button views for this, and unbind works only once.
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

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, so null means the bindings were already cleared.
   */
  private HomeFragment target;

  /**
   * view2131296752 and view2131296883 hold the two retry buttons so unbind can detach their
   * listeners.
   */
  private View view2131296752;

  private View view2131296883;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type; the quoted
    // text names the field in that error.
    target.mRecyclerViewGeneros = Utils.findRequiredViewAsType(source, R.id.recycler_view_generos, "field 'mRecyclerViewGeneros'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.network_error_layout, "field 'networkErrorLayout'", ConstraintLayout.class);
    target.serverErrorLayout = Utils.findRequiredViewAsType(source, R.id.server_error_layout, "field 'serverErrorLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.networkRetryBtn, "field 'netRetryBtn' and method 'refresh'");
    target.netRetryBtn = Utils.castView(view, R.id.networkRetryBtn, "field 'netRetryBtn'", Button.class);
    view2131296752 = view;
    // The debouncing listener ignores a second click that arrives before the next frame after the
    // first click was handled, so a double tap starts only one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.serverRetryBtn, "field 'servRetryBtn' and method 'refresh'");
    target.servRetryBtn = Utils.castView(view, R.id.serverRetryBtn, "field 'servRetryBtn'", Button.class);
    view2131296883 = view;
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
    HomeFragment target = this.target;
    // A second unbind fails here instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views that belong to a destroyed
    // layout.
    target.mRecyclerViewGeneros = null;
    target.mLoading = null;
    target.refreshLayout = null;
    target.networkErrorLayout = null;
    target.serverErrorLayout = null;
    target.netRetryBtn = null;
    target.servRetryBtn = null;
    target.netMessage = null;
    target.servMessage = null;

    // Detaching the listeners drops the inner classes' references to the target.
    view2131296752.setOnClickListener(null);
    view2131296752 = null;
    view2131296883.setOnClickListener(null);
    view2131296883 = null;
  }
}
