/*
 * Shows a camera's model, vendor and firmware version. onCreate finds the camera in
 * HomeFragment.CameraList whose UUID and UID match the intent extras, registers this activity as
 * its listener, fills the fields with a processing placeholder and sends the device info request.
 * The reply arrives in receiveIOCtrlData, which parses it, saves the SD card flag under the camera
 * UID, and posts the text to the UI thread. onDestroy unregisters the listener so the camera stops
 * calling back into the finished activity.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.soldavex.iotc.camera.MyCamera;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class DeviceInfoActivity extends Activity implements IRegisterIOTCListener {
	// IO control message type of the device info response
	private static final int IOTYPE_DEVINFO_RESP = 817;

	private MyCamera mCamera;
	private SharedPreferences mSDcardEmpty;
	private TextView txtDeviceModel;
	private TextView txtDeviceVersion;
	private TextView txtVenderName;
	private final int SDCARD_EMPTY = 0;
	private String mCurVersion = "";
	private String[] SPECIAL_PKG_NAME = {"com.tutk.shamolang"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// When Util.isSpecialApp matches SPECIAL_PKG_NAME, the action bar is hidden; otherwise it
		// shows the custom title bar with the device info title.
		if (!Util.isSpecialApp(this, SPECIAL_PKG_NAME)) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.titlebar);
			((TextView)findViewById(R.id.bar_text)).setText(getText(R.string.txtDeviceInfo));
		} else {
			getActionBar().hide();
		}

		setContentView(R.layout.device_info);

		// The "SDcard" preferences map each camera UID to a boolean that is true when that camera
		// last reported an empty card.
		mSDcardEmpty = getSharedPreferences("SDcard", Context.MODE_MULTI_PROCESS);

		String dev_uuid = getIntent().getStringExtra("dev_uuid");
		String dev_uid = getIntent().getStringExtra("dev_uid");
		// The first camera whose UUID and UID both match, ignoring case, is used. If none matches,
		// mCamera stays null, so no listener is registered, no request is sent, and the
		// placeholders stay on screen.
		for (MyCamera camera : HomeFragment.CameraList) {
			if (dev_uuid.equalsIgnoreCase(camera.getUUID()) && dev_uid.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		txtDeviceModel = (TextView)findViewById(R.id.txtDeviceModel);
		txtDeviceVersion = (TextView)findViewById(R.id.txtDeviceVersion);
		txtVenderName = (TextView)findViewById(R.id.txtVenderName);
		initDeviceInfo();
	}

	private void initDeviceInfo() {
		txtDeviceModel.setText(getText(R.string.txt_processing));
		txtDeviceVersion.setText(getText(R.string.txt_processing));
		txtVenderName.setText(getText(R.string.txt_processing));

		if(mCamera != null) {
			mCamera.commandGetDeviceInfo();
		}
	}

	@Override
	protected void onDestroy() {
		if(mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	/**
	 * The frame, session and channel callbacks are required by the listener interface and do
	 * nothing on this screen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, int avFrmNo, int size, boolean buffer) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Other message types are ignored. Replies shorter than 48 bytes are dropped so that the
		// fixed offsets below never read past the array.
		if (avIOCtrlMsgType == IOTYPE_DEVINFO_RESP) {
			// Layout: model[16], vendor[16], version at 32, channels at 36, sd card total at 40, free at 44
			if (data == null || data.length < 48) {
				return;
			}
			byte[] model = new byte[16];
			byte[] vender = new byte[16];
			System.arraycopy(data, 0, model, 0, 16);
			System.arraycopy(data, 16, vender, 0, 16);
			final String m = getString(model);
			final String v = getString(vender);
			int version = Packet.byteArrayToInt_Little(data, 32);
			int channels = Packet.byteArrayToInt_Little(data, 36);
			int sdcard_is_empty = Packet.byteArrayToInt_Little(data, 40);
			// A value of 0 at offset 40 means the card is empty and stores true; any other value
			// stores false. commit writes the value before the log line reads it back.
			if(sdcard_is_empty == SDCARD_EMPTY){
				mSDcardEmpty.edit().putBoolean(mCamera.getUID(), true).commit();
				Debug_Log.d("DeviceInfoLog","Devsd: "+mSDcardEmpty.getBoolean(mCamera.getUID(), false));
			}else {
				mSDcardEmpty.edit().putBoolean(mCamera.getUID(), false).commit();
				Debug_Log.d("DeviceInfoLog","Devsd: "+mSDcardEmpty.getBoolean(mCamera.getUID(), false));
			}
			mCurVersion =  getVersion(version) ;
			// The views are changed through runOnUiThread, because Android only allows view
			// changes on the UI thread.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					txtDeviceModel.setText(m);
					txtDeviceVersion.setText(mCurVersion);
					txtVenderName.setText(v);
				}
			});
		}
	}

	/**
	 * Each byte is cast straight to a char, and copying stops at the first zero byte or at the end
	 * of the field. For example, 'A','B',0,'C' gives "AB".
	 */
	private static String getString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				break;
			}
			sb.append((char) data[i]);
		}
		return sb.toString();
	}

	private String getVersion(int code) {
		byte[] v = new byte[4];
		StringBuffer sb = new StringBuffer();
		v[3] = (byte) code;
		v[2] = (byte) (code >>> 8);
		v[1] = (byte) (code >>> 16);
		v[0] = (byte) (code >>> 24);
		sb.append(v[0]&0xFF)
		.append('.')
		.append(v[1]&0xFF)
		.append('.')
		.append(v[2]&0xFF)
		.append('.')
		.append(v[3]&0xFF);
		return sb.toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns false; every other key goes to the default
		// handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * These callbacks are also interface requirements with empty bodies.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf,
			int offset, int length, byte[] decParam, boolean IsKey,
			int codecId) {
		
	}

	@Override
	public void retStartListen(Camera camera, int resultStart, Boolean start) {
		
	}

	@Override
	public void retStartChannel(Camera camera, int resultStart, int start) {
		
	}

	@Override
	public void debugSessionInfo(Camera camera, int iQuality) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int ioConnectType,
			int chId) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int totalNmb, int numOfBytes,
			int ioCtrlType, byte[] data) {

	}

}
