/*
 * Connects PlayerBranoVexEpisodesActivity to its layout. The constructor finds each required view,
 * copies typed references into the activity's fields, and attaches a debounced click listener that
 * forwards to the matching activity method. The one-argument constructor searches from the
 * window's decor view. Each listener holds the final target, so it would keep calling the activity
 * until it is removed. That is why unbind detaches every listener as well as clearing the fields.
 */
package com.ia.cinepolisklic.view.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branovex.android.player.PlayerView;
import com.branovex.sdk.playerui.PlayerControllerProgressBar;
import com.branovex.sdk.playerui.PlayerControllerView;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.widget.CustomFontButton;

/**
 * Binds the same player views and handlers as PlayerBranoVexActivity_ViewBinding, plus skip-intro
 * and previous/next episode buttons. All six clickable views are kept so unbind can detach them.
 */
public class PlayerBranoVexEpisodesActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind. It is also the flag that makes a second unbind call throw.
   */
  private PlayerBranoVexEpisodesActivity target;

  private View qualityView;
  /**
   * Views whose listeners must be removed in unbind. They stay non-null from construction until
   * then.
   */
  private View skipIntroView;
  private View previewEpisodeView;
  private View nextEpisodeView;
  private View contentControllerView;
  private View playPauseView;

  @UiThread
  public PlayerBranoVexEpisodesActivity_ViewBinding(PlayerBranoVexEpisodesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerBranoVexEpisodesActivity_ViewBinding(final PlayerBranoVexEpisodesActivity target,
      View source) {
    this.target = target;

    View view;
    // If a later lookup throws, the fields assigned before it stay set on the activity, since
    // nothing here resets them.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.player_controls, "field 'controls'", PlayerControllerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", PlayerControllerProgressBar.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.quality, "field 'quality' and method 'onClickQuality'");
    target.quality = Utils.castView(view, R.id.quality, "field 'quality'", ImageView.class);
    qualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQuality(p0);
      }
    });
    // Here one view backs both a field and a handler, so findRequiredView runs once and castView
    // narrows the result. castView throws if the view is not the expected button type.
    view = Utils.findRequiredView(source, R.id.button_player_dismiss_intro, "field 'buttonSkipIntro' and method 'skipIntro'");
    target.buttonSkipIntro = Utils.castView(view, R.id.button_player_dismiss_intro, "field 'buttonSkipIntro'", CustomFontButton.class);
    skipIntroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipIntro(p0);
      }
    });
    // The rewind and fast-forward button ids serve as the previous-episode and next-episode
    // controls, calling onPreviousClick and onNextClick.
    view = Utils.findRequiredView(source, R.id.presto_rewind_button, "field 'previewEpisode' and method 'onPreviousClick'");
    target.previewEpisode = Utils.castView(view, R.id.presto_rewind_button, "field 'previewEpisode'", ImageButton.class);
    previewEpisodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.presto_fastforward_button, "field 'nextEpisode' and method 'onNextClick'");
    target.nextEpisode = Utils.castView(view, R.id.presto_fastforward_button, "field 'nextEpisode'", ImageButton.class);
    nextEpisodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick(p0);
      }
    });
    // Content controller and play/pause are bound only for their click handlers and have no
    // activity field.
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
    PlayerBranoVexEpisodesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared first and listeners detached after. The local target keeps the activity
    // reachable for this even though this.target is already null.
    target.playerView = null;
    target.controls = null;
    target.progressBar = null;
    target.titleLabel = null;
    target.quality = null;
    target.buttonSkipIntro = null;
    target.previewEpisode = null;
    target.nextEpisode = null;

    // Each stored view is non-null here, because the constructor either set all six or threw.
    qualityView.setOnClickListener(null);
    qualityView = null;
    skipIntroView.setOnClickListener(null);
    skipIntroView = null;
    previewEpisodeView.setOnClickListener(null);
    previewEpisodeView = null;
    nextEpisodeView.setOnClickListener(null);
    nextEpisodeView = null;
    contentControllerView.setOnClickListener(null);
    contentControllerView = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
  }
}
