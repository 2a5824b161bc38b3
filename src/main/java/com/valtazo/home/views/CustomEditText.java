/*
 * Edit text that, when inflated from XML, loads its typeface from the app's fonts asset folder,
 * named by the first attribute of the CustomTextView styleable; without attributes it keeps the
 * default typeface.
 */
package com.valtazo.home.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;

import com.valtazo.home.R;

public class CustomEditText extends AppCompatEditText {

	private static final String TAG = "CustomEditText";

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		String customFont = ta.getString(0);
		setCustomFont(ctx, customFont);
		ta.recycle();
	}

	/**
	 * The name is appended to "fonts/" as is, so a missing attribute becomes "fonts/null"; any
	 * exception while loading is logged, returns false and leaves the current typeface.
	 */
	private boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
		} catch (Exception e) {
			Log.e(TAG, "Could not get typeface: " + asset + e.getMessage());
            e.printStackTrace();
			return false;
		}

		setTypeface(tf);
		return true;
	}
}
