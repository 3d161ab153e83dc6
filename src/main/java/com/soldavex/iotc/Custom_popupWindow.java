package com.soldavex.iotc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Drop-down menus of the DVR live view. The caller shows the returned window where it wants it.
 */
public class Custom_popupWindow {

	/** The channel menu: one row per channel, "CH1", "CH2" ...; a tap calls btnChangeCh. */
	public static final int MENU_CHANNEL = 2;

	public interface OnPopupWindowClickListener {
		void btnChangeCh(int position);

		void btnAddMonitor(HashMap<Integer, Boolean> map, int index);

		void btnPhoto(int index);
	}

	/**
	 * Fills content with count rows for the menu of the given type, the selected row
	 * highlighted, and wraps it in a focusable window that closes on an outside touch or after a
	 * row is tapped. MENU_CHANNEL is the only menu type the screens open.
	 */
	public static PopupWindow menuPopupWindowNewInstance(Context context, LinearLayout content,
			final OnPopupWindowClickListener listener, int type, int count, int selected) {
		content.removeAllViews();
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		final PopupWindow popupWindow = new PopupWindow(content,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView row = new TextView(context);
			row.setText("CH" + (i + 1));
			row.setGravity(Gravity.CENTER);
			row.setPadding(padding * 2, padding, padding * 2, padding);
			row.setTextColor(i == selected ? Color.WHITE : Color.BLACK);
			row.setBackgroundColor(i == selected ? Color.DKGRAY : Color.WHITE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					listener.btnChangeCh(position);
				}
			});
			content.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}
}
