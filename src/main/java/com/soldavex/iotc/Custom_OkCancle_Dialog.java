package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A question with an OK and a Cancel button. Both close the dialog; OK then calls ok() and
 * Cancel calls cancel() on the listener set with SetDialogListener (one listener for the whole
 * app, set by the screen that shows the dialog).
 */
public class Custom_OkCancle_Dialog extends Dialog {

	private static OkCancelDialogListener sListener;

	public interface OkCancelDialogListener {
		void ok();

		void cancel();
	}

	public static void SetDialogListener(OkCancelDialogListener listener) {
		sListener = listener;
	}

	/**
	 * With the app's own "OK" and "Cancel" texts.
	 */
	public Custom_OkCancle_Dialog(Context context, String message) {
		this(context, message, context.getText(R.string.ok).toString(),
				context.getText(R.string.str_cancel).toString());
	}

	public Custom_OkCancle_Dialog(Context context, String message, String okText, String cancelText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_two_button);
		((TextView) findViewById(R.id.txt_dialog_message)).setText(message);
		Button btnOk = (Button) findViewById(R.id.btn_dialog_left);
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_right);
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (sListener != null) {
					sListener.ok();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (sListener != null) {
					sListener.cancel();
				}
			}
		});
	}

	/**
	 * Shows or hides the warning icon above the message.
	 */
	public void isShowAlarm(boolean show) {
		findViewById(R.id.img_dialog_alarm).setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
