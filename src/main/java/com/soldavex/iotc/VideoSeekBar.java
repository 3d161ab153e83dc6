/*
 * Builds the bubble, a PopupWindow, on the first showSeekDialog and reuses it; later calls only
 * change its text, measure it again and move it. The bubble sits over the current progress, so
 * callers should set the progress before calling showSeekDialog.
 */
package com.soldavex.iotc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The playback progress bar. While the user drags, showSeekDialog puts a small bubble with the
 * given text (the time under the thumb) above the thumb; hideSeekDialog removes it.
 */
public class VideoSeekBar extends SeekBar {

	private PopupWindow mSeekDialog;
	private TextView mSeekText;

	public VideoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showSeekDialog(String text) {
		// A bar with no window token is not attached, so the popup has nothing to anchor to and
		// the call does nothing.
		if (getWindowToken() == null) {
			return;
		}
		if (mSeekDialog == null) {
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
					getResources().getDisplayMetrics());
			mSeekText = new TextView(getContext());
			mSeekText.setTextColor(Color.WHITE);
			mSeekText.setGravity(Gravity.CENTER);
			mSeekText.setPadding(padding, padding, padding, padding);
			mSeekText.setBackgroundColor(0xCC000000);
			mSeekDialog = new PopupWindow(mSeekText, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mSeekDialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		mSeekText.setText(text);
		mSeekText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int bubbleWidth = mSeekText.getMeasuredWidth();
		int bubbleHeight = mSeekText.getMeasuredHeight();
		// Centre the bubble over the thumb, just above the bar.
		int x = thumbCenterX() - bubbleWidth / 2;
		// showAsDropDown puts the popup below its anchor, so moving it up by the bar's height plus
		// the bubble's height puts it above the bar.
		int y = -getHeight() - bubbleHeight;
		if (mSeekDialog.isShowing()) {
			mSeekDialog.update(this, x, y, bubbleWidth, bubbleHeight);
		} else {
			mSeekDialog.showAsDropDown(this, x, y);
		}
	}

	public void hideSeekDialog() {
		if (mSeekDialog != null && mSeekDialog.isShowing()) {
			mSeekDialog.dismiss();
		}
	}

	private int thumbCenterX() {
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		// A max of 0 keeps the thumb at the left padding. Example: padding 10 on each side, width
		// 220, max 100, progress 25 gives 10 + 200 × 0.25 = 60.
		float scale = getMax() > 0 ? (float) getProgress() / getMax() : 0f;
		return getPaddingLeft() + (int) (available * scale);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dismissing here keeps the popup from outliving the view it is anchored to.
		hideSeekDialog();
		super.onDetachedFromWindow();
	}
}
