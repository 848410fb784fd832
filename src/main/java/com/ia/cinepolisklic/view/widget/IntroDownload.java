/*
 * Shows a full-window overlay that dims the screen except for a circular hole centred on a target
 * view, using a movie or series layout with a button that fades the overlay out. Builder collects
 * the context, target view and type, and buid creates the view, which measures the target's centre
 * once, during construction. show attaches the overlay to the Activity's decor view; fadeOut
 * animates alpha to zero and then remove detaches it. While the overlay is shown it consumes every
 * touch.
 */
package com.ia.cinepolisklic.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.utils.Utils;

public class IntroDownload extends RelativeLayout {

    private static final String ALPHA_PROPERTY = "alpha";
    private static final float INVISIBLE_VALUE = 0f;
    private static final long FADE_OUT_LENGTH_MS = 400;
    private boolean mIsSingleTime;
    private int mCenterX;
    private int mCenterY;
    private int mOverlayColorId;
    private Bitmap mBitmap;
    private Paint mHolePaint;
    private float mFocusRadius;

    private IntroDownload(Builder builder) {
        this(builder, null, 0);
    }

    public IntroDownload(final Builder builder, AttributeSet attrs, int defStyle) {
        super(builder.context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        final boolean isMovie = builder.isMovie;

        if (isMovie){
            inflater.inflate(R.layout.layout_intro_download_menu, this);
        } else {
            inflater.inflate(R.layout.layout_intro_download_serie, this);
        }

        // Reads the overlay colour at index 0 (default fully transparent) and the radius at index
        // 6 (default 0) from the style; recycle must follow the reads.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CCLIntroOverlay, R.attr.CCLIntroOverlayStyle, R.style.CCLIntroOverlay);
        mOverlayColorId = typedArray.getColor(0, Color.argb(0, 0, 0, 0));

        if (mFocusRadius == 0.0f) {
            mFocusRadius = typedArray.getDimension(6, 0.0f);
        }
        typedArray.recycle();

        final View view = builder.view;
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener((v) -> this.fadeOut(FADE_OUT_LENGTH_MS));

        // Find the center of the view

        Rect localVisRect = new Rect();
        // The centre is taken once, in global window coordinates. It lines up with the overlay
        // because show adds it to the decor view, and it is not updated if the target later moves.
        view.getGlobalVisibleRect(localVisRect);
        mCenterX = localVisRect.centerX();
        mCenterY = localVisRect.centerY();
        setFitsSystemWindows(true);

        setupHolePaint();
    }

    /**
     * The context must be an Activity, because its window's decor view hosts the overlay.
     */
    public void show() {
        ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView())
                .addView(this);
    }

    public void fadeOut(long durationMilliSeconds) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, ALPHA_PROPERTY,
                INVISIBLE_VALUE);
        oa.setDuration(durationMilliSeconds).
                addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        IntroDownload.this.remove();
                    }
                });
        oa.start();
    }

    public void remove() {

        if (getContext() != null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView())
                    .removeView(this);
        }
    }

    /**
     * With a fully transparent source, MULTIPLY yields zero alpha and colour, so drawing with this
     * paint clears the circle to transparent.
     */
    private void setupHolePaint() {
        PorterDuffXfermode xfermode = new PorterDuffXfermode(
                PorterDuff.Mode.MULTIPLY);
        mHolePaint = new Paint();
        mHolePaint.setColor(0xFFFFFF);
        mHolePaint.setAlpha(0);
        mHolePaint.setXfermode(xfermode);
        mHolePaint.setAntiAlias(true);
    }

    /**
     * Consuming every touch keeps taps from reaching views under the overlay; only child views
     * such as the button react.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A new bitmap of the view's size is created on every draw, so the view needs non-zero
        // width and height when it draws. The hole radius is the styled radius minus 25 pixels, so
        // 60 gives 35. Children such as the button are drawn over the dimmed bitmap.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mBitmap);
        c.drawColor(mOverlayColorId);
        c.drawCircle(mCenterX, mCenterY, mFocusRadius - 25, mHolePaint);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private Context context;
        private String textContent;
        private View view;
        private boolean isMovie;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Checks the target view with Utils.assertNotNull before building, since the constructor
         * reads the view's position.
         */
        public IntroDownload buid() {
            Utils.assertNotNull(view, "MenuItem or MediaRouteButton");
            return new IntroDownload(this);
        }

        public Builder setTextContent(@StringRes int text) {
            this.textContent = context.getResources().getString(text);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setType(boolean isMovie) {
            this.isMovie = isMovie;
            return this;
        }


    }
}
