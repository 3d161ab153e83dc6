package com.soldavex.iotc;

import android.content.Context;
import android.view.View;

/**
 * The one-button message of the device password flows (wrong old password, passwords do not
 * match ...). Its button closes the dialog and calls clickyes on the listener last registered
 * (the screen that shows the dialog registers itself), so the screen can open its password form
 * again.
 */
public class Custom_OkPW_Dialog extends Custom_Ok_Dialog {

	/** Index passed to clickyes for the dialog's only button. */
	public static final int BUTTON_YES = 0;

	private static DialogListener sListener;

	public interface DialogListener {
		void clickyes(int index);
	}

	public static void registDialogListener(DialogListener listener) {
		sListener = listener;
	}

	public Custom_OkPW_Dialog(Context context, String message, String buttonText) {
		super(context, message, buttonText);
		findViewById(R.id.btnSingle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (sListener != null) {
					sListener.clickyes(BUTTON_YES);
				}
			}
		});
	}
}
