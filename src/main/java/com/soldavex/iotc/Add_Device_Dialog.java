/*
 * Bottom-anchored dialog that shows the add_device_dialog layout at full width and content height
 * in the custom full-screen dialog theme; the back key or a tap outside dismisses it.
 */
package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class Add_Device_Dialog  extends Dialog{
    public Add_Device_Dialog(Context paramContext) {
        super(paramContext, R.style.ThemeDialogCustomFullScreen);
        setContentView(R.layout.add_device_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }
}
