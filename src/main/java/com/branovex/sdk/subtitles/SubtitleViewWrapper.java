package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.branovex.android.player.PlayerController;

/**
 * <p>Wrapper of {@link SubtitlesView} which is bound to the {@link com.branovex.android.player.PlayerController} lifecycle</p>
 */
public class SubtitleViewWrapper extends FrameLayout {

    /**
     * Null until bound, and again after unbinding.
     */
    private PlayerController playerController;
    private SubtitlesView view;

    public SubtitleViewWrapper(Context context) {
        super(context);
        init();
    }

    public SubtitleViewWrapper(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubtitleViewWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SubtitleViewWrapper(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Transparent so the layers below, such as the video, show through.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * <p>Binds this view to the player controller lifecycle.</p>
     * <p>This method registers a subtitle view to the controller so the subtitle plugin can use it to display the
     * subtitles on the same layer level as defined in the layout.</p>
     *
     * @param playerController to bind to.
     */
    public void bindToPlayerController(@NonNull PlayerController playerController) {
        // Each call creates and adds a new SubtitlesView; only the latest one is kept in the
        // field.
        this.playerController = playerController;
        // The view is built with the controller's context, not this layout's.
        view = new SubtitlesView(playerController.getContext());
        addView(view);
        // Registering under this ID lets the subtitle plugin draw into this view at its place in
        // the layout.
        playerController.setComponentView(SubtitlesPlugin.SUBTITLES_VIEW_ID, view);
    }


    /**
     * <p>Immediately unbinds the subtitle view from the {@link PlayerController} bound with {@link #bindToPlayerController(PlayerController)}</p>
     */
    public void unbindFromPlayerController() {
        // Must follow a bind: playerController is used without a null check, so calling this while
        // unbound throws NullPointerException.
        removeView(view);
        playerController.unsetComponentView(SubtitlesPlugin.SUBTITLES_VIEW_ID);
        view = null;
        playerController = null;
    }

    /**
     * Sets the measured video dimensions
     *
     * @param width  The measured video width
     * @param height The measured video height
     */
    public void setMeasuredVideoDimensions(int width, int height) {
        // Does nothing before binding or after unbinding.
        if (view != null) {
            view.setMeasuredVideoDimensions(width, height);
        }
    }

    /**
     * Null while no controller is bound.
     */
    @Nullable
    public SubtitlesView getSubtitlesView() {
        return view;
    }
}
