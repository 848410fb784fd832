/*
 * Connects a HistorialRentasFragment to its layout. The constructor looks up each required view by
 * id, fills the fragment's fields and sends clicks from both error-panel accept buttons to
 * acceptAction. unbind nulls those fields and removes the click listeners. The binding keeps its
 * own references to the fragment and the two buttons, because the fragment's fields are cleared
 * before the listeners are removed. The constructor runs on the UI thread, and unbind may be
 * called only once.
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

public class HistorialRentasFragment_ViewBinding implements Unbinder {
  private HistorialRentasFragment target;

  /**
   * Kept apart from the fragment's button fields so the listeners can still be removed after those
   * fields are nulled.
   */
  private View netAcceptBtnView;
  private View servAcceptBtnView;

  @UiThread
  public HistorialRentasFragment_ViewBinding(final HistorialRentasFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw with a message naming the
    // field, so layout changes fail at bind time.
    target.mRecyclerViewHiorialRentas = Utils.findRequiredViewAsType(source, R.id.recycler_hitorial_rentas, "field 'mRecyclerViewHiorialRentas'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.main_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, com.cinepolis.klic.R.id.network_error_layout, "field 'networkErrorLayout'", ConstraintLayout.class);
    target.serverErrorLayout = Utils.findRequiredViewAsType(source, R.id.server_error_layout, "field 'serverErrorLayout'", ConstraintLayout.class);
    View view;
    // Looked up once and used twice: it is cast to Button for the field and it is given the click
    // listener.
    view = Utils.findRequiredView(source, com.cinepolis.klic.R.id.networkAcceptBtn, "field 'netAcceptBtn' and method 'acceptAction'");
    target.netAcceptBtn = Utils.castView(view, com.cinepolis.klic.R.id.networkAcceptBtn, "field 'netAcceptBtn'", Button.class);
    netAcceptBtnView = view;
    // Debounced so that quick repeated taps do not call acceptAction more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    view = Utils.findRequiredView(source, com.cinepolis.klic.R.id.serverAcceptBtn, "field 'servAcceptBtn' and method 'acceptAction'");
    target.servAcceptBtn = Utils.castView(view, com.cinepolis.klic.R.id.serverAcceptBtn, "field 'servAcceptBtn'", Button.class);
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

  @Override
  @CallSuper
  public void unbind() {
    HistorialRentasFragment target = this.target;
    // Calling unbind twice throws here, since the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewHiorialRentas = null;
    target.mLoading = null;
    target.refreshLayout = null;
    target.networkErrorLayout = null;
    target.serverErrorLayout = null;
    target.netAcceptBtn = null;
    target.servAcceptBtn = null;
    target.netMessage = null;
    target.servMessage = null;

    // Removing the listeners drops the buttons' references to them, and those listeners hold the
    // fragment.
    netAcceptBtnView.setOnClickListener(null);
    netAcceptBtnView = null;
    servAcceptBtnView.setOnClickListener(null);
    servAcceptBtnView = null;
  }
}
