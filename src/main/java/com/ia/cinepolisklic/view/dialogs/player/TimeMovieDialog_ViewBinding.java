/*
 * Connects a TimeMovieDialog to its inflated layout. The constructor looks up the name TextView
 * and both buttons, keeps the button views, and sends their clicks to onClickContinuar and
 * onClickReniciar. unbind undoes all of this by clearing the target's field and both click
 * listeners. It can succeed only once per binding.
 */
package com.ia.cinepolisklic.view.dialogs.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ia.cinepolisklic.R;

public class TimeMovieDialog_ViewBinding implements Unbinder {
  private TimeMovieDialog target;

  private View btnContinuarView;
  private View btnReiniciarView;

  @UiThread
  public TimeMovieDialog_ViewBinding(TimeMovieDialog target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no name_movie view, or if that view is not a TextView.
    target.mNameMovie = Utils.findRequiredViewAsType(source, R.id.name_movie, "field 'mNameMovie'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_continuar, "method 'onClickContinuar'");
    btnContinuarView = view;
    // The debouncing listener drops extra taps that arrive before the previous click has been
    // handled, so a double tap reaches the dialog's handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContinuar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reiniciar, "method 'onClickReniciar'");
    btnReiniciarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReniciar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeMovieDialog target = this.target;
    // Nulling target first makes a second unbind throw instead of touching views that are already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameMovie = null;

    // Removing the listeners drops the anonymous classes' reference to target, so the buttons no
    // longer hold on to the dialog.
    btnContinuarView.setOnClickListener(null);
    btnContinuarView = null;
    btnReiniciarView.setOnClickListener(null);
    btnReiniciarView = null;
  }
}
