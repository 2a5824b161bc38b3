/*
 * Base fragment for home-screen slides that inflates one shared layout. It shows either a
 * four-item SOS grid or a six-item home grid, depending on whether the instance is a
 * SOSSlideFragment. Item clicks and the optional SOS button are routed to this fragment. Each
 * item's image is then fitted into a square once measured, using one-shot pre-draw listeners. The
 * root view stays invisible until 100 ms after creation, so that resizing is not seen. The resize
 * helpers all overwrite the shared params field and record the last computed image side in TinyDB
 * under "resize_image".
 */
package com.valtazo.home.home.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.util.TinyDB;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.CustomTextView;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class UIUFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Initial capacity of mViewItems for the six-item home grid.
     */
    protected static final int NUM_OF_ITEMS_IN_SLIDE = 6;
    /**
     * Initial capacity of mViewItems for the four-item SOS grid.
     */
    protected static final int NUM_OF_ITEMS_IN_SOS_SLIDE = 4;
    /**
     * Shared by every resize helper and their listeners. Each one assigns a fresh LayoutParams
     * before using it, so a value from an earlier call is never reused.
     */
    private RelativeLayout.LayoutParams params;
    
    /**
     * Title
     */
    protected TextView mTitle;
    
    /**
     * Subtitle
     */
    protected TextView mSubTitle;
    
    /**
     * Header
     */
    protected RelativeLayout mHeader;
    
    /**
     * List of Items in the domain
     */
    protected ArrayList<RoundedImageWithText> mViewItems;
    
    /**
     * Container for home screen items
     */
    protected LinearLayout home_slide_container;
    
    /**
     * Container for SOS slide
     */
    protected LinearLayout sos_slide_container;
    
    /**
     * Item 0
     */
    protected RoundedImageWithText mItem0;
    
    /**
     * Item1
     */
    protected RoundedImageWithText mItem1;
    
    /**
     * Item 2
     */
    protected RoundedImageWithText mItem2;
    
    /**
     * Item 3
     */
    protected RoundedImageWithText mItem3;
    
    /**
     * Item 4
     */
    protected RoundedImageWithText mItem4;
    
    /**
     * Item 5
     */
    protected RoundedImageWithText mItem5;
    
    /**
     * Root view
     */
    protected View mRootView;
    
    /**
     * SOS call button
     */
    protected Button btnSOSCall ;
    
    /**
     * SOS Call First Row 
     */
    protected LinearLayout llRow1;
    
    /**
     * SOS call Second Row
     */
    protected LinearLayout llRow2;
    
    /**
     * Progress bar layout
     */
    protected FrameLayout mProgressBar;
    
    protected PulsatorLayout pulsator;
    
    protected String serverTime;
   
    /**
     * The second tip view's text depends on the "is_subscribed" flag read in onCreateView.
     */
    protected CustomTextView mTipTextView,mTipTextView1, mTipTextView3;
    
    /**
     * Created in onCreateView. It reads "is_subscribed" and receives the "resize_image" size
     * written by the resize listeners.
     */
    protected TinyDB tinyDB;
    
    /**
     * Created when the fragment is constructed, so it posts to the Looper of the constructing
     * thread. adjustWholeView uses it for the delayed reveal.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not applied until
        // the view is attached by the fragment manager.
        mRootView = inflater.inflate(R.layout.home_slide_fragment2, null, false);
        /**
         * Screen title
         */
        mTitle = (TextView) mRootView.findViewById(R.id.home_slide_title);
        
        mSubTitle = (TextView) mRootView.findViewById(R.id.home_slide_subtitle);
       
        mHeader = (RelativeLayout) mRootView.findViewById(R.id.relative_layout_header);
        
        home_slide_container = (LinearLayout) mRootView.findViewById(R.id.home_slide_container);
        
        sos_slide_container =(LinearLayout) mRootView.findViewById(R.id.sos_slide_container);
        
        mProgressBar = (FrameLayout) mRootView.findViewById(R.id.uiu_fragment_loader);
        
        // The subclass check decides which grid is used. On the SOS path, mItem4 and mItem5 are
        // never assigned and stay null.
        if (this instanceof SOSSlideFragment) {
            home_slide_container.setVisibility(View.GONE);
            
            sos_slide_container.setVisibility(View.VISIBLE);
            
            mItem0 = (RoundedImageWithText) mRootView.findViewById(R.id.sos_item_0);
            
            mItem1 = (RoundedImageWithText) mRootView.findViewById(R.id.sos_item_1);;
            
            mItem2 = (RoundedImageWithText) mRootView.findViewById(R.id.sos_item_2);
            
            mItem3 = (RoundedImageWithText) mRootView.findViewById(R.id.sos_item_3);
            
            llRow1 = (LinearLayout) mRootView.findViewById(R.id.llRow1);
            
            llRow2 = (LinearLayout) mRootView.findViewById(R.id.llRow2);
            
            mItem0.setOnClickListener(this);
            
            mItem1.setOnClickListener(this);
            
            mItem2.setOnClickListener(this);
            
            mItem3.setOnClickListener(this);
            
        } else {
            home_slide_container.setVisibility(View.VISIBLE);
            
            sos_slide_container.setVisibility(View.GONE);
           
            mItem0 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_0);
            
            mItem1 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_1);;
            
            mItem2 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_2);
            
            mItem3 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_3);
           
            mItem4 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_4);
           
            mItem5 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_5);
            
            mItem0.setOnClickListener(this);
            
            mItem1.setOnClickListener(this);
            
            mItem2.setOnClickListener(this);
            
            mItem3.setOnClickListener(this);
            
            mItem4.setOnClickListener(this);
            
            mItem5.setOnClickListener(this);
        }
        
        /**
         * SOS Call Button
         */
        btnSOSCall = (Button) mRootView.findViewById(R.id.btnSOSCall);
        
        pulsator = (PulsatorLayout) mRootView.findViewById(R.id.pulsator);
        
        mTipTextView = (CustomTextView) mRootView.findViewById(R.id.tip_text);
        
        mTipTextView1 = (CustomTextView) mRootView.findViewById(R.id.tip_text1);
        
        mTipTextView3 = (CustomTextView) mRootView.findViewById(R.id.tip_text3);
        
        tinyDB = new TinyDB(getActivity().getApplicationContext());
        
        // A missing key counts as not subscribed, because of the false default.
        if(!tinyDB.getBoolean("is_subscribed", false)){
        	mTipTextView1.setText(getActivity().getString(R.string.sos_text_1));
        	
        }else{
        	mTipTextView1.setText(getActivity().getString(R.string.sos_text_1_1));
        	
        }
        
        // Not every layout is guaranteed to contain the SOS button, so the listeners are attached
        // only when it was found.
        if (btnSOSCall != null) {
           
            btnSOSCall.setOnClickListener(this);
            
            btnSOSCall.setOnTouchListener(this);
        }
        
        // mViewItems follows mItem0 upward, so index i in the list is mItem i.
        if (this instanceof SOSSlideFragment) {
            
            mViewItems = new ArrayList<RoundedImageWithText>(NUM_OF_ITEMS_IN_SOS_SLIDE);
            
            mViewItems.add(mItem0);
            
            mViewItems.add(mItem1);
            
            mViewItems.add(mItem2);
            
            mViewItems.add(mItem3);
            
        } else {
            
            mViewItems = new ArrayList<RoundedImageWithText>(NUM_OF_ITEMS_IN_SLIDE);
            
            mViewItems.add(mItem0);
            
            mViewItems.add(mItem1);
            
            mViewItems.add(mItem2);
            
            mViewItems.add(mItem3);
            
            mViewItems.add(mItem4);
            
            mViewItems.add(mItem5);
        }
        
        // Kept invisible so the first layout, with full-size images, is never seen before the
        // pre-draw listeners shrink them. adjustWholeView reveals it.
        mRootView.setVisibility(View.INVISIBLE);
        //To pre-adjust all the following views.
        for (int i = 0; i < mViewItems.size(); i++) {
            adjustSize(mViewItems.get(i));
        }
        
        adjustWholeView();
        Log.e("UIU", "UI Fragment creates here" );
        return mRootView;
    }
    
    protected void adjustWholeView() {
    	// Makes the root visible 100 ms after creation, giving the pre-draw resizes a chance to
    	// run first.
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRootView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	/**
	 * Skips all work once the fragment is detached from its activity.
	 */
	protected void adjustButtonSize(final Button btnSOSCall) {
    	if (this.getActivity() == null) {
            return;
        }
		// The button first fills its parent with 15 dp margins, so its first measurement reflects
		// the space available.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.setMargins(Utils.dpToPx(15), Utils.dpToPx(15), Utils.dpToPx(15), Utils.dpToPx(15));
		btnSOSCall.setLayoutParams(params);
		btnSOSCall.invalidate();
		
		/**
		 * This portion would be dependent on the other views in the slide. Our aim would be to fill the 
		 * space available in the slide. So it would use the width and height available and then choose 
		 * the smaller of the two to set the dimensions of the Button.
		 */
		btnSOSCall.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //to make sure this code is invoked only once
                btnSOSCall.getViewTreeObserver().removeOnPreDrawListener(this);
                // The name width holds the measured height and height holds the measured width.
                // The smaller one becomes the square side: 300 px wide by 200 px tall gives
                // width=200, height=300, and a 200×200 button.
                int width = btnSOSCall.getMeasuredHeight();
                int height = btnSOSCall.getMeasuredWidth();
                if (width > height) {
                	// The new params carry only the two centering rules, so the 15 dp margins set
                	// earlier no longer apply after this pass.
                	UIUFragment.this.params = new RelativeLayout.LayoutParams(height, height);
                } else {
                	UIUFragment.this.params = new RelativeLayout.LayoutParams(width, width);
                }
                UIUFragment.this.params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                UIUFragment.this.params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                btnSOSCall.setLayoutParams(UIUFragment.this.params);
                btnSOSCall.invalidate();
                // Returning true lets this frame draw; the new size is picked up by the relayout
                // that setLayoutParams requests.
                return true;
            }
        });
    }

	/**
	 * Same two-step resize as adjustButtonSize, applied to an item's image. The usable height here
	 * is reduced by the item spacing and the image top margin.
	 */
	protected void adjustSize(final RoundedImageWithText imageWithText) {
        if (this.getActivity() == null) {
            return;
        }
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(2, R.id.mc_nativeAd_mainTV);
		imageWithText.getImage().setLayoutParams(params);
		imageWithText.getImage().invalidate();
		
		/**
		 * This portion would be dependent on the other views in the slide. Our aim would be to fill the 
		 * space available in the slide. So it would use the width and height available and then choose 
		 * the smaller of the two to set the dimensions of the ImageView.
		 */
		imageWithText.getImage().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //to make sure this code is invoked only once
            	imageWithText.getImage().getViewTreeObserver().removeOnPreDrawListener(this);
                // As in adjustButtonSize, width holds the measured height and height holds the
                // measured width.
                int width = imageWithText.getImage().getMeasuredHeight();
                int height = imageWithText.getImage().getMeasuredWidth();
                
                /*
                 * The space left in the height is the measured height minus the item vertical spacing and the top margin of the image
                 */
                width = (int) (width - WiserApp.mContext.getResources().getDimension(R.dimen.home_silde_vertical_spacing) -  WiserApp.mContext.getResources().getDimensionPixelSize(R.dimen.home_element_image_top_margin));
                if (width > height) {
                	UIUFragment.this.params = new RelativeLayout.LayoutParams(height, height);
                	// Every item writes the same key, so the stored value is whichever image's
                	// listener ran last.
                	tinyDB.putInt("resize_image", height);
                } else {
                	UIUFragment.this.params = new RelativeLayout.LayoutParams(width, width);
                	tinyDB.putInt("resize_image", width);
                }
                UIUFragment.this.params.addRule(2, R.id.mc_nativeAd_mainTV);
                UIUFragment.this.params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imageWithText.getImage().setLayoutParams(UIUFragment.this.params);
                imageWithText.getImage().invalidate();
                return true;
            }
        });
    }
	
	/**
	 * Runs the same steps as adjustSize: the image fills the parent first, and then on the first
	 * pre-draw it is set to the smaller of the reduced height and the width.
	 */
	protected void adjustSizeParams(final RoundedImageWithText imageWithText,final int i) {
        if (this.getActivity() == null) {
            return;
        }
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(2, R.id.mc_nativeAd_mainTV);
		imageWithText.getImage().setLayoutParams(params);
		imageWithText.getImage().invalidate();
		
		/**
		 * This portion would be dependent on the other views in the slide. Our aim would be to fill the 
		 * space available in the slide. So it would use the width and height available and then choose 
		 * the smaller of the two to set the dimensions of the ImageView.
		 */
		imageWithText.getImage().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //to make sure this code is invoked only once
            	imageWithText.getImage().getViewTreeObserver().removeOnPreDrawListener(this);
                int width = imageWithText.getImage().getMeasuredHeight();
                int height = imageWithText.getImage().getMeasuredWidth();
                
                /**
                 * Actual space acquired for the image: the measured height minus the vertical spacing between items and the top margin of the image.
                 */
                width = (int) (width - WiserApp.mContext.getResources().getDimension(R.dimen.home_silde_vertical_spacing) -  WiserApp.mContext.getResources().getDimensionPixelSize(R.dimen.home_element_image_top_margin));
                if (width > height) {
                	UIUFragment.this.params = new RelativeLayout.LayoutParams(height, height);
                	tinyDB.putInt("resize_image", height);
                } else {
                	UIUFragment.this.params = new RelativeLayout.LayoutParams(width, width);
                	tinyDB.putInt("resize_image", width);
                }
                UIUFragment.this.params.addRule(2, R.id.mc_nativeAd_mainTV);
                UIUFragment.this.params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                imageWithText.getImage().setLayoutParams(UIUFragment.this.params);
                imageWithText.getImage().invalidate();
                return true;
            }
        });
    }

    /**
     * Only the six home item ids get a label. Any other id, including the SOS items and the SOS
     * button, leaves text empty, and the alert is still shown.
     */
    @Override
    public void onClick(View v) {
        String text = "";
        switch (v.getId()) {
        case R.id.home_item_0:
            text = "item 1";
            break;
        case R.id.home_item_1:
            text = "item 2";
            break;
        case R.id.home_item_2:
            text = "item 3";
            break;
        case R.id.home_item_3:
            text = "item 4";
            break;
        case R.id.home_item_4:
            text = "item 5";
            break;
        case R.id.home_item_5:
            text = "item 6";
            break;
        }
        Utils.showAlert(getActivity(), text, getResources().getColor(R.color.home_slide_title_color));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false does not consume the touch, so the button's click listener still fires.
        return false;
    }

    /**
     * Returns null until onCreateView has set mRootView.
     */
    protected View findViewById(int id) {
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }
        return null;
    }

    @Override
    public void onResume() {
       
        super.onResume();
      
    }

    /**
     * Must be called after onCreateView, because mHeader is assigned there.
     */
    protected void setHeaderBackground(int backgroundResid) {
        mHeader.setBackgroundResource(backgroundResid);
    }
    
    /**
     * Sizes every item's image to one shared square, derived from the container's measured height
     * and capped at the standard image size.
     */
    protected void calculateItemSize(final View container) {
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // While not added, the listener stays registered and this draw is cancelled, so
                // the calculation is retried on a later pass.
                if (!isAdded()) {
                    return false;
                }
                Resources resources = getResources();
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                // The name layoutHeight holds the container's measured width; it is only used to
                // derive width_desired.
                int layoutHeight = container.getMeasuredWidth();
                // The padding is truncated to int before being multiplied by four. Example: 600 px
                // tall with 10 px padding leaves 560 px.
                float availableHeightForItems = container.getMeasuredHeight() -
                        (int) resources.getDimension(R.dimen.home_content_container_vertical_padding) * 4;
                float textHeight = resources.getDimension(R.dimen.home_element_lable_size);
                float sapce = resources.getDimension(R.dimen.home_silde_vertical_spacing);
                int topMargin = resources.getDimensionPixelSize(R.dimen.home_element_image_top_margin);
                // Continuing the example, with 40 px text, 16 px spacing and an 8 px margin,
                // 560-40-16-8=496. With a 120 px image size the minimum is 120, so every image
                // becomes 120×120.
                int height_desired = (int) Math.min(
                		availableHeightForItems - textHeight - sapce - topMargin,
                        resources.getDimension(R.dimen.home_element_image_size));
                // One params instance is shared by every item, so all images get the same size and
                // top margin.
                RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(height_desired, height_desired);
                gridParams.setMargins(0, topMargin, 0, 0 );
                gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Half the container width less twice the default padding: a 720 px width with 16
                // px padding gives 360-32=328.
                int width_desired = layoutHeight / 2 - (int) (getResources().getDimension(R.dimen.default_layout_padding) * 2);
                configureSIngleItem(mItem0, height_desired, gridParams, width_desired);
                configureSIngleItem(mItem1, height_desired, gridParams, width_desired);
                configureSIngleItem(mItem2, height_desired, gridParams, width_desired);
                configureSIngleItem(mItem3, height_desired, gridParams, width_desired);
                configureSIngleItem(mItem4, height_desired, gridParams, width_desired);
                // Only the home container has a sixth item to configure.
                if (container == home_slide_container) {
                    configureSIngleItem(mItem5, height_desired, gridParams, width_desired);
                }
                // Returning false cancels this frame, so the next pass draws with the new image
                // params.
                return false;
            }
        });
    }

    /**
     * Applies only gridParams to the item's image; the two size arguments do not change the item.
     */
    private void configureSIngleItem(RoundedImageWithText item, int height_desired, RelativeLayout.LayoutParams gridParams, int width_desired) {
        item.getImage().setLayoutParams(gridParams);
    }
}
