package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * A chapter is a media position with an optional end. A negative end means the chapter marks a
 * single point.
 */
public class Chapter {

  public final long positionMs;
  @Nullable
  public final Uri imageUrl;
  @Nullable
  public final String title;

  /**
   * The chapter end position in milliseconds, or a negative value if unset.
   */
  private long endPositionMs;
  /**
   * Defaults to false and is the only state here that changes after construction, along with
   * endPositionMs.
   */
  private boolean highlighted;

  /**
   * Creates a chapter with a media position
   */
  public Chapter(long positionMs) {
    this(positionMs, (String) null);
  }

  /**
   * Creates a chapter with a media position and title
   */
  public Chapter(long positionMs, String title) {
    this(positionMs, title, null);
  }

  /**
   * Creates a chapter with a media position, a title and a url to an image.
   */
  public Chapter(long positionMs, String title, Uri imageUrl) {
    // An end of -1 marks the chapter as having no end.
    this(positionMs, -1, title, imageUrl);
  }

  /**
   * Creates a chapter with a media position, a title, a url to an image and an end position.
   */
  public Chapter(long positionMs, long endPositionMs, String title, Uri imageUrl) {
    this.positionMs = positionMs;
    this.endPositionMs = endPositionMs;
    this.title = title;
    this.imageUrl = imageUrl;
  }

  /**
   * Gets the end position of this chapter or -1 if the chapter is only a position.
   *
   * @return the end position or -1
   */
  public long getEndPositionMs() {
    return endPositionMs;
  }

  /**
   * Sets the end position for this chapter.
   *
   * @param endPositionMs the end position in milliseconds
   */
  public void setEndPositionMs(long endPositionMs) {
    this.endPositionMs = endPositionMs;
  }

  /**
   * Returns whether this chapter is highlighted.
   *
   * @return true if highlighted
   */
  public boolean isHighlighted() {
    return highlighted;
  }

  /**
   * Sets whether this chapter is highlighted.
   *
   * @param highlighted highlighted state
   */
  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  /**
   * Chapters without an end are never shown. Both bounds are inclusive, so a chapter from 10000 to
   * 20000 is shown at 20000.
   */
  public boolean isShown(long currentPositionMs) {
    if (endPositionMs < 0) {
      return false;
    }
    return currentPositionMs >= positionMs && currentPositionMs <= endPositionMs;
  }
}
