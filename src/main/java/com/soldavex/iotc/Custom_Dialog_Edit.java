package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A question with a left and a right button (callers put No left and Yes right). A click only
 * reports the button to the listener; the listener closes the dialog.
 */
public class Custom_Dialog_Edit extends Dialog {

	private On_button_click_listener mListener;

	public interface On_button_click_listener {
		void right_click();

		void left_click();
	}

	/**
	 * @param showAlarm shows the warning icon above the message
	 */
	public Custom_Dialog_Edit(Context context, String message, String leftText, String rightText, boolean showAlarm) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_two_button);
		((TextView) findViewById(R.id.txt_dialog_message)).setText(message);
		findViewById(R.id.img_dialog_alarm).setVisibility(showAlarm ? View.VISIBLE : View.GONE);
		Button btnLeft = (Button) findViewById(R.id.btn_dialog_left);
		Button btnRight = (Button) findViewById(R.id.btn_dialog_right);
		btnLeft.setText(leftText);
		btnRight.setText(rightText);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.left_click();
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.right_click();
				}
			}
		});
	}

	public void setOn_button_click_Listener(On_button_click_listener listener) {
		mListener = listener;
	}
}
