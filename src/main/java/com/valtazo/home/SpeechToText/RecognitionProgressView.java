package com.valtazo.home.SpeechToText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Coloured bars that show the speech recognizer listening: while playing they sway, and they rise
 * with the loudness of the speech heard. It takes the recognizer's events and passes them on to
 * the caller's listener.
 */
public class RecognitionProgressView extends View implements RecognitionListener {

    private static final int BAR_WIDTH_DP = 10;
    private static final int BAR_SPACING_DP = 6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private RecognitionListener mListener = new RecognitionListenerAdapter();
    private int[] mColors = {0xFF888888};
    private int[] mMaxHeights = new int[5];
    /**
     * Loudness of the last sound heard, 0 to 1; 0 while nobody speaks.
     */
    private float mLevel;
    private boolean mPlaying;

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        recognizer.setRecognitionListener(this);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        mListener = listener;
    }

    public void setColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    /**
     * One bar per entry, at most this tall.
     */
    public void setBarMaxHeightsInDp(int[] heights) {
        mMaxHeights = new int[heights.length];
        for (int i = 0; i < heights.length; i++) {
            mMaxHeights[i] = (int) (heights[i] * mDensity);
        }
        invalidate();
    }

    public void play() {
        mPlaying = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = BAR_WIDTH_DP * mDensity;
        float spacing = BAR_SPACING_DP * mDensity;
        float left = (getWidth() - mMaxHeights.length * (barWidth + spacing) + spacing) / 2;
        float time = SystemClock.uptimeMillis() / 150f;
        for (int i = 0; i < mMaxHeights.length; i++) {
            // swaying while waiting, raised by the loudness while speech is heard
            float share = mPlaying ? Math.max(mLevel, 0.25f + 0.15f * (float) Math.sin(time + i)) : 0.25f;
            float height = Math.max(barWidth, mMaxHeights[i] * share);
            float top = (getHeight() - height) / 2;
            mPaint.setColor(mColors[i % mColors.length]);
            canvas.drawRoundRect(left, top, left + barWidth, top + height, barWidth / 2, barWidth / 2, mPaint);
            left += barWidth + spacing;
        }
        if (mPlaying) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        mListener.onReadyForSpeech(params);
    }

    @Override
    public void onBeginningOfSpeech() {
        mListener.onBeginningOfSpeech();
    }

    /**
     * The recognizer reports loudness from about -2 dB (silence) to 10 dB.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        mLevel = Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
        mListener.onRmsChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        mListener.onBufferReceived(buffer);
    }

    @Override
    public void onEndOfSpeech() {
        mLevel = 0;
        mListener.onEndOfSpeech();
    }

    @Override
    public void onError(int error) {
        mLevel = 0;
        mListener.onError(error);
    }

    @Override
    public void onResults(Bundle results) {
        mLevel = 0;
        mListener.onResults(results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        mListener.onPartialResults(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        mListener.onEvent(eventType, params);
    }
}
