package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message with one button (btnSingle) that closes the dialog. A caller that needs more looks
 * the button up after show() and sets its own click listener.
 */
public class Custom_Ok_Dialog extends Dialog {

	public Custom_Ok_Dialog(Context context, String message, String buttonText) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom_ok);
		((TextView) findViewById(R.id.txt_dialog_message)).setText(message);
		Button btnSingle = (Button) findViewById(R.id.btnSingle);
		btnSingle.setText(buttonText);
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
