/*
 * Shows the length list with a check on the incoming choice and sends a tapped length to the
 * matching camera. The screen closes with a result only when the camera confirms the change. The
 * listener is registered in onCreate and removed in onDestroy. mPosition carries the tapped row
 * from the click to the 2392 reply.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.iot.fragment.HomeFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.setting.Setting_State;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Choice of the alarm recording length. Like the caller, it works with positions of
 * R.array.alarm_rec_durntion_arr: "duration" comes in as the current position and the tapped one
 * goes back under the same key once the camera has taken it. The camera gets seconds (5, 10, 15)
 * in IO 2391 and answers 2392 with a result, 0 for success; the length is then also kept in
 * Setting_State.duration, where EventSettingsActivity reads it.
 */
public class AlarmRecDurationActivity extends Activity {

	private static final String TAG = "AlarmRecDurationActivity";
	/**
	 * Set only from the intent, so the check mark stays on the incoming position while a change is
	 * pending.
	 */
	private int mSelect;
	private String[] mDurationLst;
	private MyCamera mCamera;
	/**
	 * The last tapped row, read when 2392 arrives to work out the seconds and the position to
	 * return.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.lbl_alarm_rec_duration));
		setContentView(R.layout.alarm_rec_duration);

		mSelect = getIntent().getIntExtra("duration", 0);
		mDurationLst = getResources().getStringArray(R.array.alarm_rec_durntion_arr);
		String devUUID = getIntent().getStringExtra("dev_uuid");
		String devUID = getIntent().getStringExtra("dev_uid");
		// Both the UUID and the UID must match, ignoring case. If no camera matches, mCamera stays
		// null and taps do nothing.
		for (MyCamera camera : HomeFragment.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.TK_registerIOTCListener(mListener);
				break;
			}
		}

		ListView list = (ListView) findViewById(R.id.lstAlarmRecDuration);
		list.setAdapter(new DurationAdapter(this));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Debug_Log.i(TAG, "onItemClick.pos=" + position);
				if (mCamera != null) {
					mPosition = position;
					// Always channel 0. Nothing changes here until the camera's reply comes back
					// through mListener.
					mCamera.TK_commandSetAlarmRecDurationWithChannel(0, seconds(position));
				}
			}
		});
	}

	/** Positions 0, 1, 2 of the list are 5, 10 and 15 seconds. */
	private static int seconds(int position) {
		// For example, position 2 gives (2 + 1) * 5 = 15. This matches the list only while the
		// array keeps 5-second steps in this order.
		return (position + 1) * 5;
	}

	private final InterfaceCtrl.SimpleIRegisterIOTCListener mListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, final byte[] data) {
			// Every IO reply from this camera reaches the listener, and all but 2392 are ignored.
			if (avIOCtrlMsgType != 2392) {
				return;
			}
			// The reply is handled on the UI thread because it sets the result, shows toasts and
			// calls finish().
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The first four bytes, read little-endian, are the camera's result code,
					// where 0 means the new length was taken.
					if (Packet.byteArrayToInt_Little(data, 0) == 0) {
						Setting_State.getInstance().duration = seconds(mPosition);
						Intent intent = new Intent();
						intent.putExtra("duration", mPosition);
						setResult(RESULT_OK, intent);
						finish();
						Toast.makeText(AlarmRecDurationActivity.this, getText(R.string.tips_edit_camera_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AlarmRecDurationActivity.this, getText(R.string.tips_edit_camera_fail), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			// Without this step the camera would keep calling a listener that belongs to a
			// destroyed activity.
			mCamera.TK_unregisterIOTCListener(mListener);
		}
		super.onDestroy();
	}

	private class DurationAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DurationAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mDurationLst.length;
		}

		public Object getItem(int position) {
			return mDurationLst[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
			}
			((TextView) convertView.findViewById(R.id.txtName)).setText(mDurationLst[position]);
			// Only the row equal to mSelect shows the check image. Every other row hides it, which
			// also clears recycled views.
			convertView.findViewById(R.id.imgRight).setVisibility(position == mSelect ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
