package com.valtazo.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.autotextview.AutofitHelper;
import com.valtazo.home.util.TypeFaceProvider;

/**
 * Text view that can type its text in one character at a time and erase it again, picks a font
 * from an enum attribute, and mirrors text size and line limits into an AutofitHelper.
 */
public class BaseTextView extends AppCompatTextView implements AutofitHelper.OnTextSizeChangeListener {

    public interface animationListener {
        void onAnimationFinished();
    }

    private Context mContext;
    private AutofitHelper mHelper;
    private CharSequence mText;
    private CharSequence mText2;
    private int mIndex;
    private int mIndex2;
    private long mDelay = 150;
    private boolean textAnimating;
    /**
     * Bound to the looper of the thread that builds the view, so both runnables run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHelper = AutofitHelper.create(this, attrs, 0).addOnTextSizeChangeListener(this);
        // The layout preview skips font loading and keeps the default typeface.
        if(!isInEditMode()) {
            initFonts(attrs);
        }
    }

    /**
     * Shows the given text in this view by adding it character by character.
     * @param text The text to display
     */
    public void animateText(CharSequence text) {
        // The text must not be null, because the runnable reads its length on the first tick.
        mText = text;
        mIndex = 0;
        setVisibility(View.VISIBLE);
        setText("");
        // Both runnables are cancelled so an erase in progress can't interleave with the new
        // typing.
        mHandler.removeCallbacks(characterAdder);
        mHandler.removeCallbacks(characterRemove);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    /**
     * Determines whether or not the text of this view is currently animating.
     * @return True if text is animating. False otherwise.
     */
    public boolean isTextAnimating() {
        return textAnimating;
    }

    /**
     * Manually set whether or not the text is animating in case we want to
     * circumvent the class checking this for us automatically.
     * @param animating
     */
    public void setTextAnimating(boolean animating) {
        textAnimating = animating;
    }

    /**
     * Each tick shows the first mIndex characters and then advances. For "abc" the ticks show "",
     * "a", "ab" and "abc", then stop once mIndex is 4. That is four ticks, one mDelay apart.
     */
    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Set on every tick, so isTextAnimating() stays false between animateText() and the
            // first tick.
            setTextAnimating(true);
            setText(mText.subSequence(0, mIndex++));
            if(mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            } else {
                setTextAnimating(false);
            }
        }
    };

    /**
     * Throws on null. Only empty text counts as empty.
     */
    public boolean isTextEmpty(CharSequence text) {
        return text.length() <= 0;
    }

    /**
     * Same field as setCharacterDelay. The value is read each time a tick is posted, so a change
     * applies from the next tick.
     */
    public void setAnimSpeed(int animSpeed){
        mDelay = animSpeed;
    }

    /**
     * Takes a String snapshot of what is on screen, so any spans are lost. Only the first step
     * waits mDelay.
     */
    public void deAnimateText(){
        mText2 = this.getText().toString();
        mIndex2 = mText2.length();
        mHandler.removeCallbacks(characterRemove);
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterRemove, mDelay);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    /**
     * Shows shrinking prefixes and hides the view once the index passes zero. For "abc" the steps
     * show "abc", "ab", "a" and "", then GONE. After the first step they come a fixed 10 ms apart.
     */
    private Runnable characterRemove = new Runnable() {

        @Override
        public void run() {
            setTextAnimating(true);
            setText(mText2.subSequence(0, mIndex2));
            mIndex2--;
            if(mIndex2 >= 0)
                mHandler.postDelayed(characterRemove, 10);
            else {
                setTextAnimating(false);
                setVisibility(View.GONE);
            }

        }
    };

    /**
     * Init fonts based on attributes in resources.
     * @attrs Set of attributes.
     */
    private void initFonts(AttributeSet attrs) {
        // Attribute 0 is an enum from 0 to 7 that selects an asset font. A missing attribute (-1)
        // or any other value keeps the current typeface.
        TypedArray customFont = mContext.obtainStyledAttributes(attrs, R.styleable.BaseTextView);

        if (customFont != null) {
            try {
                switch (customFont.getInt(0, -1)) {

                    case 0:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/DroidSerif.ttf"));
                        break;

                    case 1:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/DroidSerif-Bold.ttf"));
                        break;

                    case 2:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/DroidSerif-BoldItalic.ttf"));
                        break;

                    case 3:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/DroidSerif-Italic.ttf"));
                        break;

                    case 4:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/HelveticaNeueLTCom-Bd.ttf"));
                        break;

                    case 5:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/HelveticaNeueLTCom-Lt.ttf"));
                        break;

                    case 6:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/HelveticaNeueLTCom-Roman.ttf"));
                        break;

                    case 7:
                        this.setTypeface(TypeFaceProvider.getTypeFace(this.getContext(), "fonts/HelveticaNeueLTCom-Th.ttf"));
                        break;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            } catch (Throwable e) {
                customFont.recycle();
                throw e;
            }
        }

        // Reached on the normal path and after a logged Exception, so the array is recycled
        // exactly once.
        customFont.recycle();
    }

    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // mHelper is only assigned after the superclass constructor returns. Calls made during
        // construction reach only TextView.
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
     * @see #setSizeToFit()
     * @see #setSizeToFit(boolean)
     */
    public boolean isSizeToFit() {
        return mHelper.isEnabled();
    }

    /**
     * Set size-to-fit to true.
     *
     * @see AutofitHelper#setEnabled(boolean)
     * @see #setSizeToFit(boolean)
     * @see #isSizeToFit()
     * @see android.widget.TextView#setSingleLine()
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
     * @see #setSizeToFit()
     * @see #isSizeToFit()
     * @see android.widget.TextView#setSingleLine()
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
        // This overload always uses SP units, e.g. 12 means 12sp.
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
