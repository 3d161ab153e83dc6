/*
 * Full-screen dialog that shows the device type layout but attaches no click listeners to its
 * buttons.
 */
package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;

public class Select_DeviceType_Dialog extends Dialog {

	public Select_DeviceType_Dialog(Context context) {
		super(context,R.style.ThemeDialogCustomFullScreen);
		
		this.setContentView(R.layout.select_devicetype_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
	}
}
