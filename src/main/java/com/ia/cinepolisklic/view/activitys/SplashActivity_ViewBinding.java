/*
 * Looks up SplashActivity's container, logo, skip button and update panel, and wires the skip and
 * rate buttons to its onClickSaltar and onClickCalificanos handlers. unbind clears the fields and
 * detaches both click listeners, and it can run only once.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

/**
 * Binds the splash views and its two buttons; a missing view fails the bind.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  /**
   * Kept so that unbind can detach the skip button's listener.
   */
  private View btnSaltarView;

  /**
   * The rate button has no field in the activity, so this reference is the only way unbind can
   * reach it.
   */
  private View btnCalificanosView;

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // The description names both the field and the method, and it appears in the exception if the
    // view is missing.
    view = Utils.findRequiredView(source, R.id.btn_saltar, "field 'btnSaltar' and method 'onClickSaltar'");
    // Checked cast: a view that is not a Button fails with an exception naming btnSaltar.
    target.btnSaltar = Utils.castView(view, R.id.btn_saltar, "field 'btnSaltar'", Button.class);
    btnSaltarView = view;
    // ButterKnife's debouncing listener drops a further click that arrives before the previous one
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaltar();
      }
    });
    target.contentUpdate = Utils.findRequiredViewAsType(source, R.id.content_update, "field 'contentUpdate'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_calificanos, "method 'onClickCalificanos'");
    btnCalificanosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the skip handler, this handler receives the clicked view.
        target.onClickCalificanos(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.logo = null;
    target.btnSaltar = null;
    target.contentUpdate = null;

    // The listeners capture the activity, so removing them leaves the views with no reference to
    // it after unbind.
    btnSaltarView.setOnClickListener(null);
    btnSaltarView = null;
    btnCalificanosView.setOnClickListener(null);
    btnCalificanosView = null;
  }
}
