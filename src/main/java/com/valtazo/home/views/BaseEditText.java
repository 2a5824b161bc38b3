/*
 * An editable text field that sets its typeface from the same font-index attribute as
 * BaseAutoCompleteEditText, supporting indices 0 to 7. The lookup runs once in the constructor and
 * is skipped in layout-editor preview mode.
 */
package com.valtazo.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.util.TypeFaceProvider;

public class BaseEditText extends AppCompatEditText {
    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initFonts(context, attrs);
        }
    }

    /**
     * Maps the attribute's integer value to a font path; -1, returned when the attribute is
     * missing, 8 and any other unlisted value leave the inherited typeface.
     */
    private void initFonts(Context context, AttributeSet attributeSet) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.BaseTextView);
        if (styledAttributes != null) {
            try {
                // The 0 passed to getInt is the position of the attribute within the styleable,
                // not a font number; the value it returns picks the case.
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
                }
            } catch (Exception ex) {
                // Font errors are sent to Crashlytics and swallowed so a bad font does not stop
                // the view being created.
                Crashlytics.logException(ex);
            } finally {
                // Recycling in finally releases the TypedArray even after an exception.
                styledAttributes.recycle();
            }
        }

    }
}
