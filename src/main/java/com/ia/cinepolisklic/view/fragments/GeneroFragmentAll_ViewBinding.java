/*
 * Connects a GeneroFragmentAll to the views of its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields and sends clicks from both error-panel
 * accept buttons to the fragment's acceptAction. unbind later undoes all of this. The binding
 * keeps its own references to the fragment and the two buttons, because unbind nulls the
 * fragment's fields and still needs the buttons to remove their listeners. The constructor runs on
 * the UI thread, and unbind may be called only once.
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

import com.cinepolis.klic.R;

public class GeneroFragmentAll_ViewBinding implements Unbinder {
  private GeneroFragmentAll target;

  /**
   * Kept apart from the fragment's button fields so unbind can still reach these views after those
   * fields are cleared.
   */
  private View netAcceptBtnView;
  private View servAcceptBtnView;

  @UiThread
  public GeneroFragmentAll_ViewBinding(final GeneroFragmentAll target, View source) {
    this.target = target;

    // Each required lookup throws with a message naming the field if the id is missing from the
    // layout or the view has another type, so a layout change fails at bind time instead of later
    // with a null.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.ia.cinepolisklic.R.id.main_refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.network_error_layout, "field 'networkErrorLayout'", ConstraintLayout.class);
    target.serverErrorLayout = Utils.findRequiredViewAsType(source, com.ia.cinepolisklic.R.id.server_error_layout, "field 'serverErrorLayout'", ConstraintLayout.class);
    View view;
    // The view is looked up untyped first because it is used twice: it is cast to Button for the
    // field and it also receives the click listener.
    view = Utils.findRequiredView(source, R.id.networkAcceptBtn, "field 'netAcceptBtn' and method 'acceptAction'");
    target.netAcceptBtn = Utils.castView(view, R.id.networkAcceptBtn, "field 'netAcceptBtn'", Button.class);
    netAcceptBtnView = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap does not
    // run acceptAction twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.serverAcceptBtn, "field 'servAcceptBtn' and method 'acceptAction'");
    target.servAcceptBtn = Utils.castView(view, R.id.serverAcceptBtn, "field 'servAcceptBtn'", Button.class);
    servAcceptBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    target.netMessage = Utils.findRequiredViewAsType(source, R.id.networkMessageError, "field 'netMessage'", TextView.class);
    target.servMessage = Utils.findRequiredViewAsType(source, R.id.serverMessageError, "field 'servMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GeneroFragmentAll target = this.target;
    // A second call throws here, since the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLoading = null;
    target.refreshLayout = null;
    target.networkErrorLayout = null;
    target.serverErrorLayout = null;
    target.netAcceptBtn = null;
    target.servAcceptBtn = null;
    target.netMessage = null;
    target.servMessage = null;

    // Removing the listeners drops the buttons' references to the anonymous listeners, which hold
    // the fragment.
    netAcceptBtnView.setOnClickListener(null);
    netAcceptBtnView = null;
    servAcceptBtnView.setOnClickListener(null);
    servAcceptBtnView = null;
  }
}
