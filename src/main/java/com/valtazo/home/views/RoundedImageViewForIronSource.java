/*
 * A SimpleDraweeView adding no behavior: its constructors only forward, the two-argument one
 * through the three-argument one with style 0.
 */
package com.valtazo.home.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class RoundedImageViewForIronSource extends SimpleDraweeView {
    public RoundedImageViewForIronSource(Context context) {
        super(context);
    }

    public RoundedImageViewForIronSource(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageViewForIronSource(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
