package com.soldavex.iotc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.soldavex.iotc.R;

/**
 * A spinner shown while the camera SDK starts; it cannot be cancelled by the user.
 */
public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_wait);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
