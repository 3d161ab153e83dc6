/*
 * Lets the user choose between all-day recording and a second recording type for a camera, then
 * sends the choice. onCreate finds the camera whose UID and UUID match the launch extras,
 * registers for its callbacks and fills the list. getRecTypeByPosition turns a row into a type
 * value (4 or 103), and mSelect holds such a value rather than a row index. A click on a row with
 * a different type shows an overlay, arms a 20-second timeout, moves the checkmark and sends the
 * command. The reply reaches handler through receiveIOCtrlData and either finishes with the new
 * type as the "mode" result or restores the previous checkmark.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavex.iotc.camera.MyCamera;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class SetRecModeActivity extends Activity implements IRegisterIOTCListener {

	private static final String TAG = "SetRecModeActivity";
	private MyCamera mCamera;
	private RelativeLayout layout_loading;

	private ListView list;
	/**
	 * The currently checked recording type (4 or 103), not a row index.
	 */
	private int mSelect;
	private String[] mRecModeLst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.app.ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView textViewDialogTitle = (TextView) findViewById(R.id.bar_text);
		textViewDialogTitle.setText(getText(R.string.txtRecordSetting));
		setContentView(R.layout.time_zone_settings);

		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.GONE);

		String devUUID = getIntent().getStringExtra("dev_uuid");
		String devUID = getIntent().getStringExtra("dev_uid");
		// With no "mode" extra this is 0, which no row maps to, so no row is checked.
		mSelect = getIntent().getIntExtra("mode", 0);
		// Row order must agree with getRecTypeByPosition, so row 0 must be the all-day entry.
		mRecModeLst = getResources().getStringArray(R.array.recording_mode_cam);

		// Cameras come from HomeFragment's list. If none matches both IDs, mCamera stays null and
		// clicks do nothing.
		for (MyCamera camera : HomeFragment.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		list = (ListView) findViewById(R.id.lvTimeZone);
		final NicnameAdapter adapter = new NicnameAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int mode = getRecTypeByPosition(position);
				Debug_Log.i(TAG, "onItemClick.pos=" + position);
				// Clicking a row whose type is already checked sends nothing. Example: with
				// mSelect 103, row 1 gives 103, so nothing happens.
				if (mode != mSelect && mCamera != null) {
					layout_loading.setVisibility(View.VISIBLE);
					mIsSetting = true;
					reMoveDelayRun();
					// Show a timeout dialog if the camera does not answer in time
					handler.postDelayed(delayRun, 20000);
					// Kept so the success path can turn the row back into the type it returns.
					SetRecModeActivity.this.pos = position;
					// The checkmark moves before the camera replies. It is moved back if the
					// reply reports failure.
					mPrevSelect = mSelect;
					mSelect = mode;
					adapter.notifyDataSetChanged();
					// Only rows 0 and 1 send a command. A later row whose type differs still shows
					// the overlay, which only the timeout then ends.
					if(position == 0) {
						mCamera.commandSetRecordAllDay(0);
					} else if(position == 1) {
						// Row 1 sends 103, the same value getRecTypeByPosition gives for it.
						mCamera.commandSetRecordReq(0, 103);
					}
				}
			}
		});
	}

	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NicnameAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mRecModeLst.length;
		}

		public Object getItem(int position) {
			return mRecModeLst[position];
		}

		public long getItemId(int position) {
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
				holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.Nickname.setText(mRecModeLst[position]);

				int mode = getRecTypeByPosition(position);
				Log.d(TAG, "recType="+mode+",mSelect="+mSelect+",position="+position);
				// A row is checked when its type equals mSelect. When mSelect is 103, every row
				// after the first is checked.
				if (mode == mSelect) {
					holder.imgCheck.setVisibility(View.VISIBLE);
				} else {
					holder.imgCheck.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView Nickname;
			public ImageView imgCheck;
			public ImageView split;
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, final int avChannel, final int ioType, final byte[] data) {
		// Replies for other cameras are dropped. This camera's replies are posted to handler with
		// the reply type as what.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message message = handler.obtainMessage();
			message.what = ioType;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Row of the pending request. It is -1 until a click sends one.
	 */
	private int pos = -1;
	/**
	 * The type that was checked before the pending click.
	 */
	private int mPrevSelect;

	private boolean mIsSetting = false;
	/**
	 * Fires 20 seconds after a click unless a reply or onDestroy removes it first. Clearing
	 * mIsSetting makes a later reply be ignored.
	 */
	private Runnable delayRun = new Runnable() {
		public void run() {
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetRecModeActivity.this,
					SetRecModeActivity.this.getText(R.string.txtTimeout).toString(),
					SetRecModeActivity.this.getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

	/**
	 * Called before arming a new timeout and when a reply arrives, so at most one timeout is
	 * pending.
	 */
	private void reMoveDelayRun() {
		if (delayRun != null) {
			handler.removeCallbacks(delayRun);
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper and may
	 * update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			// Set record responses
			case 785:
			case 4102:
				// Only a reply to a pending request is processed.
				if (mIsSetting) {
					reMoveDelayRun();
					mIsSetting = false;
					layout_loading.setVisibility(View.GONE);
					byte[] type = new byte[4];
					System.arraycopy(data, 0, type, 0, 4);
					// The result is the first four bytes read as a little-endian int, and 0 means
					// success.
					int result = Packet.byteArrayToInt_Little(type);
					Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETRECORD_RESP ==== result =" + result);
					if (result == 0) {
						mCamera.unregisterIOTCListener(SetRecModeActivity.this);

						// Example: pos 0 returns 4 as the "mode" result, and pos 1 returns 103.
						int mode = getRecTypeByPosition(pos);

						Intent intent = new Intent();
						intent.putExtra("mode", mode);
						SetRecModeActivity.this.setResult(RESULT_OK, intent);
						SetRecModeActivity.this.finish();
						Toast.makeText(SetRecModeActivity.this,
								SetRecModeActivity.this.getText(R.string.tips_edit_camera_success).toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						mSelect = mPrevSelect;
						((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
						Toast.makeText(SetRecModeActivity.this,
								SetRecModeActivity.this.getText(R.string.tips_edit_camera_fail).toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back only finishes the screen, so the caller receives RESULT_CANCELED.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clears the flag and the pending timeout so no dialog appears for a destroyed screen,
		// then stops camera callbacks.
		mIsSetting = false;
		reMoveDelayRun();
		if (mCamera != null) {
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
	
	
	// First entry is all-day recording, every other entry maps to 103
	private int getRecTypeByPosition(int pos){
		// Click handling, row rendering and the success result all rely on this mapping, so it
		// must change only here. pos -1 also gives 103.
		return pos == 0 ? 4 : 103;
	}

	/**
	 * These callbacks are required by IRegisterIOTCListener. This screen reacts only to I/O
	 * control replies, so they do nothing.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, int avChannel, int frameCount, boolean isIFrame) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
			byte[] pFrmInfoBuf, boolean bIsIframe, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void retStartChannel(Camera camera, int sessionChannel, int result) {

	}

	@Override
	public void retStartListen(Camera camera, int result, Boolean bIsStartedListening) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int ioType, int bufferSize, byte[] buffer) {

	}
}
