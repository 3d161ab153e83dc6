/*
 * Lets the user pick a motion-detection sensitivity level from a string array and sends the
 * matching value to a camera. onCreate finds the camera and device records whose UID and UUID both
 * match the launch extras, registers for camera callbacks and fills the list. A row click goes to
 * sendCmd, which shows a loading overlay, arms a 20-second timeout and sends the request. The
 * camera's reply comes through receiveIOCtrlData and is handed to handler on the main thread,
 * which either finishes with the chosen row index as the result or shows a failure toast.
 * mIsSetting and the removal of delayRun together let only the first of reply or timeout take
 * effect.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class SensitivityActivity extends Activity implements IRegisterIOTCListener {

	private static final String TAG = "SensitivityActivity";
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	private RelativeLayout layout_loading;

	private ListView list;
	/**
	 * Index of the checked row. It starts as the "sens" extra and is set to the clicked row before
	 * the command goes out.
	 */
	private int mSelect;
	private String[] mSensLst;

	/**
	 * Row whose value was last sent, returned as the "sens" result on success. It is -1 until the
	 * first click.
	 */
	private int pos = -1;

	String devUUID = "";
	String devUID = "";

	/**
	 * Row indices of the list, which sendCmd maps to 25, 50, 75 and 100.
	 */
	private final int SENS_LOW = 0;
	private final int SENS_MEDIUM = 1;
	private final int SENS_HIGH = 2;
	private final int SENS_MAX = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.app.ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView textViewDialogTitle = (TextView) findViewById(R.id.bar_text);
		textViewDialogTitle.setText(getText(R.string.txtSens));
		setContentView(R.layout.time_zone_settings);

		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		// Stays hidden until a request is pending.
		layout_loading.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		devUID = bundle.getString("dev_uid");
		devUUID = bundle.getString("dev_uuid");
		// getInt returns 0 when the extra is absent, so the first row is then checked.
		mSelect = bundle.getInt("sens");
		Debug_Log.i(TAG, "devUID = " + devUID + " devUUID =" + devUUID + "mSelect = " + mSelect);
		// Both IDs must match, ignoring case. If no camera matches, mCamera stays null and no
		// command is ever sent.
		for (MyCamera camera : NewMultiViewActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				Debug_Log.i(TAG, "mCamera.registerIOTCListener(this);");
				break;
			}
		}

		// The device record supplies the channel index for the command. Without a match no command
		// is sent.
		for (DeviceInfo dev : NewMultiViewActivity.DeviceList) {
			if (!devUUID.equalsIgnoreCase(dev.UUID) || !devUID.equalsIgnoreCase(dev.UID))
				continue;
			mDevice = dev;
			break;
		}
		// The array's order must follow SENS_LOW to SENS_MAX, because sendCmd maps a row index to
		// a value.
		mSensLst = getResources().getStringArray(R.array.motion_detection_ignore);

		list = (ListView) findViewById(R.id.lvTimeZone);
		final NicnameAdapter adapter = new NicnameAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The checkmark moves at once, before the camera answers.
				mSelect = position;
				adapter.notifyDataSetChanged();
				sendCmd(position);
			}
		});
	}

	/**
	 * Records the row, shows the overlay and arms the timeout before deciding whether to send. If
	 * nothing is sent, only the timeout dialog ends the wait.
	 */
	private void sendCmd(int pos) {

		this.pos = pos;
		layout_loading.setVisibility(View.VISIBLE);
		mIsSetting = true;
		// Cancels a timeout left from an earlier click, so at most one is pending.
		reMoveDelayRun();
		// Show a timeout dialog if the camera does not answer in time
		handler.postDelayed(delayRun, 20000);

		// Map the list position to the motion detection sensitivity value
		int sens = -1;
		// Example: row 2 (SENS_HIGH) gives 75. An index outside 0 to 3 leaves -1, and nothing is
		// sent.
		switch (pos) {
		case SENS_LOW:
			sens = 25;
			break;
		case SENS_MEDIUM:
			sens = 50;
			break;
		case SENS_HIGH:
			sens = 75;
			break;
		case SENS_MAX:
			sens = 100;
			break;
		}
		Debug_Log.i(TAG, "pos = " + pos + " sens = " + sens);
		if (sens >= 0 && sens != mSelect && mCamera != null) {
			if (mDevice != null) {
				Debug_Log.i(TAG, "sendIOCtrl IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ");
				// Sends the mapped percentage on the matched device's ChannelIndex.
				mCamera.commandSetMotionDetectReq(mDevice.ChannelIndex, sens);
			}
		}
	}

	/**
	 * Renders the mSensLst rows with a checkmark on row mSelect. It reads the activity's fields
	 * directly, so calling notifyDataSetChanged after changing mSelect is enough to redraw.
	 */
	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NicnameAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mSensLst.length;
		}

		public Object getItem(int position) {
			return mSensLst[position];
		}

		public long getItemId(int position) {
			// Every row reports -1 as its id, and the click listener uses only the position.
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Reuses a recycled row and its cached holder, inflating a new row only when none is
			// given.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
				holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
				holder.split = (ImageView) convertView.findViewById(R.id.split);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.Nickname.setText(mSensLst[position]);

				if (position == mSelect) {
					holder.imgCheck.setVisibility(View.VISIBLE);
				} else {
					holder.imgCheck.setVisibility(View.GONE);
				}

				// The last row's divider gets zero margins, while other rows keep the layout
				// params they already have.
				if (position == getCount() - 1) {
					android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.split
							.getLayoutParams();
					layoutParams.setMargins(0, 0, 0, 0);
					holder.split.setLayoutParams(layoutParams);
				} else {
					android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.split
							.getLayoutParams();
					holder.split.setLayoutParams(layoutParams);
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
		// Replies for other cameras are dropped. This screen's replies are posted to handler with
		// the reply type as what, so they are processed on the thread that created handler.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back only finishes the screen, so no result is set and the caller receives
		// RESULT_CANCELED.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void reMoveDelayRun() {
		if (delayRun != null) {
			handler.removeCallbacks(delayRun);
		}
	}

	/**
	 * True from sending a request until its reply or timeout. handler ignores replies while it is
	 * false.
	 */
	private boolean mIsSetting = false;
	/**
	 * Runs 20 seconds after sendCmd unless a reply or onDestroy removes it first. Clearing
	 * mIsSetting makes a late reply be ignored.
	 */
	private Runnable delayRun = new Runnable() {
		public void run() {
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SensitivityActivity.this,
					SensitivityActivity.this.getText(R.string.txtTimeout).toString(),
					SensitivityActivity.this.getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			// IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP
			case 805:
				// Acts only on a reply to a pending request.
				if (mIsSetting) {
					reMoveDelayRun();
					mIsSetting = false;
					layout_loading.setVisibility(View.GONE);
					byte[] type = new byte[4];
					// The first four bytes hold the result as a little-endian int, and 0 means
					// success.
					System.arraycopy(data, 0, type, 0, 4);
					int result = Packet.byteArrayToInt_Little(type);
					Debug_Log.i(TAG,
							"==== IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP ==== result =" + result);
					if (result == 0) {

						// Unregisters before finishing so no further callbacks reach this screen.
						mCamera.unregisterIOTCListener(SensitivityActivity.this);
						Intent intent = new Intent();
						// The result is the row index, not the percentage, matching how onCreate
						// reads the "sens" extra.
						intent.putExtra("sens", pos);
						SensitivityActivity.this.setResult(RESULT_OK, intent);
						SensitivityActivity.this.finish();
						Toast.makeText(SensitivityActivity.this,
								SensitivityActivity.this.getText(R.string.tips_edit_camera_success).toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SensitivityActivity.this,
								SensitivityActivity.this.getText(R.string.tips_edit_camera_fail).toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the flag and the pending timeout so no timeout dialog appears for a screen being
		// destroyed, then stops camera callbacks.
		mIsSetting = false;
		reMoveDelayRun();
		if (mCamera != null) {
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	/**
	 * These remaining callbacks are required by IRegisterIOTCListener. This screen reacts only to
	 * I/O control replies, so they do nothing.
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
