/*
 * Stores IntroDownloadDialog's subtitle view and sends exit clicks to its onClick. unbind clears
 * the field and the listener and works only once.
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
public class IntroDownloadDialog_ViewBinding implements Unbinder {
  private IntroDownloadDialog target;

  private View exitView;

  @UiThread
  public IntroDownloadDialog_ViewBinding(final IntroDownloadDialog target, View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.textSubtitle, "field 'text'", TextView.class);
    // The exit view is needed only for its click, so it is looked up without a field and kept in
    // exitView.
    view = Utils.findRequiredView(source, R.id.exit, "method 'onClick'");
    exitView = view;
    // The debouncing listener drops a repeat click that comes before the previous one has been
    // handled.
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
    IntroDownloadDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;

    // The listener is removed because it captures the dialog.
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
