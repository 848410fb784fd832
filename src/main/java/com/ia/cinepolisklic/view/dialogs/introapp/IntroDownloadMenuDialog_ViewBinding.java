/*
 * Stores IntroDownloadMenuDialog's subtitle TextView and forwards clicks on the exit view to the
 * dialog's onClick. unbind drops both the field and the listener, and a second unbind throws.
 */
package com.ia.cinepolisklic.view.dialogs.introapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

/**
 * Binds the subtitle and the exit button, which dismisses the dialog.
 */
public class IntroDownloadMenuDialog_ViewBinding implements Unbinder {
  private IntroDownloadMenuDialog target;

  private View exitView;

  @UiThread
  public IntroDownloadMenuDialog_ViewBinding(final IntroDownloadMenuDialog target, View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.textSubtitle, "field 'text'", TextView.class);
    // The exit view has no field in the dialog; only the click is wired, and the view is kept here
    // for unbind.
    view = Utils.findRequiredView(source, R.id.exit, "method 'onClick'");
    exitView = view;
    // Debounced, so a quick second tap before the first has been handled is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroDownloadMenuDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;

    // The captured dialog is released by removing the listener.
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
