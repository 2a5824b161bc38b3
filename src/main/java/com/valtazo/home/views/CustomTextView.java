package com.valtazo.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.autotextview.AutofitHelper;

/**
 * Text view that takes an asset font name from attribute 0 and wraps an AutofitHelper. The
 * Context-only constructor never creates the helper, so use the size-to-fit methods only on views
 * built with attributes.
 */
public class CustomTextView extends AppCompatTextView implements AutofitHelper.OnTextSizeChangeListener {
    private static final String TAG = "CustomTextView";
    private AutofitHelper mHelper;

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs, defStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs, 0);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs, int defaultStyle) {
        // The helper is created before the font is applied, with the same defStyle that was passed
        // to the superclass.
        mHelper = AutofitHelper.create(this, attrs, defaultStyle).addOnTextSizeChangeListener(this);
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String customFont = ta.getString(0);
        // A missing or empty attribute keeps the theme typeface without trying to load anything.
        if (!TextUtils.isEmpty(customFont)) {
            setCustomFont(ctx, customFont);
        }
        ta.recycle();
    }

    /**
     * The name is relative to the assets "fonts" folder, e.g. "DroidSerif.ttf" loads
     * "fonts/DroidSerif.ttf". Any Exception is logged, sent to Crashlytics and turned into a false
     * result with the typeface unchanged.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
            setTypeface(tf);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + asset + " " + e.getMessage());
            e.printStackTrace();
            Crashlytics.logException(e);
            return false;
        }
    }

    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // mHelper is still null while the superclass constructor runs, and it stays null for the
        // Context-only constructor.
        if (mHelper != null) {
            mHelper.setTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // A fixed line count is passed to the helper as its maximum line count.
        if (mHelper != null) {
            mHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (mHelper != null) {
            mHelper.setMaxLines(maxLines);
        }
    }

    /**
     * Returns the {@link AutofitHelper} for configuration. Note that the
     * size-to-fit methods in this class are just wrappers to methods in this instance.
     *
     * @return {@link AutofitHelper} instance tied to this view.
     */
    public AutofitHelper getAutofitHelper() {
        return mHelper;
    }

    /**
     * Returns whether size-to-fit is enabled.
     *
     * @return true if size text to fit within bounds.
     *
     * @see AutofitHelper#isEnabled()
     * @see CustomTextView#setSizeToFit()
     * @see CustomTextView#setSizeToFit(boolean)
     */
    public boolean isSizeToFit() {
        return mHelper.isEnabled();
    }

    /**
     * Set size-to-fit to true.
     *
     * @see AutofitHelper#setEnabled(boolean)
     * @see CustomTextView#setSizeToFit(boolean)
     * @see CustomTextView#isSizeToFit()
     * @see TextView#setSingleLine()
     */
    public void setSizeToFit() {
        setSizeToFit(true);
    }

    /**
     * If true, the text will automatically be sized to fit its constraints; if
     * false, it will act like a normal TextView.
     *
     * @param sizeToFit
     *
     * @see AutofitHelper#setEnabled(boolean)
     * @see CustomTextView#setSizeToFit()
     * @see CustomTextView#isSizeToFit()
     * @see TextView#setSingleLine()
     */
    public void setSizeToFit(boolean sizeToFit) {
        mHelper.setEnabled(sizeToFit);
    }

    /**
     * Returns the maximum size (in pixels) of the text.
     *
     * @return Maximum text size in pixels.
     * @see AutofitHelper#getMaxTextSize()
     */
    public float getMaxTextSize() {
        return mHelper.getMaxTextSize();
    }

    /**
     * Set the maximum text size to the given value, interpreted as "scaled
     * pixel" units. This size is adjusted based on the current density and user
     * font size preference.
     *
     * @param size
     *            The scaled pixel size.
     * @see AutofitHelper#setMaxTextSize(float)
     */
    public void setMaxTextSize(float size) {
        mHelper.setMaxTextSize(size);
    }

    /**
     * Set the maximum text to the given value.
     *
     * @param unit
     *            The desired dimension unit.
     * @param size
     *            The desired size in the given units.
     * @see AutofitHelper#setMaxTextSize(int, float)
     */
    public void setMaxTextSize(int unit, float size) {
        mHelper.setMaxTextSize(unit, size);
    }

    /**
     * Returns the minimum size (in pixels) of the text.
     *
     * @return Minimum size in pixels.
     * @see AutofitHelper#getMinTextSize()
     */
    public float getMinTextSize() {
        return mHelper.getMinTextSize();
    }

    /**
     * Set the minimum text size to the given value, interpreted as "scaled
     * pixel" units. This size is adjusted based on the current density and user
     * font size preference.
     *
     * @param minSize
     *            The scaled pixel size.
     * @see AutofitHelper#setMinTextSize(int, float)
     */
    public void setMinTextSize(int minSize) {
        // This overload always uses SP units.
        mHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minSize);
    }

    /**
     * Set the minimum text size to a given unit and value. See TypedValue for
     * the possible dimension units.
     *
     * @param unit
     *            The desired dimension unit.
     * @param minSize
     *            The desired size in the given units.
     * @attr ref android.R.styleable#TextView_textSize
     * @see AutofitHelper#setMinTextSize(int, float)
     */
    public void setMinTextSize(int unit, float minSize) {
        mHelper.setMinTextSize(unit, minSize);
    }

    /**
     * Returns the amount of precision used to calculate the correct text size
     * to fit within its bounds.
     *
     * @return Amount of precision used to calculate the correct text size to
     *         fit within its bounds.
     * @see AutofitHelper#getPrecision()
     */
    public float getPrecision() {
        return mHelper.getPrecision();
    }

    /**
     * Set the amount of precision used to calculate the correct text size to
     * fit within its bounds. Lower precision is more precise and takes more
     * time.
     *
     * @param precision
     *            The amount of precision.
     * @see AutofitHelper#setPrecision(float)
     */
    public void setPrecision(float precision) {
        mHelper.setPrecision(precision);
    }
}
