/*
 * Image view with a nested state drawable that shows the slide_feedback resource while selected,
 * pressed or focused, and a transparent colour otherwise.
 */
package com.valtazo.home.home.utilities;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;

public class ImageSelector extends AppCompatImageView {

    public ImageSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * StateListDrawable uses the first state set that matches, so the three feedback states are
     * checked before the last set, which requires all three flags to be off.
     */
    public class NavStateListDrawable extends StateListDrawable {
        private int level;

        public NavStateListDrawable(Context context, int level) {
            this.level = level;
            addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(R.drawable.slide_feedback));
            addState(new int[]{android.R.attr.state_pressed,}, context.getResources().getDrawable(R.drawable.slide_feedback));
            addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.slide_feedback));
            // Minus signs mark states that must be absent.
            addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_selected}, context.getResources().getDrawable(android.R.color.transparent));
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            // The superclass picks the drawable for the new state first, so getCurrent below sees
            // the updated choice.
            boolean stateChange = super.onStateChange(stateSet);

            // The cast throws whenever the current drawable is not a LayerDrawable; the exception
            // is only logged and the superclass result is returned unchanged.
            try {
                LayerDrawable layerDrawable = (LayerDrawable) getCurrent();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return stateChange;
        }
    }
}
