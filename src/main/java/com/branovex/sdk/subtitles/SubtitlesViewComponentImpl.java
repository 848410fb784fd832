/*
 * Places the subtitles view inside a player view, sizes it, and feeds it the video dimensions.
 * createView builds a SubtitlesView from the player view's context, and attachView adds it to the
 * root view and listens to layout changes on the video view. Each layout pass then forwards the
 * video's width and height to the subtitles view. setSubtitlesMargins does nothing until
 * attachView has stored the player view and a view exists; after that it rewrites the player
 * controller's subtitles style with the new margins.
 */
package com.branovex.sdk.subtitles;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.branovex.android.player.IPlayerView;
import com.branovex.android.player.PlayerView;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.branovex.android.views.SubtitlesViewComponent;

class SubtitlesViewComponentImpl extends SubtitlesViewComponent<SubtitlesView> {
  private static final String TAG = "SubtitlesPlugin";

  @NonNull
  private final SubtitlesPlugin subtitlesPlugin;

  @Nullable
  private IPlayerView playerView;

  SubtitlesViewComponentImpl(@NonNull SubtitlesPlugin subtitlesPlugin) {
    this.subtitlesPlugin = subtitlesPlugin;
  }

  @Override
  public int getViewElevation() {
    return 0;
  }

  @Nullable
  @Override
  public Class id() {
    // The component identifies itself only while the plugin reports it is enabled; otherwise id is
    // null.
    if (subtitlesPlugin.isEnabled()) {
      return SubtitlesViewComponent.class;
    }
    return null;
  }

  @Override
  protected int getViewId() {
    return SubtitlesPlugin.SUBTITLES_VIEW_ID;
  }

  @Nullable
  @Override
  protected SubtitlesView createView(@NonNull PlayerView playerView) {
    return new SubtitlesView(playerView.getContext());
  }

  @Override
  protected void attachView(@NonNull PlayerView playerView, @NonNull SubtitlesView view) {
    // Stored so that setSubtitlesMargins can reach the player controller; it returns early until
    // this is set.
    this.playerView = playerView;
    playerView.getRootView().addView(view);
    // Every attach registers a new listener. It forwards the video view's size on each layout
    // pass.
    playerView.getVideoView().addOnLayoutChangeListener(new VideoLayoutChangeListener());
  }

  @Override
  public void setSubtitlesMargins(int top, int bottom, int left, int right) {
    if (getView() == null || playerView == null) {
      return;
    }
    SubtitlesStyle subtitlesStyle = playerView.getPlayerController().getSubtitlesStyle();
    // Starting from the current style keeps every other setting and changes only the four margins.
    // With no style set, a builder is made from the root view's context instead.
    SubtitlesStyle.Builder builder = subtitlesStyle != null
        ? SubtitlesStyle.Builder.create(subtitlesStyle)
        : SubtitlesStyle.Builder.create(playerView.getRootView().getContext(), true);
    playerView.getPlayerController().setSubtitlesStyle(
        builder.topMargin(top).bottomMargin(bottom).leftMargin(left).rightMargin(right).get());
  }

  private final class VideoLayoutChangeListener implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
        int oldTop, int oldRight, int oldBottom) {
      if (getView() != null) {
        // The width comes from right minus left, so left 0 and right 1920 gives 1920, and the
        // height is found the same way.
        Rect videoRect = new Rect(left, top, right, bottom);
        getView().setMeasuredVideoDimensions(videoRect.width(), videoRect.height());
      }
    }
  }
}
