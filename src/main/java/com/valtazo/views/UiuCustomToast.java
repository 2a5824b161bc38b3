/*
 * Builds a toast from a custom inflated layout showing the given message. Each constructor stores
 * the context, message and type, then inflates the view once. getToastMessage wraps that view in a
 * new Toast on each call.
 */
package com.valtazo.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valtazo.home.R;
import com.valtazo.home.views.CustomTextView;

public class UiuCustomToast {

	public enum TOAST_TYPE {
		TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT
	}

	private CustomTextView mMsgTextView;
	private static final String TAG = "UiuCustomToast";
	private Context mContext;
	private String mToastMsg;
	private TOAST_TYPE mToastType;
	private View mTosatView;
	private static final int TOAST_DISPLAY_TIME = 1200;

	public UiuCustomToast(Context ctx, String msg, TOAST_TYPE toastType) {
		mContext = ctx;
		mToastMsg = msg;
		mToastType = toastType;
		initFields();
	}

	public UiuCustomToast(Context ctx, int resMsg, TOAST_TYPE toastType) {
		mContext = ctx;
		mToastMsg = mContext.getString(resMsg);
		mToastType = toastType;
		initFields();
	}

	private void initFields() {
		// The context must be an Activity, because the cast is needed to reach its layout
		// inflater; any other Context throws ClassCastException here.
		mTosatView = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.uiu_custom_toast, null);
		mMsgTextView = (CustomTextView) mTosatView
				.findViewById(R.id.toast_text);
		mMsgTextView.setText(mToastMsg);
		// Only BOTTOM_LEFT replaces the background; the other types keep the layout's own. A null
		// type throws NullPointerException at this switch.
		switch (mToastType) {
		case BOTTOM_LEFT:
			mTosatView
					.setBackgroundResource(R.drawable.tip_overlay_background_bottom_left);
			break;
		case TOP_LEFT:
			break;
		case TOP_RIGHT:
			break;
		default:
			break;
		}
	}

	public Toast getToastMessage() {
		Toast uiuToast = new Toast(mContext);
		uiuToast.setDuration(TOAST_DISPLAY_TIME);
		uiuToast.setView(mTosatView);
		return uiuToast;
	}

}
