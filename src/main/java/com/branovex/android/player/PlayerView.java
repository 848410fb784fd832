package com.branovex.android.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import com.branovex.sdk.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Player view that can be linked to a {@link PlayerController} to render the actual media
 * content (audio and/or video). Additional related components are
 * automatically attached to it via the loaded {@link PlayerViewPlugin PlayerViewPlugins}.
 * <p>
 * You are free to use the PlayerView in any other view and extend this class to adapt
 * it to your needs.
 * <p>
 * Attributes:
 * <ul>
 * <li>surface - the value to select whether to use a {@link SurfaceView} (default) or a {@link TextureView}.</li>
 * </ul>
 */

public class PlayerView extends FrameLayout implements IPlayerView {

    private static final String TAG = "PlayerView";

    /**
     * Maximum allowed aspect ratio de-formation before the video is cropped in order to maintain
     * aspect ratio when playing video in the output surface.
     * This resolves cases where a video is intended to be displayed with a slightly incorrect
     * aspect ratio (e.g. 853x480 instead of 854x480) and ensures it displays as intended.
     * If stretch mode is set, this value is ignored.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * Uses a texture view instead of the SurfaceView for rendering the actual video.
     * {@link TextureView}
     */
    public static final int SURFACE_TEXTURE_VIEW = 1;

    /**
     * Uses a SurfaceView to render the video.
     * {@link SurfaceView}
     */
    public static final int SURFACE_SURFACE_VIEW = 0;

    /**
     * The size is adjusted to the video aspect ratio so that the video fits in the layout's bounds.
     */
    public static final int SCALING_MODE_FIT = 0;

    /**
     * The size is adjusted to the video aspect ratio so that the video fills the layout's bounds.
     * Parts of the video may be cropped at the outer bounds of the layout.
     */
    public static final int SCALING_MODE_CROP = 1;

    /**
     * The video aspect ratio is ignored and the video is stretched over the layout's bounds.
     */
    public static final int SCALING_MODE_STRETCH = 2;

    /**
     * The container that holds the video surface view.
     */
    protected
    @NonNull
    FrameLayout videoContainer;

    /**
     * The player's surface view or null if no surface has been created
     */
    @Nullable
    protected View surfaceView;

    /**
     * The Surface that is rendered to by the {@link PlayerController}.
     */
    @Nullable
    protected Surface surface;

    /**
     * The controller currently bound, or null. getPlayerController creates one lazily.
     */
    @Nullable
    protected PlayerController playerController;

    /**
     * Views returned by the plugin components, in elevation order. They are registered with every
     * controller set on this view.
     */
    private List<View> componentViews;

    private boolean disableAnalytics;
    /**
     * Width/height ratio of the video, or 0 while unknown. At 0 the video container stays
     * invisible and measureSize does no aspect fitting.
     */
    private float videoAspectRatio;
    /**
     * When set, measureSize returns 0x0 while the surface stays attached.
     */
    private boolean surfaceHidden;

    /**
     * Attaches the plugin components in ascending elevation, so higher elevations are attached
     * later.
     */
    private void init() {
        createPlayerViewPluginProxy();
        componentViews = new LinkedList<>();

        List<PlayerViewPlugin.PlayerViewComponent> components = new ArrayList<>(playerViewPluginProxy.getPlugins().values());
        Collections.sort(components, new Comparator<PlayerViewPlugin.PlayerViewComponent>() {
            @Override
            public int compare(PlayerViewPlugin.PlayerViewComponent o1, PlayerViewPlugin.PlayerViewComponent o2) {
                // The difference is returned directly, so elevations must stay well inside int
                // range.
                return o1.getViewElevation() - o2.getViewElevation();
            }
        });

        for (PlayerViewPlugin.PlayerViewComponent component : components) {
            componentViews.addAll(component.attachToPlayerView(this));
        }
    }

    @Nullable
    private PlayerViewPluginProxy playerViewPluginProxy;

    /**
     * Creates the proxy only once; later calls keep the existing plugin set.
     */
    void createPlayerViewPluginProxy() {
        if (playerViewPluginProxy == null) {
            playerViewPluginProxy = PlayerViewPluginProxy.create();
        }
    }

    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Kept so that a controller set later can get the surface right away.
            surface = holder.getSurface();
            if (playerController != null) {
                playerController.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (playerController != null) {
                // The controller is detached before the surface goes away so it stops rendering
                // into it.
                playerController.setSurface(null);
            }
            surface = null;
        }
    };

    /**
     * Texture view listener to keep track of the surface.
     */
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // This Surface wraps the texture and is released in onSurfaceTextureDestroyed.
            surface = new Surface(surfaceTexture);
            if (playerController != null) {
                playerController.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (playerController != null) {
                playerController.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (playerController != null && playerController.getPlayer() != null && playerController.getPlayer().isPlayingAd()) {
            // Keep focus on the player view while an ad is playing
            requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    public PlayerView(Context context) {
        this(context, null, 0);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses the given attribute set to configure the player view and sets whether analytics are enabled.
     *
     * @param context      The context for accessing the system services
     * @param attrs        The attributes to configure the player view
     * @param defStyleAttr Additional attributes to configure the player view
     * @param disable      true if analytics are enabled for this view
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, boolean disable) {
        this(context, attrs, defStyleAttr);
        // The flag is inverted: passing true leaves disableAnalytics false.
        this.disableAnalytics = !disable;
    }

    /**
     * Uses the given attribute set to configure the player view.
     * If no surface value is set, the player will use the default {@link PlayerView#SURFACE_SURFACE_VIEW}
     * option.
     *
     * @param context      The context for accessing the system services
     * @param attrs        The attributes to configure the player view
     * @param defStyleAttr Additional attributes to configure the player view
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(p);
        parseAttributeSet(context, attrs);
        // The container measures itself again to the size from measureSize, so the video keeps its
        // aspect ratio inside this view.
        this.videoContainer = new FrameLayout(context, null, 0) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                int width = getMeasuredWidth();
                int height = getMeasuredHeight();

                Pair<Integer, Integer> wh = measureSize(width, height);
                if (width != wh.first || height != wh.second) {
                    // Measures again with exact sizes only when measureSize changed them.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(wh.first, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(wh.second, MeasureSpec.EXACTLY));
                }

                // Show the video container once the video aspect ratio is known
                if (videoAspectRatio != 0 && videoContainer.getVisibility() == INVISIBLE) {
                    videoContainer.setVisibility(VISIBLE);
                }
            }
        };
        // Stays hidden until onMeasure sees a known aspect ratio, so no wrongly sized video is
        // shown.
        this.videoContainer.setVisibility(INVISIBLE);
        addView(videoContainer, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Plugins are not loaded in the layout editor, so componentViews and the plugin proxy stay
        // null there.
        if (!isInEditMode()) {
            init();
        }
    }

    private int scalingMode = SCALING_MODE_FIT;

    /**
     * The surface type used by the player instance.
     * Either {@link #SURFACE_TEXTURE_VIEW} or {@link #SURFACE_SURFACE_VIEW}
     */
    @SurfaceType
    private int surfaceType = SURFACE_SURFACE_VIEW;

    /**
     * Measures the width and height for the surface that is used by the player.
     * This will take into account whether the surface should stretch over the parent layout
     * bounds, should crop at the edges via a larger surface than the layout or keep the aspect ratio
     * so it is fully visible (with black spots at the left/right or top/bottom, if needed).
     *
     * @param measuredWidth  The initial desired width of the surface (e.g. coming from the layout).
     * @param measuredHeight The initial desired height of the surface (e.g. coming from the layout).
     * @return The pair of desired width and height for this surface.
     */
    public Pair<Integer, Integer> measureSize(int measuredWidth, int measuredHeight) {
        // A hidden surface collapses to 0x0 instead of being removed.
        if (surfaceHidden) {
            return new Pair<>(0, 0);
        }
        float surfaceAspectRatio = videoAspectRatio;
        // With an unknown ratio or stretch mode, the layout size is used unchanged.
        if (surfaceAspectRatio == 0 || scalingMode == SCALING_MODE_STRETCH) {
            return new Pair<>(measuredWidth, measuredHeight);
        }
        int width = measuredWidth;
        int height = measuredHeight;
        float viewAspectRatio = (float) width / height;
        // Example: a 1920x1080 view (1.778) with a 4:3 video (1.333) gives 1.333 / 1.778 - 1 =
        // -0.25.
        float aspectDeformation = surfaceAspectRatio / viewAspectRatio - 1;
        // Within 1% the layout size is kept, so near-equal ratios such as 853x480 against 854x480
        // are not letterboxed.
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            return new Pair<>(measuredWidth, measuredHeight);
        }

        float scale;
        // A video wider than the view keeps the width and shrinks the height; otherwise the height
        // is kept and the width shrinks.
        if (aspectDeformation > 0) {
            height = (int) (width / surfaceAspectRatio);
            // scale is how much the fitted size must grow to fill the other dimension. In the
            // example, width = 1080 * 1.333 = 1440 and scale = 1920 / 1440 - 1 = 0.333.
            scale = measuredHeight / (float) height - 1;
        } else {
            width = (int) (height * surfaceAspectRatio);
            scale = measuredWidth / (float) width - 1;
        }
        // Crop grows the fitted size to cover the layout. In the example, 1440x1080 becomes
        // 1920x1440, and the overflow is cut off.
        if (scalingMode == SCALING_MODE_CROP) {
            // Stretch to fill the parent layout bounds.
            width += width * scale;
            height += height * scale;
        }
        return new Pair<>(width, height);
    }

    private void parseAttributeSet(Context context, AttributeSet attrs) {
        TypedArray values = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
        try {
            //noinspection ResourceType
            this.surfaceType = values.getInt(R.styleable.PlayerView_surface, SURFACE_SURFACE_VIEW);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
            values.recycle();
        }
    }

    private void createTextureView() {
        final TextureView textureView = new TextureView(getContext(), null);
        textureView.setSurfaceTextureListener(textureListener);
        // Index 0 places the video below any other view in the container.
        videoContainer.addView(textureView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView = textureView;
    }

    private void createSurfaceView() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(surfaceHolderCallback);
        videoContainer.addView(surfaceView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (!isInEditMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setSecure exists only from API 17. It keeps the surface content out of
                // screenshots and non-secure displays unless the SDK flag disables it.
                surfaceView.setSecure(!PlayerSDK.SECURE_SURFACE_VIEW_DISABLED);
            }
        }
        this.surfaceView = surfaceView;
        // Stored now, so setPlayerController can hand it on before surfaceCreated has run.
        this.surface = surfaceView.getHolder().getSurface();
    }

    private void setAspectRatio(float videoAspectRatio) {
        // Keep track of aspect ratio because we may need it to compute size.
        if (this.videoAspectRatio != videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
            if (surfaceView != null) {
                surfaceView.requestLayout();
            }
        }
    }

    @Override
    @NonNull
    public PlayerController getPlayerController() {
        if (playerController == null) {
            // Lazily creates and binds a controller, so this never returns null.
            setPlayerController(new PlayerController(getContext()));
        }
        return playerController;
    }

    private final AbstractPlayerListener videoSizeChangeListener = new AbstractPlayerListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            // A zero height maps to a ratio of 1 to avoid dividing by zero. Example: 1440x1080
            // with pixel ratio 1.0 gives 1.333.
            setAspectRatio(height == 0 ? 1 : width * pixelWidthHeightRatio / height);
        }
    };

    @Override
    public void setPlayerController(@Nullable PlayerController playerController) {
        // The old controller is unhooked only when a different one is set. Setting the same one
        // again skips this step.
        if (this.playerController != null && playerController != this.playerController) {
            this.playerController.removePlayerListener(videoSizeChangeListener);
            this.playerController.setPlayerView(null);
            this.playerController.setSurface(null);
            this.playerController.unsetComponentViews();
        }

        this.playerController = playerController;
        if (this.playerController != null) {
            this.playerController.setPlayerView(this);
            this.playerController.addPlayerListener(videoSizeChangeListener);
            this.playerController.setDisableAnalytics(disableAnalytics);
            // Registering views
            for (View componentView : componentViews) {
                this.playerController.setComponentView(componentView.getId(), componentView);
            }
            // An existing surface is handed over here; otherwise the surface callbacks pass it
            // when it appears.
            if (surface != null) {
                playerController.setSurface(surface);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases the player and the ad loader through the delegate.
        if (lifecycleDelegate != null) {
            lifecycleDelegate.destroy();
        }
    }

    @Override
    @Nullable
    public PlayerController tryPlayerController() {
        return playerController;
    }

    private PlayerViewLifecycleDelegate lifecycleDelegate;

    @Override
    @NonNull
    public PlayerViewLifecycleDelegate getLifecycleDelegate() {
        if (lifecycleDelegate == null) {
            lifecycleDelegate = new PlayerViewLifecycleDelegate(this);
        }
        return lifecycleDelegate;
    }

    @Override
    @ScalingMode
    public int getScalingMode() {
        return scalingMode;
    }

    @Override
    public void setScalingMode(@ScalingMode int scalingMode) {
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            if (surfaceView != null) {
                surfaceView.requestLayout();
            }
        }
    }

    /**
     * Sets the surface type.
     *
     * @param surfaceType The surface type. Either {@link #SURFACE_TEXTURE_VIEW} or {@link #SURFACE_SURFACE_VIEW}
     */
    public void setSurfaceType(@SurfaceType int surfaceType) {
        if (surfaceType != SURFACE_SURFACE_VIEW && surfaceType != SURFACE_TEXTURE_VIEW) {
            throw new IllegalArgumentException(surfaceType + " is not a valid surface type!");
        }
        // Takes effect only for a surface created afterwards.
        this.surfaceType = surfaceType;
    }

    protected void createSurface() {
        // At most one surface view exists; call removeSurface first to switch the type.
        if (surfaceView != null) {
            return;
        }
        if (surfaceType == SURFACE_TEXTURE_VIEW) {
            createTextureView();
        } else {
            createSurfaceView();
        }
    }

    @Override
    public void removeSurface() {
        if (surfaceView != null) {
            if (surface != null) {
                if (playerController != null) {
                    playerController.setSurface(null);
                }
                surface.release();
                surface = null;
            }
            // Listeners are removed before the view is dropped, so its later destroy callbacks do
            // not release the surface again.
            if (surfaceView instanceof SurfaceView) {
                ((SurfaceView) surfaceView).getHolder().removeCallback(surfaceHolderCallback);
            } else if (surfaceView instanceof TextureView) {
                ((TextureView) surfaceView).setSurfaceTextureListener(null);
            }
            videoContainer.removeView(surfaceView);
            surfaceView = null;
        }
    }

    public void setSurfaceVisibility(boolean showSurface) {
        // Only a relayout: the surface stays attached and measureSize returns 0x0.
        this.surfaceHidden = !showSurface;
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }


    /**
     * Prepares the surface view for attaching the player controller to it.
     * Call this (optionally) before attaching in order to make sure that the surface view is ready.
     */
    @Override
    public void prepareSurface() {
        createSurface();
    }

    @Override
    @NonNull
    public ViewGroup getRootView() {
        return this;
    }

    @Override
    @NonNull
    public ViewGroup getVideoView() {
        return videoContainer;
    }

    /**
     * Returns the component with the given id
     *
     * @param id The id of the component of type {@code T}
     * @param <T> The type of the component return type
     * @return The found component or null if it wasn't found
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> id) {
        // Null only in edit mode, where init is skipped.
        if (playerViewPluginProxy == null) {
            return null;
        }
        // Matches on the component's id(), not on the map key; the first match wins.
        for (Map.Entry<Class, PlayerViewPlugin.PlayerViewComponent> playerViewComponent : playerViewPluginProxy.getPlugins().entrySet()) {
            Class pluginId = playerViewComponent.getValue().id();
            if (pluginId != null && pluginId.equals(id)) {
                return (T) playerViewComponent.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the component view with the given view id if present
     *
     * @param id The component view id.
     * @return The view or null if no component view has this id
     */
    @Nullable
    public View getComponentView(@IdRes int id) {
        for (View componentView : componentViews) {
            if (componentView.getId() == id) {
                return componentView;
            }
        }
        return null;
    }

    /**
     * Marker for parameters holding SCALING_MODE_* values; kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScalingMode {
    }

    /**
     * Marker for parameters holding SURFACE_* values; kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SurfaceType {
    }
}
