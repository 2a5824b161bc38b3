/*
 * An image view that shrinks to 70% scale when touched and springs back to full size with an
 * overshoot when released. Touch events start the two scale animators, and the release animator
 * waits for the press animator to finish. A click that arrives while either animator runs is held
 * in mClickPending and delivered when the release animation ends.
 */
package com.valtazo.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class TouchableImageView extends AppCompatImageView {

    /**
     * Scales both axes to 0.7 over 150 ms and is started on each touch down.
     */
    private ObjectAnimator mPressAnimation;

    private ObjectAnimator mUnPressAnimation;

    /**
     * This is set by performClick during an animation and cleared by the release animator's end
     * listener.
     */
    private boolean mClickPending;

    /**
     * Every constructor must call initAnimations, because onTouchEvent and performClick use both
     * animators without null checks.
     */
    public TouchableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAnimations();
    }

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAnimations();
    }

    public TouchableImageView(Context context) {
        super(context);

        initAnimations();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressAnimation.start();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This defers the release so the shrink always completes; for example, a 50 ms tap
                // still shows the full 150 ms shrink and then the 150 ms spring-back.
                if (mPressAnimation.isRunning()) {
                    // Start the release animation once, after the press animation has finished
                    mPressAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Removing the listener keeps it one-shot, so later presses don't
                            // trigger a release when they finish.
                            animation.removeListener(this);
                            mUnPressAnimation.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                } else {
                    mUnPressAnimation.start();
                }

                break;
        }

        // The base handling still runs, so the normal click path can reach performClick.
        return super.onTouchEvent(event);
    }

    // While animating, the click is delivered by the release animation instead
    @Override
    public boolean performClick() {
        if (!mPressAnimation.isRunning() && !mUnPressAnimation.isRunning()) {
            return super.performClick();
        } else {
            mClickPending = true;
            // Returning true reports the click as handled even though the listener runs later.
            return true;
        }
    }

    private void initAnimations() {
        // The view is made clickable so the base class keeps the gesture and the release events
        // arrive here.
        setClickable(true);

        mPressAnimation = ObjectAnimator.ofPropertyValuesHolder(
                this, PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f));
        mPressAnimation.setDuration(150);
        mPressAnimation.setInterpolator(new LinearInterpolator());

        mUnPressAnimation = ObjectAnimator.ofPropertyValuesHolder(
                this, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        mUnPressAnimation.setDuration(150);
        // A tension of 5 pushes the scale past 1 before it settles back.
        mUnPressAnimation.setInterpolator(new OvershootInterpolator(5f));
        mUnPressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A finished release animation delivers the click that performClick swallowed, if
                // there is one.
                if (mClickPending) {
                    mClickPending = false;
                    // The listener is called directly, without going back through performClick's
                    // animation check.
                    callOnClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
