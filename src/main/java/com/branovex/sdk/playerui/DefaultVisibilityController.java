/*
 * Shows and hides one view, optionally sliding it past its top or bottom edge, and hides it again
 * after an idle delay. Visibility is tracked in isVisible rather than read back from the view, so
 * show and hide act only when that state changes. A handler delivers the delayed hide:
 * construction, show and interactionStopped schedule it, while hide and interactionStarted cancel
 * it. The handler holds the controller weakly and schedules nothing while touch exploration is on.
 */
package com.branovex.sdk.playerui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.lang.ref.WeakReference;

public class DefaultVisibilityController implements VisibilityController {

    /**
     * Extra translation to make sure the hidden controls are moved completely out of view.
     */
    /* package */ static final int ANIMATION_TRANSLATION_OFFSET = 100;

    private final View view;
    private final UiHandler uiHandler;


    /**
     * A value of zero or less disables auto-hide, because postHideControls returns early. A change
     * affects only hides scheduled afterwards.
     */
    private int autoHideDelayMs = 5000;
    private boolean autoHideEnabled = true;
    /**
     * Records the last requested state. It starts from the view's visibility at construction.
     */
    private boolean isVisible;
    private boolean animationEnabled = true;
    /**
     * Created on the first user-initiated hide unless one was set beforehand. hide starts it and
     * show reverses it.
     */
    private ObjectAnimator hideAnimator;
    private int animationDurationMs = 200;
    private int viewPosition = Gravity.BOTTOM;

    public DefaultVisibilityController(View view) {
        this.view = view;

        uiHandler = new UiHandler(view.getContext(), this);
        isVisible = view.getVisibility() == View.VISIBLE;

        // A view that is already visible starts its auto-hide countdown immediately.
        if (autoHideEnabled && isVisible()) {
            uiHandler.postHideControls(autoHideDelayMs);
        }
    }


    /**
     * show and hide drive the given animator with start and reverse, so starting it should move
     * the view out of sight.
     */
    public void setHideAnimator(ObjectAnimator hideAnimator) {
        this.hideAnimator = hideAnimator;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setAnimationDurationMs(int animationDurationMs) {
        this.animationDurationMs = animationDurationMs;
    }


    public int getAutoHideDelayMs() {
        return autoHideDelayMs;
    }

    public void setAutoHideDelayMs(int autoHideDelayMs) {
        this.autoHideDelayMs = autoHideDelayMs;
    }

    public boolean isAutoHideEnabled() {
        return autoHideEnabled;
    }

    public void setAutoHideEnabled(boolean autoHideEnabled) {
        // Neither posts nor cancels a pending hide. The new value takes effect at the next show,
        // construction or interactionStopped.
        this.autoHideEnabled = autoHideEnabled;
    }

    public void setViewPosition(int viewPosition) {
        // Any other gravity, such as Gravity.START, throws.
        if (viewPosition != Gravity.TOP && viewPosition != Gravity.BOTTOM)
            throw new IllegalArgumentException("Currently only Gravity.TOP and Gravity.BOTTOM are supported!");
        this.viewPosition = viewPosition;
    }

    @Nullable
    protected ObjectAnimator createHideAnimator() {
        // With a negative duration no animator is made, and hide falls back to setting the view
        // GONE.
        if (animationDurationMs < 0) {
            return null;
        }

        // Slides downward by height plus the offset for BOTTOM, or upward by the same amount for
        // TOP. A view 120 px high at the bottom moves to 220. The height is read once, when the
        // animator is created, and the animator is then reused.
        ObjectAnimator hideAnimator = ObjectAnimator
                .ofFloat(view, "translationY", viewPosition == Gravity.BOTTOM ? (view.getHeight() + ANIMATION_TRANSLATION_OFFSET) : (-view.getHeight() - ANIMATION_TRANSLATION_OFFSET))
                .setDuration(animationDurationMs);

        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the view visible before a reversed run slides it back in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the view GONE only when it ended displaced in the hide direction. After a
                // reverse the translation is back at 0, so the view stays visible.
                if (viewPosition == Gravity.BOTTOM) {
                    if (view.getTranslationY() > 0) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (view.getTranslationY() < 0) {
                        view.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return hideAnimator;
    }

    @Override
    public void show(boolean userInteraction) {
        if (!isVisible) {
            isVisible = true;
            if (animationEnabled && hideAnimator != null) {
                view.setVisibility(View.VISIBLE);
                // Plays the hide animation backwards, sliding the view back to its resting place.
                hideAnimator.reverse();
            } else {
                if (hideAnimator != null) {
                    // Without animation, any running slide is cancelled and the offset reset, so
                    // the view does not reappear out of place.
                    hideAnimator.cancel();
                    view.setTranslationY(0);
                }
                view.setVisibility(View.VISIBLE);
            }

            if (autoHideEnabled) {
                uiHandler.postHideControls(autoHideDelayMs);
            }
        }
    }

    @Override
    public void hide(boolean userInteraction) {
        if (isVisible) {
            isVisible = false;
            // Only user-initiated hides animate. The auto-hide path passes false and sets the view
            // GONE at once.
            if (userInteraction) {
                if (hideAnimator == null) {
                    hideAnimator = createHideAnimator();
                }

                if (animationEnabled && hideAnimator != null) {
                    hideAnimator.start();
                } else {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
            // Cancels a queued hide so it cannot fire after the view is already hidden.
            uiHandler.clear();
        }
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public void interactionStarted() {
        // user is interacting with the UI, so cancel any pending auto-hide
        uiHandler.clear();
    }


    @Override
    public void interactionStopped() {
        // Restarts the countdown that interactionStarted cancelled.
        if (autoHideEnabled && isVisible()) {
            uiHandler.postHideControls(autoHideDelayMs);
        }
    }

    /**
     * Static, holding the controller weakly, so queued messages do not keep the controller alive.
     * Its no-argument constructor binds it to the looper of the thread that builds the controller.
     */
    private static class UiHandler extends Handler {
        private static final int MSG_HIDE = 0;

        private final WeakReference<DefaultVisibilityController> controllerRef;
        private final AccessibilityManager accessibilityManager;

        UiHandler(Context context, DefaultVisibilityController controller) {
            super();
            this.controllerRef = new WeakReference<DefaultVisibilityController>(controller);

            accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        @Override
        public void handleMessage(Message msg) {
            DefaultVisibilityController controller = controllerRef.get();
            // The controller has been garbage-collected, so the message is dropped.
            if (controller == null) {
                return;
            }

            switch (msg.what) {
                case MSG_HIDE:
                    // Passes false so the automatic hide skips the animation.
                    controller.hide(false);
            }
        }

        void clear() {
            removeMessages(MSG_HIDE);
        }

        void postHideControls(int delay) {
            if (delay <= 0) {
                return;
            }
            // While touch exploration is on, controls never auto-hide and stay until hidden
            // explicitly.
            if (accessibilityManager.isTouchExplorationEnabled()) {
                return;
            }

            // Removing any earlier message keeps at most one hide pending, so each call restarts
            // the delay.
            clear();
            sendMessageDelayed(obtainMessage(MSG_HIDE), delay);
        }
    }
}
