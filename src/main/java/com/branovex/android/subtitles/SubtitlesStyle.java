/*
 * Holds subtitle styling as final public fields copied from a Builder, which is the only way to
 * create one because the constructor is private. A builder starts either from the defaults,
 * optionally overlaid with the user's system caption style, or from an existing style. Starting
 * from an existing style lets a caller derive a changed copy with create(style), the setters and
 * get(). Colour setters take a force flag that becomes the matching has-flag. Each get() creates a
 * new style from the builder's current values, so one builder can yield several styles.
 */
package com.branovex.android.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.accessibility.CaptioningManager;

/**
 * Immutable style of the subtitles: font, margins, colours and edge. A colour, size or typeface
 * whose has-flag is set overrides what the subtitle track itself asks for. Build it with
 * {@link Builder}.
 */
public final class SubtitlesStyle {
    public static final float DEFAULT_FONT_SCALE = 1f;
    public static final int DEFAULT_TOP_MARGIN = 0;
    public static final int DEFAULT_BOTTOM_MARGIN = 0;
    public static final int DEFAULT_LEFT_MARGIN = 0;
    public static final int DEFAULT_RIGHT_MARGIN = 0;
    /**
     * Colours are ARGB ints from android.graphics.Color; the window and region defaults are fully
     * transparent, with alpha 0.
     */
    public static final int DEFAULT_FOREGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
    public static final int DEFAULT_WINDOW_COLOR = Color.TRANSPARENT;
    public static final int DEFAULT_REGION_COLOR = Color.TRANSPARENT;
    /**
     * The default comes from the same CaptioningManager edge-type constants that the system style
     * reports, so a system edge type can be stored unchanged.
     */
    public static final int DEFAULT_EDGE_TYPE = CaptioningManager.CaptionStyle.EDGE_TYPE_NONE;
    public static final int DEFAULT_EDGE_COLOR = Color.BLACK;
    public static final int DEFAULT_EDGE_THICKNESS = 0;
    public static final int DEFAULT_EDGE_BLUR_RADIUS = 0;
    /**
     * No default typeface; the has-flag stays false whenever the typeface is null.
     */
    @Nullable
    public static final Typeface DEFAULT_TYPEFACE = null;
    public static final boolean DEFAULT_DRAW_BEYOND_VIDEO_AREA = false;

    /**
     * A multiplier on the text size; the system caption setting replaces it when that style is
     * applied.
     */
    public final float fontScale;
    /**
     * The builder sets fontSize and hasFontSize only when it copies another style; otherwise they
     * are 0 and false.
     */
    public final int fontSize;
    public final boolean hasFontSize;
    public final int topMargin;
    public final int bottomMargin;
    public final int leftMargin;
    public final int rightMargin;
    public final int foregroundColor;
    public final boolean hasForegroundColor;
    public final int backgroundColor;
    public final boolean hasBackgroundColor;
    public final int windowColor;
    public final boolean hasWindowColor;
    public final int regionColor;
    public final boolean hasRegionColor;
    /**
     * Edge type has no has-flag, so it is always taken as given.
     */
    public final int edgeType;
    public final int edgeColor;
    public final boolean hasEdgeColor;
    public final int edgeThickness;
    public final boolean hasEdgeThickness;
    public final int edgeBlurRadius;
    public final boolean hasEdgeBlurRadius;
    @Nullable
    public final Typeface typeface;
    public final boolean hasTypeface;
    /**
     * Starts at 0 in the builder and changes only when copied from another style.
     */
    public final int imageScalingMode;
    public final boolean drawBeyondVideoArea;

    /**
     * Copies each builder value once, so later builder changes never reach this instance.
     */
    private SubtitlesStyle(Builder b) {
        fontScale = b.fontScale;
        fontSize = b.fontSize;
        hasFontSize = b.hasFontSize;
        topMargin = b.topMargin;
        bottomMargin = b.bottomMargin;
        leftMargin = b.leftMargin;
        rightMargin = b.rightMargin;
        foregroundColor = b.foregroundColor;
        hasForegroundColor = b.hasForegroundColor;
        backgroundColor = b.backgroundColor;
        hasBackgroundColor = b.hasBackgroundColor;
        windowColor = b.windowColor;
        hasWindowColor = b.hasWindowColor;
        regionColor = b.regionColor;
        hasRegionColor = b.hasRegionColor;
        edgeType = b.edgeType;
        edgeColor = b.edgeColor;
        hasEdgeColor = b.hasEdgeColor;
        edgeThickness = b.edgeThickness;
        hasEdgeThickness = b.hasEdgeThickness;
        edgeBlurRadius = b.edgeBlurRadius;
        hasEdgeBlurRadius = b.hasEdgeBlurRadius;
        typeface = b.typeface;
        hasTypeface = b.hasTypeface;
        imageScalingMode = b.imageScalingMode;
        drawBeyondVideoArea = b.drawBeyondVideoArea;
    }

    /**
     * Builds a {@link SubtitlesStyle} from the defaults, the system caption settings or another style.
     */
    public static final class Builder {
        /**
         * The builder's fields use the same defaults as the style, and its has-flags start false,
         * so a fresh builder overrides nothing the subtitle track asks for.
         */
        private float fontScale = DEFAULT_FONT_SCALE;
        private int fontSize;
        private boolean hasFontSize;
        private int topMargin = DEFAULT_TOP_MARGIN;
        private int bottomMargin = DEFAULT_BOTTOM_MARGIN;
        private int leftMargin = DEFAULT_LEFT_MARGIN;
        private int rightMargin = DEFAULT_RIGHT_MARGIN;
        private int foregroundColor = DEFAULT_FOREGROUND_COLOR;
        private boolean hasForegroundColor;
        private int backgroundColor = DEFAULT_BACKGROUND_COLOR;
        private boolean hasBackgroundColor;
        private int windowColor = DEFAULT_WINDOW_COLOR;
        private boolean hasWindowColor;
        private int regionColor = DEFAULT_REGION_COLOR;
        private boolean hasRegionColor;
        private int edgeType = DEFAULT_EDGE_TYPE;
        private int edgeColor = DEFAULT_EDGE_COLOR;
        private boolean hasEdgeColor;
        private int edgeThickness = DEFAULT_EDGE_THICKNESS;
        private boolean hasEdgeThickness;
        private int edgeBlurRadius = DEFAULT_EDGE_BLUR_RADIUS;
        private boolean hasEdgeBlurRadius;
        private Typeface typeface = DEFAULT_TYPEFACE;
        private boolean hasTypeface;
        private int imageScalingMode;
        private boolean drawBeyondVideoArea = DEFAULT_DRAW_BEYOND_VIDEO_AREA;

        private Builder() {
        }

        /**
         * @param applySystemStyle whether the caption style and font scale the user chose in the
         *                         system settings are applied (when captions are enabled there)
         */
        @NonNull
        public static Builder create(@NonNull Context context, boolean applySystemStyle) {
            Builder builder = new Builder();
            // The captioning service may be unavailable, which the null check below covers.
            CaptioningManager captioning = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            // The system style applies only when it is requested and the user has captions turned
            // on. For example, with applySystemStyle true but captions off, every value stays at
            // its default and fontScale stays 1.
            if (applySystemStyle && captioning != null && captioning.isEnabled()) {
                builder.fontScale = captioning.getFontScale();
                CaptioningManager.CaptionStyle style = captioning.getUserStyle();
                // Each colour's has-flag follows whether the user chose that colour. If the user
                // sets only a yellow foreground, the foreground is yellow and forced, and the
                // background stays black with hasBackgroundColor false, so the track's background
                // still wins.
                builder.hasForegroundColor = style.hasForegroundColor();
                builder.foregroundColor = style.hasForegroundColor() ? style.foregroundColor : DEFAULT_FOREGROUND_COLOR;
                builder.hasBackgroundColor = style.hasBackgroundColor();
                builder.backgroundColor = style.hasBackgroundColor() ? style.backgroundColor : DEFAULT_BACKGROUND_COLOR;
                builder.hasWindowColor = style.hasWindowColor();
                builder.windowColor = style.hasWindowColor() ? style.windowColor : DEFAULT_WINDOW_COLOR;
                // An unset system edge type falls back to none; margins, region colour, edge
                // thickness and blur are not taken from the system style.
                builder.edgeType = style.hasEdgeType() ? style.edgeType : DEFAULT_EDGE_TYPE;
                builder.hasEdgeColor = style.hasEdgeColor();
                builder.edgeColor = style.hasEdgeColor() ? style.edgeColor : DEFAULT_EDGE_COLOR;
                // When the user style has no typeface this is null and hasTypeface is false, the
                // same as the defaults.
                builder.typeface = style.getTypeface();
                builder.hasTypeface = builder.typeface != null;
            }
            return builder;
        }

        /**
         * Starts from all values of the given style.
         */
        @NonNull
        public static Builder create(@NonNull SubtitlesStyle style) {
            // Every field is copied, has-flags included, so calling get() right away yields a
            // style with identical values.
            Builder b = new Builder();
            b.fontScale = style.fontScale;
            b.fontSize = style.fontSize;
            b.hasFontSize = style.hasFontSize;
            b.topMargin = style.topMargin;
            b.bottomMargin = style.bottomMargin;
            b.leftMargin = style.leftMargin;
            b.rightMargin = style.rightMargin;
            b.foregroundColor = style.foregroundColor;
            b.hasForegroundColor = style.hasForegroundColor;
            b.backgroundColor = style.backgroundColor;
            b.hasBackgroundColor = style.hasBackgroundColor;
            b.windowColor = style.windowColor;
            b.hasWindowColor = style.hasWindowColor;
            b.regionColor = style.regionColor;
            b.hasRegionColor = style.hasRegionColor;
            b.edgeType = style.edgeType;
            b.edgeColor = style.edgeColor;
            b.hasEdgeColor = style.hasEdgeColor;
            b.edgeThickness = style.edgeThickness;
            b.hasEdgeThickness = style.hasEdgeThickness;
            b.edgeBlurRadius = style.edgeBlurRadius;
            b.hasEdgeBlurRadius = style.hasEdgeBlurRadius;
            b.typeface = style.typeface;
            b.hasTypeface = style.hasTypeface;
            b.imageScalingMode = style.imageScalingMode;
            b.drawBeyondVideoArea = style.drawBeyondVideoArea;
            return b;
        }

        @NonNull
        public Builder fontScale(float fontScale) {
            // The scale is stored without a range check, so 0 or a negative value is kept as
            // given.
            this.fontScale = fontScale;
            return this;
        }

        @NonNull
        public Builder topMargin(int topMargin) {
            // Margins are stored without checks; the units are whatever the renderer that reads
            // them expects.
            this.topMargin = topMargin;
            return this;
        }

        @NonNull
        public Builder bottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
            return this;
        }

        @NonNull
        public Builder leftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            return this;
        }

        @NonNull
        public Builder rightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
            return this;
        }

        /**
         * @param color the colour, or null to keep the current one
         * @param force whether it overrides the colours the subtitle track asks for
         */
        @NonNull
        public Builder foregroundColor(@Nullable Integer color, boolean force) {
            // Null changes neither the colour nor its flag. A non-null colour with force false
            // sets the colour but clears any earlier override: after a forced system colour,
            // foregroundColor(Color.RED, false) leaves red unforced.
            if (color != null) {
                foregroundColor = color;
                hasForegroundColor = force;
            }
            return this;
        }

        /**
         * @param color the colour, or null to keep the current one
         * @param force whether it overrides the colours the subtitle track asks for
         */
        @NonNull
        public Builder backgroundColor(@Nullable Integer color, boolean force) {
            // Works like the foreground setter: null is ignored, and a non-null colour always
            // replaces the override flag with force.
            if (color != null) {
                backgroundColor = color;
                hasBackgroundColor = force;
            }
            return this;
        }

        /**
         * Sets the colour of the subtitle regions; it overrides what the subtitle track asks for.
         */
        @NonNull
        public Builder regionColor(int color) {
            // Unlike the other colour setters, there is no non-forcing form: the region colour
            // always overrides the track.
            regionColor = color;
            hasRegionColor = true;
            return this;
        }

        @NonNull
        public SubtitlesStyle get() {
            // The builder stays usable, and later calls produce independent styles.
            return new SubtitlesStyle(this);
        }
    }
}
