/*
 * Tappable tile pairing a drawee image with a text label, an optional count badge and an optional
 * remove button, with a shrink-then-bounce scale animation on the image. Each constructor inflates
 * a layout first, then builds the animations and looks up the badge and remove button, since those
 * steps read views from it. Clicks wait for the bounce to finish, and whether the remove button
 * reference is null decides how touches are handled.
 */
package com.valtazo.home.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.R;

public class RoundedImageWithText extends RelativeLayout {

    protected SimpleDraweeView mImage;
    private CustomTextView mLabel;
    private CustomTextView mBadge;
    private ObjectAnimator mPressAnimation;
    private ObjectAnimator mUnPressAnimation;
    private ImageView mRemoveBtn;
    private String url;

    public RoundedImageWithText(Context context) {
        super(context);
        inflateElements(context, R.layout.rounded_image_with_text_image);
        initAnimations();
        setBadge(0);
        setDeleteMode(false);
    }

    public RoundedImageWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateElements(context, R.layout.rounded_image_with_text_image);
        initAnimations();
        setBadge(0);
        setDeleteMode(false);
    }

    /**
     * Reads indices 5, 4, 6 and 3 of the RoundedImageWithText styleable for layout, label, image
     * drawable and image background, defaulting to the standard layout, no drawable (0) and gray;
     * the layout must be read before inflating.
     */
    public RoundedImageWithText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray customFont = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageWithText);
        int xmlLayout = customFont.getResourceId(5, R.layout.rounded_image_with_text_image);

        // inflateElements before setting elements
        inflateElements(context, xmlLayout);

        // set our label
        String labelString = customFont.getString(4);
        mLabel.setText(labelString);

        // set the image from a drawable resource
        int imgDrawable = customFont.getResourceId(6, 0);
        mImage.setImageResource(imgDrawable);

        // set our backgroundColor
        int backColor = customFont.getColor(3, Color.GRAY);
        mImage.setBackgroundColor(backColor);

        customFont.recycle();

        // initialize animations after everything is inflated
        initAnimations();

        setBadge(0);
        setDeleteMode(false);
    }

    public void setRoundImageBgColor(int color) {
        mImage.setBackgroundColor(color);
    }

    @Override
    public boolean performClick() {
        // While either animation runs, the click is deferred to the end of the release animation,
        // and callOnClick then invokes the listener directly instead of coming back here. Plain
        // tap: ACTION_UP starts the 150 ms press, the click View.onTouchEvent then triggers
        // arrives while it runs, and fires after press plus 150 ms release, about 300 ms after
        // lifting.
        if (mPressAnimation.isRunning() || mUnPressAnimation.isRunning()) {
            mUnPressAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callOnClick();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            return true;
        }
        else {
            return super.performClick();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null remove button means delete mode is off, so the base View handles the gesture and
        // clicks go through performClick; the press animation starts only on release, not while
        // held.
        if (mRemoveBtn == null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mPressAnimation.start();
            }
            return super.onTouchEvent(event);
        }
        else {
            switch (event.getAction()) {
                // In delete mode DOWN is consumed so the matching UP arrives here; UP mirrors the
                // pressed state onto the remove button and fires the click at once, without
                // waiting for the bounce. Other actions return false.
                case MotionEvent.ACTION_DOWN:
                    if (mRemoveBtn != null) {
                        mRemoveBtn.setPressed(true);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mRemoveBtn != null) {
                        mRemoveBtn.setPressed(false);
                    }
                    mPressAnimation.start();
                    callOnClick();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * A subclass may pass another layout, but it must still hold the icon and label ids, plus the
     * badge and close-button ids that the constructors look up.
     */
    protected void inflateElements(Context context, int xmlLayout) {
        // inflate our specified layout for this view. this can
        // be overriden with subclasses to display any layout the user might want
        LayoutInflater.from(context).inflate(xmlLayout, this, true);

        mImage = (SimpleDraweeView) findViewById(R.id.mc_nativeAd_iconIV);
        mLabel = (CustomTextView) findViewById(R.id.mc_nativeAd_mainTV);
    }

    /**
     * Null clears the text; otherwise the label is selected (TextView needs this for marquee
     * scrolling), reset to plain black, then given the serif font, keeping the plain style if that
     * fails.
     */
    public void setLabel(String label) {
        if (label == null) {
            mLabel.setText("");
        }
        else {
            mLabel.setText(label);
            mLabel.setSelected(true);
            mLabel.setTypeface(null, Typeface.NORMAL);
            mLabel.setTextColor(Color.BLACK);
            try {
                mLabel.setCustomFont(getContext(), "DroidSerif.ttf");
            } catch (RuntimeException e) {
                // keep the current typeface if the font can't be loaded
            }
        }
    }

    /**
     * TextView.setTextSize(float) treats the size as SP and goes through setTextSize(int, float),
     * which CustomTextView also forwards to its AutofitHelper.
     */
    public void setTextSize(float sizeInSP) {
        mLabel.setTextSize(sizeInSP);
    }

    public void setTextFont(String fontFullName) {
        mLabel.setCustomFont(getContext(), fontFullName);
    }

    public void setTextColor(int color) {
        mLabel.setTextColor(color);
    }

    /**
     * Applies the value as a corner radius, replacing any earlier rounding params, a circle
     * included.
     */
    public void setBorderWidth(float cornerRadius) {
        RoundingParams params = RoundingParams.fromCornersRadius(cornerRadius);
        mImage.getHierarchy().setRoundingParams(params);
    }

    public void setAsCircle(boolean asCircle) {
        RoundingParams params = RoundingParams.asCircle();
        params.setRoundAsCircle(asCircle);
        mImage.getHierarchy().setRoundingParams(params);
    }

    /**
     * Sets the badge value for this image.
     * @param value The value for the badge.
     *              NOTE: If value is 0, the badge will hide itself.
     */
    public void setBadge(int value) {
        if (mBadge == null) {
            mBadge = (CustomTextView) findViewById(R.id.round_img_badge);
        }

        // The text is always updated, even for 0, so getBadgeValue can parse it back: setBadge(3)
        // stores "3" and shows the badge, setBadge(0) stores "0" and hides it.
        mBadge.setText("" + value);

        if (value == 0) {
            mBadge.setVisibility(View.GONE);
        }
        else {
            mBadge.setClickable(false);
            mBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the number of the badge for this image.
     * This gets the value from #setBadge();
     * @return the value of the badge; returns 0 if badge is null.
     */
    public int getBadgeValue() {
        if (mBadge == null) {
            return 0;
        } else {
            // Every constructor calls setBadge(0), so the text normally holds a decimal integer;
            // any other text makes parseInt throw NumberFormatException.
            return Integer.parseInt(mBadge.getText().toString());
        }
    }

    /**
     * Sets or removes a delete button to this image.
     * @param deleteMode True if the delete button should be displayed; false otherwise.
     */
    public void setDeleteMode(boolean deleteMode) {
        if (mRemoveBtn == null) {
            mRemoveBtn = (ImageView) findViewById(R.id.element_close_btn);
        }

        // In delete mode a tap on the remove button runs this view's own click listener, so
        // callers handle removal there.
        if (deleteMode) {
            mRemoveBtn.setVisibility(View.GONE);
            mRemoveBtn.setVisibility(View.VISIBLE);
            mRemoveBtn.setClickable(true);

            mRemoveBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callOnClick();
                }
            });
        }
        else {
            // Turning delete mode off detaches the button and clears the reference, which is what
            // onTouchEvent checks to choose normal touch handling.
            mRemoveBtn.setVisibility(View.GONE);
            this.removeView(mRemoveBtn);
            mRemoveBtn = null;
        }
    }

    public SimpleDraweeView getImage() {
        return mImage;
    }

    /**
     * Must run after inflateElements, since both animators target mImage. The press shrinks the
     * image to 70% linearly in 150 ms; its end starts the release, back to 100% in 150 ms with
     * overshoot tension 5.
     */
    private void initAnimations() {
        setClickable(true);
        PropertyValuesHolder mPressXScale = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.70f);
        PropertyValuesHolder mPressYScale = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.70f);
        mPressAnimation = ObjectAnimator.ofPropertyValuesHolder(mImage, mPressXScale, mPressYScale);
        mPressAnimation.setDuration(150);
        mPressAnimation.setInterpolator(new LinearInterpolator());


        PropertyValuesHolder mRelXScale = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
        PropertyValuesHolder mRelYScale = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
        mUnPressAnimation = ObjectAnimator.ofPropertyValuesHolder(mImage, mRelXScale, mRelYScale);
        mUnPressAnimation.setDuration(150);
        mUnPressAnimation.setInterpolator(new OvershootInterpolator(5));

        mPressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears clicks deferred by performClick; otherwise each listener would stay on
                // the release animator and call callOnClick again after every later release.
                mUnPressAnimation.removeAllListeners();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mUnPressAnimation.start();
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
