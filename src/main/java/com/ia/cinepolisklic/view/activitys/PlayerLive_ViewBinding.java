/*
 * Connects PlayerLive to its layout by finding five required views by id and assigning them to the
 * activity's fields. It also attaches click listeners that call onClickController and
 * onClicktogglePlay. unbind clears those fields and listeners and drops the target; calling it a
 * second time throws IllegalStateException.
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

public class PlayerLive_ViewBinding implements Unbinder {
  private PlayerLive target;

  /**
   * Clickable views are kept so that unbind can detach their listeners.
   */
  private View view2131296487;

  private View view2131296802;

  @UiThread
  public PlayerLive_ViewBinding(PlayerLive target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerLive_ViewBinding(final PlayerLive target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the id is missing or the view has the
    // wrong type.
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'playerView'", PlayerView.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.player_controls, "field 'controls'", PlayerControllerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", PlayerControllerProgressBar.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleLabel'", TextView.class);
    target.quality = Utils.findRequiredViewAsType(source, R.id.quality, "field 'quality'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.content_controller, "method 'onClickController'");
    view2131296487 = view;
    // The debouncing listener ignores rapid repeated clicks before forwarding them to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickController();
      }
    });
    view = Utils.findRequiredView(source, R.id.presto_play_pause_button, "method 'onClicktogglePlay'");
    view2131296802 = view;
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
    PlayerLive target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.controls = null;
    target.progressBar = null;
    target.titleLabel = null;
    target.quality = null;

    view2131296487.setOnClickListener(null);
    view2131296487 = null;
    view2131296802.setOnClickListener(null);
    view2131296802 = null;
  }
}
