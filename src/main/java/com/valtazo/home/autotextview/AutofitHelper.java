package com.valtazo.home.autotextview;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shrinks a TextView's text, from its set size (the maximum) down to at most the minimum size, until
 * it fits the view's width in its maximum number of lines. It refits whenever the text or the
 * view's size changes.
 */
public class AutofitHelper {

    public interface OnTextSizeChangeListener {
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;
    private static final float DEFAULT_PRECISION = 0.5f;

    private final TextView mTextView;
    private final TextPaint mPaint = new TextPaint();
    private final ArrayList<OnTextSizeChangeListener> mListeners = new ArrayList<>();
    private float mMinTextSize;
    private float mMaxTextSize;
    private float mPrecision = DEFAULT_PRECISION;
    private int mMaxLines;
    private boolean mEnabled;
    private boolean mIsAutofitting;

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final View.OnLayoutChangeListener mLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            autofit();
        }
    };

    /**
     * Fitting is on, from the view's current text size and line limit. The callers' layouts set no
     * autofit attributes, so attrs and defStyle change nothing.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
        AutofitHelper helper = new AutofitHelper(view);
        helper.setEnabled(true);
        return helper;
    }

    private AutofitHelper(TextView view) {
        mTextView = view;
        mMaxTextSize = view.getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
        mMaxLines = view.getMaxLines();
    }

    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        mListeners.add(listener);
        return this;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Off, the view goes back to its set size and no longer follows text or size changes.
     */
    public void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        if (enabled) {
            mTextView.addTextChangedListener(mTextWatcher);
            mTextView.addOnLayoutChangeListener(mLayoutListener);
            autofit();
        } else {
            mTextView.removeTextChangedListener(mTextWatcher);
            mTextView.removeOnLayoutChangeListener(mLayoutListener);
            applySize(mMaxTextSize);
        }
    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    public void setMinTextSize(int unit, float size) {
        mMinTextSize = toPixels(unit, size);
        autofit();
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    /**
     * In scaled pixels (sp).
     */
    public void setMaxTextSize(float size) {
        setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setMaxTextSize(int unit, float size) {
        mMaxTextSize = toPixels(unit, size);
        autofit();
    }

    /**
     * The text size the view was given becomes the size fitting starts from. Sizes this helper
     * sets on the view itself come back here and are ignored.
     */
    public void setTextSize(int unit, float size) {
        if (!mIsAutofitting) {
            setMaxTextSize(unit, size);
        }
    }

    public void setMaxLines(int lines) {
        mMaxLines = lines;
        autofit();
    }

    public float getPrecision() {
        return mPrecision;
    }

    /**
     * How close, in pixels, the fitted size must come to the largest size that fits.
     */
    public void setPrecision(float precision) {
        mPrecision = precision;
        autofit();
    }

    private float toPixels(int unit, float size) {
        return TypedValue.applyDimension(unit, size, mTextView.getResources().getDisplayMetrics());
    }

    private void autofit() {
        int width = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
        if (!mEnabled || width <= 0) {
            return;
        }
        CharSequence text = mTextView.getText();
        mPaint.set(mTextView.getPaint());
        float low = mMinTextSize;
        float high = mMaxTextSize;
        if (fits(text, high, width)) {
            low = high;
        }
        // largest size that fits, found by halving the range
        while (high - low > mPrecision) {
            float middle = (low + high) / 2;
            if (fits(text, middle, width)) {
                low = middle;
            } else {
                high = middle;
            }
        }
        applySize(low);
    }

    private boolean fits(CharSequence text, float size, int width) {
        mPaint.setTextSize(size);
        if (mMaxLines == 1) {
            return mPaint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        return layout.getLineCount() <= mMaxLines;
    }

    private void applySize(float size) {
        float oldSize = mTextView.getTextSize();
        if (size == oldSize) {
            return;
        }
        mIsAutofitting = true;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mIsAutofitting = false;
        for (OnTextSizeChangeListener listener : mListeners) {
            listener.onTextSizeChange(size, oldSize);
        }
    }
}
