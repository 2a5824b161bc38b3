/*
 * Shows a phone keypad that builds a dialed number in mPhoneNumber, plays a DTMF tone for each key
 * and mirrors the number into a text view. onCreateView wires every key through setClickListener,
 * which also styles the letter part of the digit labels. The shared onClick appends the key's
 * character, while the call key hands the current number to the host activity. The host must
 * implement callBack, which onAttach enforces. The delete button removes one character on click or
 * clears the number on long press.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtazo.home.R;
import com.valtazo.home.views.CustomTextView;

public class DialerFragment extends Fragment implements View.OnClickListener{

	/**
	 * Created on each view creation at volume 100 on the ring stream; each key press other than
	 * call plays a 150 ms tone through it.
	 */
	private ToneGenerator mTone;
	private CustomTextView mDigitsTv;
	private View mRootView;
	/**
	 * The number typed so far; it starts empty, grows by one character per key and is the only
	 * source of the display text.
	 */
	protected String mPhoneNumber = "";
	private callBack mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.dialer_fragment, null);
		mTone = new ToneGenerator(AudioManager.STREAM_RING, 100);
		mDigitsTv = (CustomTextView) mRootView.findViewById(R.id.dialer_phone_number);
		View delBtn = mRootView.findViewById(R.id.dialer_delete_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number has nothing to delete, and the check keeps substring from
				// getting a negative end index; otherwise "555" becomes "55".
				if(!TextUtils.isEmpty(mPhoneNumber)){
					mPhoneNumber = mPhoneNumber.substring(0, mPhoneNumber.length()-1);
					updatePhoneNumberDisplay();
				}
			}
		});
		delBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mPhoneNumber="";
				updatePhoneNumberDisplay();
				// Returning true consumes the long press, so the regular click does not also
				// delete a character.
				return true;
			}
		});
		setClickListener(R.id.numpad0);
		setClickListener(R.id.numpad1);
		setClickListener(R.id.numpad2);
		setClickListener(R.id.numpad3);
		setClickListener(R.id.numpad4);
		setClickListener(R.id.numpad5);
		setClickListener(R.id.numpad6);
		setClickListener(R.id.numpad7);
		setClickListener(R.id.numpad8);
		setClickListener(R.id.numpad9);
		setClickListener(R.id.numpad_pound);
		setClickListener(R.id.numpad_star);
		setClickListener(R.id.dialer_call_btn);
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time if the host cannot receive onCallClicked, so the cast below cannot
		// fail later.
		if(!(activity instanceof callBack)){
			throw new IllegalStateException("Dialer Fragment must be used in callback activity");
		}
		mListener = (callBack) activity;
	}

	@Override
	public void onClick(View v) {
		// This default is only a fallback: each digit case overwrites it, and the call case
		// returns before it is used.
		int tone = ToneGenerator.TONE_DTMF_9;
        switch (v.getId()) {
            case R.id.numpad0:
            	mPhoneNumber += "0";
                tone = ToneGenerator.TONE_DTMF_0;
                break;
            case R.id.numpad1:
            	mPhoneNumber += "1";
                tone = ToneGenerator.TONE_DTMF_1;
                break;
            case R.id.numpad2:
            	mPhoneNumber += "2";
                tone = ToneGenerator.TONE_DTMF_2;
                break;
            case R.id.numpad3:
            	mPhoneNumber += "3";
                tone = ToneGenerator.TONE_DTMF_3;
                break;
            case R.id.numpad4:
            	mPhoneNumber += "4";
                tone = ToneGenerator.TONE_DTMF_4;
                break;
            case R.id.numpad5:
            	mPhoneNumber += "5";
                tone = ToneGenerator.TONE_DTMF_5;
                break;
            case R.id.numpad6:
            	mPhoneNumber += "6";
                tone = ToneGenerator.TONE_DTMF_6;
                break;
            case R.id.numpad7:
            	mPhoneNumber += "7";
                tone = ToneGenerator.TONE_DTMF_7;
                break;
            case R.id.numpad8:
            	mPhoneNumber += "8";
                tone = ToneGenerator.TONE_DTMF_8;
                break;
            case R.id.numpad9:
            	mPhoneNumber += "9";
                tone = ToneGenerator.TONE_DTMF_9;
                break;
            case R.id.numpad_star:
            	mPhoneNumber += "*";
                tone = ToneGenerator.TONE_DTMF_P;
                break;
            case R.id.numpad_pound:
            	mPhoneNumber += "#";
        		tone = ToneGenerator.TONE_DTMF_S;
                break;
            // The number is passed as typed, possibly empty, and the early return means no tone
            // plays and the display is not refreshed.
            case R.id.dialer_call_btn:
            	if(mListener!=null){
            		mListener.onCallClicked(mPhoneNumber);
            	}
            	return;
        }
        // Reached by every key except call.
        mTone.startTone(tone, 150);
        updatePhoneNumberDisplay();
	}

	/**
	 * Registers this fragment as the click listener for the view. For digits 1 to 9 it also
	 * replaces the label with a styled digit-plus-letters string, while 0, star, pound and call
	 * keep the labels from the layout.
	 */
	private void setClickListener(int id){
		mRootView.findViewById(id).setOnClickListener(this);
		switch(id){
		case R.id.numpad1:
			 setDigitText(id, "1 ");
			 break;
		case R.id.numpad2:
			setDigitText(id, "2ABC ");
			 break;
		case R.id.numpad3:
			setDigitText(id, "3DEF ");
			 break;
		case R.id.numpad4:
			setDigitText(id, "4 GHI");
			 break;
		case R.id.numpad5:
			setDigitText(id, "5JKL ");
			 break;
		case R.id.numpad6:
			setDigitText(id, "6MNO ");
			 break;
		case R.id.numpad7:
			setDigitText(id, "7PQRS");
			 break;
		case R.id.numpad8:
			setDigitText(id, "8TUV ");
			 break;
		case R.id.numpad9:
			setDigitText(id, "9WXYZ");
			 break;
		}
	}
	
	/**
	 * Leaves the first character in the view's own style and applies numpad_size and
	 * numpad_letter_color from index 1 to the end. For "2ABC ", only "2" keeps the default look
	 * while "ABC " gets both spans, so every label string needs at least one character.
	 */
	private void setDigitText(int id, String str){
		CustomTextView tv = (CustomTextView) mRootView.findViewById(id);
		Spannable span = new SpannableString(str);
		int size = getResources().getDimensionPixelSize(R.dimen.numpad_size);
		int color = getResources().getColor(R.color.numpad_letter_color);
		span.setSpan(new AbsoluteSizeSpan(size), 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(span);
	}
	
	private void updatePhoneNumberDisplay(){
		mDigitsTv.setText(mPhoneNumber);
	}
	
	/**
	 * Implemented by the hosting activity to receive the typed number when the call key is
	 * pressed.
	 */
	public interface callBack{
		public void onCallClicked(String phoneNumber);
	}
}
