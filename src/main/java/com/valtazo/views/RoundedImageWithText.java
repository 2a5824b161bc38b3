/*
 * A RelativeLayout that inflates an image layout and a label layout into itself and animates the
 * image on touch: a press shrinks it to 70%, and when that ends, an overshooting release scales it
 * back. A badge and a remove button are inflated only when first requested. A click that arrives
 * while either animation runs is put off until the release ends. While a remove button exists, the
 * view ignores its own touches, and the button passes its clicks on to the view's listener.
 */
package com.valtazo.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valtazo.home.R;

/**
 * RoundedImageWithText is a utility class to create an image with a label under the image.
 * You can set the image, the label, text size, text font, text color and background to the circle. 
 */
public class RoundedImageWithText extends RelativeLayout {
	/**
	 * Protected so that subclasses can style the image after construction.
	 */
	protected RoundedImageView mImage;
	private CustomTextView mLabel;
	private CustomTextView mBadge;
	private ImageView mRemoveBtn;
	private ObjectAnimator mPressAnimation;
	private ObjectAnimator mUnPressAnimation;
	
	public RoundedImageWithText(Context context) {
		super(context);
		inflateElements(context,R.layout.rounded_image_with_text_image,R.layout.rounded_image_with_text_lable);
		initAnimations();
	}

	public RoundedImageWithText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateElements(context,R.layout.rounded_image_with_text_image,R.layout.rounded_image_with_text_lable);
		initAnimations();
	}
	
	/**
	 * Reads attributes by index: 0 is the label text, 1 the image resource, 2 the image layout, 3
	 * the background color (gray by default) and 4 the label layout. The layouts are read and
	 * inflated first, because the later steps need mImage and mLabel.
	 */
	public RoundedImageWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageWithText);
		int imgLayoutId = typedArray.getResourceId(2, R.layout.rounded_image_with_text_image);
		int lableLayoutId = typedArray.getResourceId(4, R.layout.rounded_image_with_text_lable);
		inflateElements(context,imgLayoutId,lableLayoutId);
		String text = typedArray.getString(0);
		mLabel.setText(text);
		int resId = typedArray.getResourceId(1, 0);
		mImage.setImageResource(resId);
		int bgColor = typedArray.getColor(3, Color.GRAY);
		mImage.setBackgroundColor(bgColor);
		// Recycled only after the last read.
		typedArray.recycle();
		// Called after inflation in every constructor, because the animators target mImage.
		initAnimations();
	}
	
	@Override
	public boolean performClick() {
		boolean presult;
		// While an animation runs, a listener on the release animation calls callOnClick when it
		// ends, and true is returned at once. Each deferred click adds its own listener; the next
		// press clears them.
		if(mPressAnimation.isRunning() || mUnPressAnimation.isRunning()){
			mUnPressAnimation.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {}
				
				@Override
				public void onAnimationRepeat(Animator animation) {}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					callOnClick();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
			presult = true;
		}else{
			presult = super.performClick();
		}
		return presult;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// When a remove button exists, this returns false and no press animation starts, so only
		// the button reacts. Only ACTION_DOWN starts the press; the release follows on its own
		// once the press ends, not on ACTION_UP.
		if(mRemoveBtn==null){// no Remove button, then process this touch
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPressAnimation.start();
					break;
			}
			result = super.onTouchEvent(event);
		}
		
		return result;
	}

	/**
	 * Both layouts are attached to this view, and the views are then found by fixed IDs, so any
	 * custom layout passed in must define those two IDs.
	 */
	protected void inflateElements(Context context,int imgLayoutId,int lableLayoutId){
		LayoutInflater inf = LayoutInflater.from(context);
		inf.inflate(imgLayoutId, this, true);
		inf.inflate(lableLayoutId, this, true);
		mImage = (RoundedImageView) findViewById(R.id.mc_nativeAd_iconIV);
		mLabel = (CustomTextView) findViewById(R.id.mc_nativeAd_mainTV);
	}
	
	/**
	 * Set the label
	 */
	public void setLabel(String aLabel){
		if (aLabel != null) {
			// Labels of 12 or more characters are cut to 8 plus "...": "Grandmother1" (12) becomes
			// "Grandmot...", while an 11-character label is shown whole.
			if(aLabel.length() >= 12) {
				mLabel.setText(aLabel.substring(0, 8) + "...");	
			}
			else {
				mLabel.setText(aLabel);
			}
		} else {
			mLabel.setText("");
		}
	}
	
	/**
	 * Set the label text size
	 */
	public void setTextSize(float fSize) {
		mLabel.setTextSize(fSize);
	}
	
	/**
	 * Set the label text font
	 */
	public void setTextFont(String font) {
		mLabel.setCustomFont(getContext(), font);
	}
	
	/**
	 * Set the label text color
	 */
	public void setTextColor(int color) {
		mLabel.setTextColor(color);
	}
	
	public void setBadge(int number){
		// Inflated once, then reused on later calls.
		if(mBadge==null){ //create the badge TextView
			LayoutInflater inf = LayoutInflater.from(getContext());
			inf.inflate(R.layout.rounded_image_with_text_badge, this, true);
			mBadge = (CustomTextView)findViewById(R.id.round_img_badge);
		}
		
		mBadge.setText(""+number);
		
		// Zero hides the badge, but its text is still set, so getBadgeValue returns 0.
		if(number==0){
			mBadge.setVisibility(GONE);
		}else{
			// A non-clickable badge lets touches reach this view.
			mBadge.setClickable(false);//make sure the image will perform click
			mBadge.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Returns 0 before any badge exists; otherwise it parses the text that setBadge wrote.
	 */
	public int getBadgeValue(){
		if(mBadge==null){
			return 0;
		}else{
			return Integer.parseInt(mBadge.getText().toString());
		}
	}
	
	public void setDeleteMode(boolean deleteMode){
		// The button is created on demand. Turning delete mode off removes it and sets it to null,
		// so the next true inflates a fresh one and onTouchEvent handles touches again.
		if(mRemoveBtn==null){ //create the remove button
			LayoutInflater inf = LayoutInflater.from(getContext());
			inf.inflate(R.layout.rounded_image_with_text_remove_button, this, true);
			mRemoveBtn =  (ImageView)findViewById(R.id.element_close_btn);
		}
		
		if(deleteMode){
			LayoutParams layoutParams =(LayoutParams) mRemoveBtn.getLayoutParams();
			
			mRemoveBtn.setVisibility(VISIBLE);
			mRemoveBtn.setClickable(true);
			mRemoveBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callOnClick(); //relay on the main View onClick Listener
				}
			});
		}else{
			mRemoveBtn.setVisibility(GONE);
			removeView(mRemoveBtn);
			mRemoveBtn = null;//dispose the remove button
		}
	}

	public RoundedImageView getImage() {
		return mImage;
	}

	private void initAnimations() {
		
		// Makes the view clickable, so that touches produce clicks even without a listener being
		// set first.
		setClickable(true);
		
		//build the press animation
		PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat(View.SCALE_X, .7f);
		PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat(View.SCALE_Y, .7f);
		mPressAnimation = ObjectAnimator.ofPropertyValuesHolder(mImage, pvhSX, pvhSY);
		mPressAnimation.setDuration(150);
		mPressAnimation.setInterpolator(new LinearInterpolator());
		
		//build the un press animation
		pvhSX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
		pvhSY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
		mUnPressAnimation = ObjectAnimator.ofPropertyValuesHolder(mImage, pvhSX, pvhSY);
		mUnPressAnimation.setDuration(150);
		// 150ms each; the press is linear, while the release overshoots past 1.0 with tension 5
		// before settling.
		mUnPressAnimation.setInterpolator(new OvershootInterpolator(5f));
		
		//Add listener to automatically run the un press animation after the press is finished.
		mPressAnimation.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Clears release listeners that performClick added before this press, so a
				// deferred click does not fire again on later releases.
				mUnPressAnimation.removeAllListeners();//dispose all listeners. 
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mUnPressAnimation.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		
	}
}
