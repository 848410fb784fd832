package com.branovex.sdk.subtitles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.branovex.android.subtitles.SubtitlesStyle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * This class is responsible to handle subtitles visualization.
 *
 */

public class SubtitlesView extends View {
  private static final String TAG = "SubtitlesView";
  private SubtitlesRenderContext subtitlesRenderContext;
  private ImagePool imagePool = null;
  /**
   * Each method reads the helper once into a local, so a concurrent swap from parse() cannot
   * change it partway through a call.
   */
  private AtomicReference<SubtitleParserHelper> jniHelper = new AtomicReference<>();
  private Canvas subtitlesCanvas;
  private Bitmap subtitlesBitmap;

  public SubtitlesView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public SubtitlesView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SubtitlesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  @RequiresApi(api = 21)
  public SubtitlesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(@NonNull final Context context) {
    setBackgroundColor(Color.TRANSPARENT);
    setFocusable(false);
    setFocusableInTouchMode(false);
    // A View flagged will-not-draw skips onDraw, so this flag must be cleared or subtitles never
    // render.
    setWillNotDraw(false);
    subtitlesRenderContext = new SubtitlesRenderContext(context);
    setImagePool(new ImagePool());
  }

  public void setJNIHelper(SubtitleParserHelper jniHelper) {
    // The bitmap is sized before the helper is published because onSizeChanged only resizes while
    // a helper is set.
    updateSubtitlesBitmap(getWidth(), getHeight());
    this.jniHelper.set(jniHelper);
    // Reapplies the current override style so the new helper starts with the same render settings
    // as the previous one.
    onStyleChange(subtitlesRenderContext.overrideStyle);
  }

  /**
   * Sets the image pool.
   *
   * @param imagePool is the image pool.
   */
  public void setImagePool(ImagePool imagePool) {
    this.imagePool = imagePool;
  }

  public void onStyleChange(@Nullable final SubtitlesStyle overrideStyle) {
    // The render context keeps the style even when no helper is set yet, so setJNIHelper can apply
    // it to the next helper.
    subtitlesRenderContext.onStyleChange(overrideStyle);

    SubtitleParserHelper jniHelper = this.jniHelper.get();
    if (jniHelper != null) {
      if (overrideStyle != null) {
        // Auto-flow is enabled only when the font is resized, either by a non-default scale or by
        // an explicit size.
        jniHelper.enableRenderAutoFlowText(overrideStyle.fontScale
            != SubtitlesStyle.DEFAULT_FONT_SCALE || overrideStyle.hasFontSize);
        jniHelper.enableRenderDrawOnCanvasArea(overrideStyle.drawBeyondVideoArea);
        jniHelper.setRenderFontScale(overrideStyle.fontScale);
        jniHelper.setRenderFontSize(overrideStyle.fontSize, overrideStyle.hasFontSize);
        jniHelper.setRenderBottomMargin(overrideStyle.bottomMargin);
        jniHelper.setRenderTopMargin(overrideStyle.topMargin);
        jniHelper.setRenderLeftMargin(overrideStyle.leftMargin);
        jniHelper.setRenderRightMargin(overrideStyle.rightMargin);
        jniHelper.setRenderForegroundColor(overrideStyle.foregroundColor,
            overrideStyle.hasForegroundColor);
        jniHelper.setRenderBackgroundColor(overrideStyle.backgroundColor,
            overrideStyle.hasBackgroundColor);
        jniHelper.setRenderEdgeColor(overrideStyle.edgeColor, overrideStyle.hasEdgeColor);
        jniHelper.setRenderEdgeThickness(overrideStyle.edgeThickness,
            overrideStyle.hasEdgeThickness);
        jniHelper.setRenderEdgeBlurRadius(overrideStyle.edgeBlurRadius,
            overrideStyle.hasEdgeBlurRadius);
        jniHelper.setRenderWindowColor(overrideStyle.windowColor, overrideStyle.hasWindowColor);
        jniHelper.setRenderRegionColor(overrideStyle.regionColor, overrideStyle.hasRegionColor);
        jniHelper.setRenderEdgeType(overrideStyle.edgeType);
        jniHelper.setImageScalingMode(overrideStyle.imageScalingMode);
      } else {
        // No override style: apply the default render settings.
        jniHelper.enableRenderAutoFlowText(false);
        jniHelper.enableRenderDrawOnCanvasArea(SubtitlesStyle.DEFAULT_DRAW_BEYOND_VIDEO_AREA);
        jniHelper.setRenderFontScale(SubtitlesStyle.DEFAULT_FONT_SCALE);
        // A size of 0 with the flag false means no explicit font size.
        jniHelper.setRenderFontSize(0, false);
        jniHelper.setRenderBottomMargin(SubtitlesStyle.DEFAULT_BOTTOM_MARGIN);
        jniHelper.setRenderTopMargin(SubtitlesStyle.DEFAULT_TOP_MARGIN);
        jniHelper.setRenderLeftMargin(SubtitlesStyle.DEFAULT_LEFT_MARGIN);
        jniHelper.setRenderRightMargin(SubtitlesStyle.DEFAULT_RIGHT_MARGIN);
        jniHelper.setRenderForegroundColor(SubtitlesStyle.DEFAULT_FOREGROUND_COLOR, false);
        jniHelper.setRenderBackgroundColor(SubtitlesStyle.DEFAULT_BACKGROUND_COLOR, false);
        jniHelper.setRenderEdgeColor(SubtitlesStyle.DEFAULT_EDGE_COLOR, false);
        jniHelper.setRenderEdgeThickness(SubtitlesStyle.DEFAULT_EDGE_THICKNESS, false);
        jniHelper.setRenderEdgeBlurRadius(SubtitlesStyle.DEFAULT_EDGE_BLUR_RADIUS, false);
        jniHelper.setRenderWindowColor(SubtitlesStyle.DEFAULT_WINDOW_COLOR, false);
        jniHelper.setRenderRegionColor(SubtitlesStyle.DEFAULT_REGION_COLOR, false);
        jniHelper.setRenderEdgeType(SubtitlesStyle.DEFAULT_EDGE_TYPE);
        jniHelper.setImageScalingMode(0);
      }
    }
  }

  public void setDebugRendering(boolean enabled) {
    SubtitleParserHelper jniHelper = this.jniHelper.get();
    if (jniHelper != null) {
      jniHelper.enableDebugRendering(enabled);
      // This uses invalidate rather than postInvalidate, so this method must run on the UI thread.
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    SubtitleParserHelper jniHelper = this.jniHelper.get();
    if (jniHelper != null) {
      canvas.save();

      // translate the canvas according to padding
      canvas.translate(getPaddingLeft(), getPaddingTop());

      // The bitmap is missing if the helper was set while the view had zero size. It is recycled
      // if a later resize to zero width or height dropped it without creating a replacement.
      if (subtitlesBitmap == null || subtitlesBitmap.isRecycled()) {
        updateSubtitlesBitmap(getWidth(), getHeight());
      }
      // Clear the canvas so that it can be reused for this draw session.
      subtitlesCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      // Bind it to current rendering context
      subtitlesRenderContext.setCanvas(subtitlesCanvas);

      // render subtitles
      if (imagePool != null) {
        // Bind it to current image pool rendering context
        imagePool.setCanvas(subtitlesCanvas);
        jniHelper.render(subtitlesRenderContext, imagePool);
      }
      // This is checked again because a zero-sized view leaves no usable bitmap.
      if (subtitlesBitmap != null && !subtitlesBitmap.isRecycled()) {
        canvas.drawBitmap(subtitlesBitmap, 0, 0, null);
      }

      canvas.restore();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    SubtitleParserHelper jniHelper = this.jniHelper.get();
    if (jniHelper != null) {
      // Without a helper the bitmap is not resized here; setJNIHelper sizes it when a helper
      // arrives.
      updateSubtitlesBitmap(w, h);
    }
  }

  public void setMeasuredVideoDimensions(int width, int height) {
    subtitlesRenderContext.setMeasuredVideoDimensions(width, height);
  }

  /**
   * Recreates the internal bitmap if its size differs from the given width and height.
   *
   * @param w the new bitmap width
   * @param h the new bitmap height
   */
  private void updateSubtitlesBitmap(final int w, final int h) {
    // Resize the bitmap to match the surface
    if (subtitlesBitmap == null || subtitlesBitmap.getWidth() != w || subtitlesBitmap.getHeight()
        != h) {
      // The old bitmap is recycled even if the new size is not positive. That leaves a recycled
      // bitmap in place, which onDraw checks for.
      if (subtitlesBitmap != null) {
        subtitlesBitmap.recycle();
      }
      if (w > 0 && h > 0) {
        // ARGB_8888 keeps per-pixel alpha so the video shows through empty areas. A 1920x1080 view
        // takes 1920*1080*4 = 8,294,400 bytes.
        subtitlesBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        subtitlesCanvas = new Canvas(subtitlesBitmap);
      }
    }
  }

  /**
   * Parses and displays subtitles with the given data string, content type and base URL.
   *
   * @param mimeType The mime type of the subtitle format.
   * @param subtitlesContent The subtitles as a String.
   * @param baseUrl An optional URL that can be used to resolve relative subtitle file references by location.
   * @param positionOffsetUs An initial position offset that must be added to all subtitle positions
   */
  public void parse(String mimeType, String subtitlesContent, final String baseUrl, final long positionOffsetUs) throws Exception {
      // Parsing finishes on a fresh helper before it replaces the current one, so the old helper
      // keeps rendering until the swap. Type codes: TTML 2, WebVTT 0, any other mime type 1.
      SubtitleParserHelper parserHelper = new SubtitleParserHelper(Looper.getMainLooper(),
          null);
      if ("application/ttml+xml".equals(mimeType)) {
        parserHelper.setType(2);
        parserHelper.parseString(subtitlesContent, baseUrl, positionOffsetUs);
      } else if ("text/vtt".equals(mimeType)) {
        parserHelper.setType(0);
        parserHelper.parseString(subtitlesContent, baseUrl, positionOffsetUs);
      } else {
        parserHelper.setType(1);
        parserHelper.parseString(subtitlesContent, baseUrl, positionOffsetUs);
      }

      // Set the new helper
      setJNIHelper(parserHelper);
  }

  /**
   * Parses and displays binary subtitles with the given data and content type.
   *
   * @param mimeType The mime type of the subtitle format.
   * @param subtitlesContent The subtitles as a byte array.
   * @param baseUrl Not used for binary subtitles.
   * @param positionOffsetUs An initial position offset that must be added to all subtitle positions
   */
  public void parse(String mimeType, byte[] subtitlesContent, final String baseUrl, final long positionOffsetUs) throws Exception {
    SubtitleParserHelper parserHelper = new SubtitleParserHelper(Looper.getMainLooper(),
        null);
    // Only CEA-608 sets a type and parses. For any other mime type, a helper with no type set and
    // nothing parsed is still installed.
    if ("application/cea-608".equals(mimeType)) {
      parserHelper.setType(3);
      parserHelper.parseByteArray(subtitlesContent, positionOffsetUs);
    }

    setJNIHelper(parserHelper);
  }

  /**
   * Updates the render model to the given player position and redraws the view if needed.
   *
   */
  public void update(long playerPositionUs) {
    SubtitleParserHelper jniHelper = this.jniHelper.get();
    if (jniHelper != null) {
      // Redraws only when the model reports a change. postInvalidate may be called from any
      // thread, so update() need not run on the UI thread.
      boolean isViewRefreshRequired = jniHelper.updateRenderModel(playerPositionUs);
      if (isViewRefreshRequired) {
        postInvalidate();
      }
    }
  }
}
