/*
 * Provides an ImageView subclass that only passes its attributes to the parent, plus an inner
 * StateListDrawable that shows the slide_feedback drawable while the view is selected, pressed or
 * focused, and transparency otherwise.
 */
package com.valtazo.home.utilities;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valtazo.home.R;

public class ImageSelector extends ImageView {

	public ImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public class NavStateListDrawable extends StateListDrawable {

		private int level;

		public NavStateListDrawable(Context context, int level) {
			this.level = level;
			// apply the feedback drawable for states
			// state_selected, state_pressed and state_focused

			int state_focused = android.R.attr.state_focused;
			int state_pressed = android.R.attr.state_pressed;
			int state_selected = android.R.attr.state_selected;
			
			
				
			// A StateListDrawable uses the first entry that matches, so selected takes precedence
			// over pressed, and pressed over focused.
			this.addState(new int[] { state_selected }, context.getResources().getDrawable(R.drawable.slide_feedback));
			this.addState(new int[] { state_pressed }, context.getResources().getDrawable(R.drawable.slide_feedback));
			this.addState(new int[] { state_focused }, context.getResources().getDrawable(R.drawable.slide_feedback));
			// Applies only when none of the three states is set.
			this.addState(new int[] { -state_focused, -state_pressed, -state_selected }, context.getResources().getDrawable(android.R.color.transparent));		
		}

		@Override
		protected boolean onStateChange(int[] states) {
			// Passes the parent's answer through unchanged; the cast in the try block leaves that
			// result as it is.
			boolean times = super.onStateChange(states);

			try {
				LayerDrawable norm = (LayerDrawable) this.getCurrent();

			} catch (Exception e) {

			}
			return times;
		}

	}
}
