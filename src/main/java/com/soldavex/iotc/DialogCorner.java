/*
 * Creates a dialog with the given theme that shows the caller's view, with its window centred on
 * screen; the shorter constructor passes WIDTH_DEF and HEIGHT_DEF to the full one.
 */
package com.soldavex.iotc;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogCorner extends Dialog {
	private static final int WIDTH_DEF = 480;
	private static final int HEIGHT_DEF = 800;

	public DialogCorner(Context context, View view, int theme) {
		this(context, WIDTH_DEF, HEIGHT_DEF, view, theme);
	}

	public DialogCorner(Context context, int width, int height,
			View view, int theme) {
		super(context,theme);

		setContentView(view);

		// The window exists once the content view is set; its layout attributes are read, the
		// gravity is changed and the attributes are written back to apply it.
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();

		/* Parámetros de gravedad de dialog */
		params.gravity = Gravity.CENTER;

		/* Cambiar propiedades de dialog */
		win.setAttributes(params);
	}
	
}
