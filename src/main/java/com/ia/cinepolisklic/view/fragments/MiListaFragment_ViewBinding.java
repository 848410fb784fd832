/*
 * Binds MiListaFragment's annotated fields to views in the inflated layout and connects both
 * accept buttons to acceptAction. The constructor sets every field, and unbind clears them and
 * removes the click listeners it added.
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

public class MiListaFragment_ViewBinding implements Unbinder {
  private MiListaFragment target;

  private View netAcceptBtnView;

  private View servAcceptBtnView;

  /**
   * Each lookup is required, so a layout missing any of these ids fails here with an error that
   * names the field, instead of leaving a null field.
   */
  @UiThread
  public MiListaFragment_ViewBinding(final MiListaFragment target, View source) {
    this.target = target;

    target.mLista = Utils.findRequiredViewAsType(source, R.id.recycler_hitorial_rentas, "field 'mLista'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.network_error_layout, "field 'networkErrorLayout'", ConstraintLayout.class);
    target.serverErrorLayout = Utils.findRequiredViewAsType(source, R.id.server_error_layout, "field 'serverErrorLayout'", ConstraintLayout.class);
    View view;
    view = Utils.findRequiredView(source, com.cinepolis.klic.R.id.networkAcceptBtn, "field 'netAcceptBtn' and method 'acceptAction'");
    target.netAcceptBtn = Utils.castView(view, com.cinepolis.klic.R.id.networkAcceptBtn, "field 'netAcceptBtn'", Button.class);
    netAcceptBtnView = view;
    // The debouncing listener ignores rapid repeated taps, so finish is not triggered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    view = Utils.findRequiredView(source, com.cinepolis.klic.R.id.serverAcceptBtn, "field 'servAcceptBtn' and method 'acceptAction'");
    target.servAcceptBtn = Utils.castView(view, com.cinepolis.klic.R.id.serverAcceptBtn, "field 'servAcceptBtn'", Button.class);
    // Both buttons call the same acceptAction, so either error layout finishes the activity.
    servAcceptBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    target.netMessage = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.networkMessageError, "field 'netMessage'", TextView.class);
    target.servMessage = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.serverMessageError, "field 'servMessage'", TextView.class);
  }

  /**
   * A second call throws, because target is set to null on the first call.
   */
  @Override
  @CallSuper
  public void unbind() {
    MiListaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLista = null;
    target.mLoading = null;
    target.refreshLayout = null;
    target.networkErrorLayout = null;
    target.serverErrorLayout = null;
    target.netAcceptBtn = null;
    target.servAcceptBtn = null;
    target.netMessage = null;
    target.servMessage = null;

    // Listeners are removed so the buttons no longer reference the fragment after unbinding.
    netAcceptBtnView.setOnClickListener(null);
    netAcceptBtnView = null;
    servAcceptBtnView.setOnClickListener(null);
    servAcceptBtnView = null;
  }
}
