/*
 * Builds a home slide screen whose six image-with-text items, header and tip text come from one
 * inflated layout, and shows a short toast naming the tapped item. onCreateView stores the root
 * view and item references, then registers a one-time pre-draw listener. That listener, once the
 * container has been measured, sizes every item image to fit three rows. setHeaderBackground and
 * findViewById rely on onCreateView having run first, because they read the views it stores.
 */
package com.valtazo.home.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtazo.home.R;
import com.valtazo.views.CustomTextView;
import com.valtazo.views.RoundedImageWithText;

public class UIUFragment extends Fragment implements View.OnClickListener {

	/**
	 * Null until onCreateView inflates the layout; findViewById checks it so it returns null
	 * instead of throwing.
	 */
	protected View mRootView;

	// slide item positions
	public static final int SLIDE_ITEM_POSITION_0 = 0;
	public static final int SLIDE_ITEM_POSITION_1 = 1;
	public static final int SLIDE_ITEM_POSITION_2 = 2;
	public static final int SLIDE_ITEM_POSITION_3 = 3;
	public static final int SLIDE_ITEM_POSITION_4 = 4;
	public static final int SLIDE_ITEM_POSITION_5 = 5;

	protected TextView mTitle;
	protected RelativeLayout mHeader;

	protected RoundedImageWithText mItem0;
	protected RoundedImageWithText mItem1;
	protected RoundedImageWithText mItem2;
	protected RoundedImageWithText mItem3;
	protected RoundedImageWithText mItem4;
	protected RoundedImageWithText mItem5;

	// parameters name in bundle
	public static final String ARG_TITLE = "title";
	public static final String ARG_TYPE = "type";

	/**
	 * Static, so each onCreateView overwrites the one application context shared by every instance
	 * of this fragment.
	 */
	public static Context mContext;
	public static int MSGCODE_MESSAGE_ADD_ITEM = 2;
	public static int MSGCODE_MESSAGE_ADD_EMPTY_CASE = 3;

	protected CustomTextView mTipTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = container.getContext().getApplicationContext();
		// Inflated without a parent, so the layout's own root layout_ attributes are not applied
		// against the container.
		mRootView = inflater.inflate(R.layout.home_slide_fragment2, null);

		mTitle = (TextView) mRootView.findViewById(R.id.home_slide_title);
		mHeader = (RelativeLayout) mRootView.findViewById(R.id.relative_layout_header);

		// get the 6 items container
		mItem0 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_0);
		mItem1 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_1);
		mItem2 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_2);
		mItem3 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_3);
		mItem4 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_4);
		mItem5 = (RoundedImageWithText) mRootView.findViewById(R.id.home_item_5);

		// initialise the tip text view
		mTipTextView = (CustomTextView) mRootView.findViewById(R.id.tip_text);

		mItem0.setOnClickListener(this);
		mItem1.setOnClickListener(this);
		mItem2.setOnClickListener(this);
		mItem3.setOnClickListener(this);
		mItem4.setOnClickListener(this);
		mItem5.setOnClickListener(this);

		// Must run after mRootView is assigned, since calculateItemSize finds the container
		// through findViewById.
		calculateItemSize();

		return mRootView;
	}

	@Override
	public void onClick(View v) {
		String msg = "";
		// An id outside the six items leaves msg empty, so an empty toast still shows.
		switch (v.getId()) {
		case R.id.home_item_0:
			msg = "item 1";			
			break;
		case R.id.home_item_1:
			msg = "item 2";
			break;
		case R.id.home_item_2:
			msg = "item 3";
			break;
		case R.id.home_item_3:
			msg = "item 4";
			break;
		case R.id.home_item_4:
			msg = "item 5";
			break;
		case R.id.home_item_5:
			msg = "item 6";
			break;

		}
		
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected View findViewById(int id) {
		if (mRootView != null)
			return mRootView.findViewById(id);
		else
			return null;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	protected void setHeaderBackground(int resId) {
		mHeader.setBackgroundResource(resId);

	}

	private void calculateItemSize() {
		final View container = findViewById(R.id.home_slide_container);
		final ViewTreeObserver observer = container.getViewTreeObserver();

		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int itemSize;
				int itemWidth;

				Resources res = getResources();

				ViewTreeObserver observer = container.getViewTreeObserver();
				// Removed on the first call so the sizing runs once, not on every frame.
				observer.removeOnPreDrawListener(this);

				int w = container.getMeasuredWidth();
				int h = container.getMeasuredHeight();

				// we start from item height
				float itemHeight = (float) (h - (int) res.getDimension(R.dimen.home_content_container_vertical_padding) * 2)
						/ (float) 3.0;

				float labelSize = res.getDimension(R.dimen.home_element_lable_size);
				float padding = res.getDimension(R.dimen.home_silde_vertical_spacing);
				int marginTop = res.getDimensionPixelSize(R.dimen.home_element_image_top_margin);

				// Each row gets a third of the padded height, then the label, spacing and top
				// margin are subtracted. Example: h=900 with 20px padding gives (900-40)/3=286.67,
				// and 286.67-30-16-10=230.67.
				itemHeight = itemHeight - labelSize - padding - marginTop;

				// Caps the image at its designed size; in the example above, a 200px cap turns
				// 230.67 into 200.
				itemHeight = Math.min(itemHeight, res.getDimension(R.dimen.home_element_image_size));
				// the image is square: its width equals its height
				itemSize = (int) itemHeight;

				// A single square LayoutParams instance is built once and handed to all six
				// images.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) itemHeight, (int) itemHeight);
				lp.setMargins(0, marginTop, 0, 0);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

				// Half the container width minus two layout paddings; for example w=720 with 16px
				// padding gives 360-32=328.
				itemWidth = w / 2;
				itemWidth -= (int) (2.0F * getResources().getDimension(R.dimen.default_layout_padding));
				configureSIngleItem(mItem0, itemSize, lp, itemWidth);
				configureSIngleItem(mItem2, itemSize, lp, itemWidth);
				configureSIngleItem(mItem4, itemSize, lp, itemWidth);

				configureSIngleItem(mItem1, itemSize, lp, itemWidth);
				configureSIngleItem(mItem3, itemSize, lp, itemWidth);
				configureSIngleItem(mItem5, itemSize, lp, itemWidth);

				// Returning false cancels this draw pass, so the next frame is drawn with the new
				// image sizes.
				return false;
			}

		});

	}

	/**
	 * Only the layout params reach the item's image; the padding and itemWidth arguments are not
	 * read here.
	 */
	private void configureSIngleItem(RoundedImageWithText item, int padding, RelativeLayout.LayoutParams lp, int itemWidth) {
		item.getImage().setLayoutParams(lp);

	}

}
