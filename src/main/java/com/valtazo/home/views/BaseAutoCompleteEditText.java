/*
 * An autocomplete text field that takes its typeface from a font-index attribute in the
 * BaseTextView styleable and records whether it has focus. The font lookup runs in the
 * constructor, except in layout-editor preview mode.
 */
package com.valtazo.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.util.TypeFaceProvider;

public class BaseAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    private Context mContext;
    private boolean keaboardOpen;

    private String TAG = "BaseAutoCompleteEditTextBa";

    public BaseAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Skipped in edit mode so layout previews do not load fonts through TypeFaceProvider.
        if (!isInEditMode()) {
            initFonts(attrs);
        }
    }


    /**
     * Reads the attribute at index 0 of the styleable and maps values 0 to 8 to font paths; -1,
     * returned when the attribute is absent, and any other value leave the default typeface.
     */
    private void initFonts(AttributeSet attributeSet) {
        TypedArray styledAttributes = mContext.obtainStyledAttributes(attributeSet, R.styleable.BaseTextView);
        if (styledAttributes != null) {
            try {
                switch (styledAttributes.getInt(0, -1)) {
                    case 0:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/DroidSerif.ttf"));
                        break;
                    case 1:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/DroidSerif-Bold.ttf"));
                        break;
                    case 2:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/DroidSerif-BoldItalic.ttf"));
                        break;
                    case 3:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/DroidSerif-Italic.ttf"));
                        break;
                    case 4:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/HelveticaNeueLTCom-Bd.ttf"));
                        break;
                    case 5:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/HelveticaNeueLTCom-Lt.ttf"));
                        break;
                    case 6:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/HelveticaNeueLTCom-Roman.ttf"));
                        break;
                    case 7:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/HelveticaNeueLTCom-Th.ttf"));
                        break;
                    // Value 8 is handled only in this class; BaseEditText stops at 7.
                    case 8:
                        this.setTypeface(TypeFaceProvider.getTypeFace(getContext(), "fonts/PatrickHand-Regular.ttf"));
                        break;

                }
            } catch (Exception ex) {
                // Any exception while choosing the font is reported to Crashlytics and swallowed,
                // so construction continues with the default typeface.
                Crashlytics.logException(ex);
            } finally {
                // Recycled in finally so the TypedArray is released even when font loading throws.
                styledAttributes.recycle();
            }
        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Recorded before calling super so the flag already reflects the new focus while the base
        // class handles the change.
        keaboardOpen = focused;
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
