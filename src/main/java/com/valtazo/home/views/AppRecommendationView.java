/*
 * Lays an icon from the google_play_icon drawable over the rounded image, whose background gets
 * the app_recommendation_bg colour.
 */
package com.valtazo.home.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtazo.home.R;

public class AppRecommendationView extends RoundedImageWithText {

    public AppRecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage.setBackgroundColor(context.getResources().getColor(R.color.app_recommendation_bg));
    }

    @Override
    protected void inflateElements(Context context, int padding) {
        super.inflateElements(context, padding);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.google_play_icon);

        Resources res = context.getResources();
        int inner_icon_size = res.getDimensionPixelSize(R.dimen.app_recommendation_icon_size);
        int icon_size = res.getDimensionPixelSize(R.dimen.app_drawer_inner_icon_size);

        // Right padding pulls the icon inward from the anchor's right edge: with an icon size of
        // 80 px and an inner size of 24 px it is 80/4 - 24/2 = 20 - 12 = 8 px; an inner size over
        // half the icon size makes it negative.
        int target_padding_right = icon_size / 4 - inner_icon_size / 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                inner_icon_size, inner_icon_size);

        imageView.setPadding(0, 0, target_padding_right, 0);
        // Aligning the right and bottom edges with mc_nativeAd_iconIV places the icon in that
        // view's bottom-right corner.
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.mc_nativeAd_iconIV);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mc_nativeAd_iconIV);
        imageView.setLayoutParams(params);

        addView(imageView);
    }
}
