/*
 * Connects PlayerBranoVexActivity's player views and click handlers, starting from a root view
 * that defaults to the window's decor view. Five views are stored straight into activity fields.
 * Three clickable views get debounced listeners that call onClickQuality, onClickController and
 * onClicktogglePlay. Those three views are kept here so that unbind can remove their listeners
 * while it nulls the fields.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branovex.android.player.PlayerView;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.ia.cinepolisklic.R;

public class PlayerBranoVexActivity_ViewBinding implements Unbinder {
  private PlayerBranoVexActivity target;

  /**
   * Held so unbind can clear their click listeners. The controller and play/pause views have no
   * matching activity field.
   */
  private View qualityView;
  private View contentControllerView;
  private View playPauseView;

  @UiThread
  public PlayerBranoVexActivity_ViewBinding(PlayerBranoVexActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerBranoVexActivity_ViewBinding(final PlayerBranoVexActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type, so
    // construction fails at once on a layout mismatch.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.player_controls, "field 'controls'", PlayerControllerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", PlayerControllerProgressBar.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quality, "field 'quality' and method 'onClickQuality'");
    target.quality = Utils.castView(view, R.id.quality, "field 'quality'", ImageView.class);
    qualityView = view;
    // DebouncingOnClickListener drops any click that arrives before the main thread has handled
    // the previous debounced click, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuality(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.content_controller, "method 'onClickController'");
    contentControllerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickController();
      }
    });
    view = Utils.findRequiredView(source, R.id.presto_play_pause_button, "method 'onClicktogglePlay'");
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicktogglePlay(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerBranoVexActivity target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.controls = null;
    target.progressBar = null;
    target.titleLabel = null;
    target.quality = null;

    qualityView.setOnClickListener(null);
    qualityView = null;
    contentControllerView.setOnClickListener(null);
    contentControllerView = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
  }
}
