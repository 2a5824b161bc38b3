/*
 * Turns the rounded image-with-label view into a recommendation tile: the image gets its own
 * background color, and an extra icon is placed over the bottom-right corner of the image.
 */
package com.valtazo.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtazo.home.R;

public class AppRecommendationView extends RoundedImageWithText{
	
	public AppRecommendationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after the superclass constructor has inflated mImage and applied the attribute
		// color, so this color replaces it.
		mImage.setBackgroundColor(context.getResources().getColor(R.color.app_recommendation_bg));
	}
	
	@Override
	protected void inflateElements(Context context, int imgLayoutId, int lableLayoutId) {
		// The superclass must inflate first, because the icon's layout rules refer to the image
		// view it creates.
		super.inflateElements(context, imgLayoutId, lableLayoutId);
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.google_play_icon);
		Resources r = context.getResources();
		int size = r.getDimensionPixelSize(R.dimen.app_recommendation_icon_size);// dim size
		// A quarter of the inner icon size minus half the overlay size; for example, an inner size
		// of 80px and an icon of 24px give 20 - 12 = 8px of right padding.
		int margin = (r.getDimensionPixelSize(R.dimen.app_drawer_inner_icon_size)/4)-(size/2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		iv.setPadding(0, 0, margin, 0);
		// Aligning right and bottom to the image pins the icon to the image's bottom-right corner.
		lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mc_nativeAd_iconIV);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mc_nativeAd_iconIV);
		iv.setLayoutParams(lp);
		addView(iv);
	}
}
