/*
 * Shows a settings screen for one camera, chosen by the dev_uuid and dev_uid extras and looked up
 * in HomeFragment's shared device and camera lists. Two switches send night-vision and IR-cut
 * commands to the camera. Each request shows a loading overlay and arms a ten-second timeout
 * runnable on the handler. Camera callbacks come through the registered IOTC listener, which packs
 * them into Messages keyed by IO-control type or result code. The handler callback parses each
 * payload, cancels the timeout and stores confirmed modes on the DeviceInfo and in the database,
 * while a separate dialog sends the phone's clock and UTC offset and waits for its own reply or
 * timeout.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the ok/cancel dialog listener and registers itself in onResume so the shared dialog
 * reports back here; both callbacks have empty bodies.
 */
public class DeviceSettingsActivity extends Activity implements Custom_OkCancle_Dialog.OkCancelDialogListener {

	/**
	 * Request codes compared in onActivityResult; only ADVANCED and EVENT get handled there.
	 */
	private static final int REQUEST_CODE_ADVANCED = 0;
	private static final int REQUEST_CODE_REC_MODE = 2;
	private static final int REQUEST_CODE_EVENT = 3;

	private static final int REQUEST_CODE_INFO = 4;

	private final static int MODIFY_DEVICE_NAME = 0;
	private static final int MODIFY_EVENT_SETTING = 4;
	private static final int MODIFY_CALL_RINGTONE = 5;
	private static final int MODIFY_RECORDING_MODE = 3;
	private static final int MODIFY_DEVICE_INFORMATION = 6;

	private LinearLayout mTouchLayout;

	private RelativeLayout layout_loading;

	private TextView progress_txt;
	private LinearLayout layoutSync;
	private LinearLayout layoutSettingsContent;

	private String devUID;
	private String devUUID;
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	/**
	 * Created in initiView before any switch or sync action can post to it; it carries both
	 * timeout runnables and every message the listener sends.
	 */
	private Handler handler = null;

	/**
	 * Set from the advanced-settings result's need_reconnect extra, or forced true when the
	 * event-settings screen returns OK.
	 */
	private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;

	/**
	 * Static, so one list is shared by every instance of this activity.
	 */
	public static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();

	private static final String TAG = "DeviceSettingsActivity";
		private LinearLayout layoutInfo;
		private TextView tvInfoTitle;
		private LinearLayout layoutInfrared;
		private Switch swInfraredMode;
		private LinearLayout layoutIrcut;
		private Switch swIrcut;
		private LinearLayout layoutFwVersion;

	/**
	 * Stays -1 until a reply carrying the size arrives; a non-negative value then triggers the
	 * SD-card format query.
	 */
	private int mTotalSize = -1;

	/**
	 * Alarm fields hold -1 until the 1057 reply fills them from its payload.
	 */
	private byte alarmMotionArmed = -1;
	private byte alarmMotionSensitivity = -1;

	private byte alarmPreset = -1;
	private byte alarmMail = -1;
	private int alarmUploadInterval = -1;

	private int mSensitivity = -1;

	public static final int INTERVAL_OFF = 6;
	/**
	 * Makes quit2 return result code 5 instead of RESULT_CANCELED.
	 */
	Boolean isChanged = false;

	private boolean mIsSettingRecon = false;
	private boolean mIsSetting = false;
	/**
	 * Delay in milliseconds for both timeout runnables, so ten seconds.
	 */
	private final int TIME_OUT = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.titlebar);
		TextView mTitleTextView = (TextView) findViewById(R.id.bar_text);
		mTitleTextView.setText(getText(R.string.txtDeviceSettings));

		setContentView(R.layout.device_settings);

		Bundle bundle = this.getIntent().getExtras();
		devUUID = bundle.getString("dev_uuid");
		devUID = bundle.getString("dev_uid");

		// Matches both UUID and UID case-insensitively, and the first match wins. initiView reads
		// mDevice fields, so a matching DeviceInfo must exist.
		for (DeviceInfo device : HomeFragment.DeviceList) {
			if (devUUID.equalsIgnoreCase(device.UUID) && devUID.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			}
		}

		// The listener is registered only when a matching camera exists; onDestroy and quit2
		// unregister it again.
		for (MyCamera camera : HomeFragment.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
				break;
			}
		}
		initiView();
		// Enables the rows only when both the session and channel 0 report connected; otherwise
		// they keep the state the layout gives them.
		if (mCamera != null && mCamera.TK_isSessionConnected()) {
			if (mCamera.TK_isChannelConnected(0)) {
				setEnabledSettingView(true);
			}
		}
		layoutInfo.setOnClickListener(clickInfo);
		layoutSync.setOnClickListener(clickSyncListener);
		layoutFwVersion.setOnClickListener(clickFwVersion);
		// Tapping the background closes any open soft keyboard.
		mTouchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTouchLayout.getWindowToken(), 0);
			}
		});
		// 始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	private void initiView() {
		// The handler must exist before the switch listeners below, because they post timeouts on
		// it.
		handler = new BaseHandler<>(mHandlerCallBack);

		mTouchLayout = (LinearLayout) findViewById(R.id.touch_layout);

		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		progress_txt = (TextView) findViewById(R.id.progress_txt);

		layoutSync = (LinearLayout) findViewById(R.id.layout_sync);
		layoutSettingsContent = (LinearLayout) findViewById(R.id.layout_setting_content);
		layoutInfrared=(LinearLayout) findViewById(R.id.layoutInfrared);
		layoutIrcut=(LinearLayout) findViewById(R.id.layoutIrcut);
		// The infrared row shows only for device types 0, 1 and 2; the IR-cut row is always
		// hidden.
		if(mDevice.Type==2||mDevice.Type==0||mDevice.Type==1){
			layoutInfrared.setVisibility(View.VISIBLE);
		}else {
			layoutInfrared.setVisibility(View.GONE);
		}
		layoutIrcut.setVisibility(View.GONE);
		layoutInfo = (LinearLayout) findViewById(R.id.layoutDeviceSetting);
		tvInfoTitle = (TextView) findViewById(R.id.tvInfoTitle);
		swInfraredMode=(Switch) findViewById(R.id.swInfrared);
		swIrcut=(Switch) findViewById(R.id.swIrCut);
		layoutFwVersion = (LinearLayout) findViewById(R.id.layout_fw);
		// Switch states mirror the stored modes: infrared 2 shows on and IR-cut 1 shows on; any
		// other value shows off.
		if(mDevice.infraredMode==2){
			swInfraredMode.setChecked(true);
		}else{
			swInfraredMode.setChecked(false);
		}
		if(mDevice.irCutMode==1){
			swIrcut.setChecked(true);
		}else{
			swIrcut.setChecked(false);
		}
		// With no camera both switches stay disabled, so their click handlers can call mCamera
		// without a null check.
		swInfraredMode.setEnabled(mCamera != null);
		swIrcut.setEnabled(mCamera != null);
		swInfraredMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSetting = true;
				layout_loading.setVisibility(View.VISIBLE);
				progress_txt.setText(getText(R.string.txt_processing));
				handler.postDelayed(delayRun, TIME_OUT);
				// The requested value inverts the stored mode, not the switch state: stored 2
				// sends 0, and anything else sends 2. The change is committed only when the reply
				// arrives; otherwise delayRun restores the switch after TIME_OUT.
				int tempSt=(mDevice.infraredMode == 2 ? 0 : 2);
				mCamera.TK_commandSetNightVisionEnableWithChannel(mDevice.ChannelIndex, tempSt);
			}
		});
		swIrcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSetting = true;
				layout_loading.setVisibility(View.VISIBLE);
				progress_txt.setText(getText(R.string.txt_processing));
				handler.postDelayed(delayRun, TIME_OUT);
				// Same toggle for IR-cut: stored 1 sends 0, otherwise 1.
				int tempST=(mDevice.irCutMode ==1? 0 : 1);
				mCamera.TK_commandSetIrCutEnableWithChannel(mDevice.ChannelIndex, tempST);
			}
		});
	}

	/**
	 * Changes only the info row, its title and the firmware row; the switches keep the state set
	 * in initiView.
	 */
	private void setEnabledSettingView(Boolean enabled) {
		Debug_Log.i(TAG, "setEnabledSettingView = " + enabled);
		if (enabled) {
			layoutInfo.setEnabled(true);
			tvInfoTitle.setEnabled(true);
			layoutFwVersion.setEnabled(true);
		} else {
			layoutInfo.setEnabled(false);
			tvInfoTitle.setEnabled(false);
			layoutFwVersion.setEnabled(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this activity again as the static dialog listener each time it resumes.
		Custom_OkCancle_Dialog.SetDialogListener(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mCamera != null) {
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
		// Cancels a pending switch timeout so it cannot touch the views after the activity is
		// destroyed.
		reMoveDelayRun();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		{
			// Back runs quit2, which sets the result and finishes; super still receives the key
			// afterwards.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				quit2();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ADVANCED) {
			// For the advanced request, data must be non-null, because its extras are read before
			// the result code is checked.
			Bundle bundle = data.getExtras();
			if (resultCode == RESULT_OK) {
				mIsModifyAdvancedSettingAndNeedReconnect = bundle.getBoolean("need_reconnect");
			}
		} else if (requestCode == REQUEST_CODE_EVENT) {
			if (resultCode == RESULT_OK) {
				mIsModifyAdvancedSettingAndNeedReconnect = true;
			}
		}

	}
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			Bundle bundle = msg.getData();
			// Messages from session or channel callbacks carry no data array, so data is null for
			// them; only IO-control replies fill it.
			byte[] data = bundle.getByteArray("data");
			bundle.getInt("sessionChannel");
			switch (msg.what) {
			// These two reply types finish a pending switch change: they cancel the timeout and
			// commit the new state.
			case 2102:
				reMoveDelayRun();
				setInfraredMode();
				break;
			case 4213:
				reMoveDelayRun();
				setIrcutMod();
				break;
			case 8:
				break;
			case 817:
				// Reads a little-endian int at byte offset 40, so the payload must be at least 44
				// bytes.
				mTotalSize = Packet.byteArrayToInt_Little(data, 40);
				if (mTotalSize >= 0 && mCamera != null) {
					mCamera.getSDCardFormatSupported(0);
				}
				break;
			case 819:
				break;
			case 1057:
				// Bytes 4 to 7 are single-byte values and the upload interval is a little-endian
				// int at offset 8, so at least 12 bytes are needed.
				alarmMotionArmed = data[4];
				alarmMotionSensitivity = data[5];
				alarmPreset = data[6];
				alarmMail = data[7];
				alarmUploadInterval = Packet.byteArrayToInt_Little(data, 8);
				break;
			case 1373:
				break;
			
			case 16390:
				break;
			case 929:

				Debug_Log.i(TAG, "回来命令IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP");
				
				// Payload layout: three little-endian ints at offsets 0, 4 and 8, then a 256-byte
				// zero-terminated string from offset 12, 268 bytes in all.
				byte[] timeZoneBytes = new byte[256];
				int mute_flag = Packet.byteArrayToInt_Little(data, 0);
				int enable = Packet.byteArrayToInt_Little(data, 4);
				int flag = Packet.byteArrayToInt_Little(data, 8);
				System.arraycopy(data, 12, timeZoneBytes, 0, 256);
				try {
					Debug_Log.i(TAG, "回来命令IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP第一个：" + mute_flag
							+ "第二个：" + enable + "第三个：" + flag + "第四个：" + new String(getTimeZoneString(timeZoneBytes), 0, getTimeZoneString(timeZoneBytes).length, "utf-8")
							+ "第五个：" + mCamera.getTimeZone(0));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Decodes the zone string only when the second int is 1, and the result is only
				// logged.
				if (enable == 1) {
					String str = null;
					try {
						str = new String(getTimeZoneString(timeZoneBytes), 0, getTimeZoneString(timeZoneBytes).length, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Debug_Log.i(TAG, "-------------------------str = " + str);

				}
				break;
			
		

			case 2071:
				// Zero means success and any other value shows the failure toast; both paths
				// cancel the sync timeout and hide the overlay first.
				int timeSyncResult = Packet.byteArrayToInt_Little(data, 0);
				Log.i(TAG, "时间同步结果：" + timeSyncResult);
				reMoveDelayRunSyncTime();
				layout_loading.setVisibility(View.GONE);
				if (timeSyncResult == 0) {
					Log.i(TAG, "设置成功");
					Toast.makeText(DeviceSettingsActivity.this, getString(R.string.tips_edit_camera_success), Toast.LENGTH_SHORT).show();
				} else {
					Log.i(TAG, "设置失败");
					Toast.makeText(DeviceSettingsActivity.this, getString(R.string.tips_edit_camera_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			
			
			}
		}
	};
	private View.OnClickListener clickInfo = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the info screen for the same device, using the same two extras this activity
			// received.
			Intent intent = new Intent(DeviceSettingsActivity.this, DeviceInfoActivity.class);
			intent.putExtra("dev_uuid", mDevice.UUID);
			intent.putExtra("dev_uid", mDevice.UID);
			startActivity(intent);
		}
	};
	private View.OnClickListener clickFwVersion = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(DeviceSettingsActivity.this, FwVersionActivity.class);
			intent.putExtra("dev_uuid", mDevice.UUID);
			intent.putExtra("dev_uid", mDevice.UID);
			startActivity(intent);
		}
	};

	private View.OnClickListener clickSyncListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "同步手机时间");
			final Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(DeviceSettingsActivity.this, getText(R.string.txtSyncTime).toString(), getText(R.string.btnNo).toString(), getText(R.string.btnYes).toString(),
					false);
			dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
				@Override
				public void right_click() {
					dlg.dismiss();
					// The dialog appears even without a camera; in that case Yes only closes it.
					if (mCamera == null) {
						return;
					}
					layout_loading.setVisibility(View.VISIBLE);
					// Arms the timeout before sending, so a missing reply still hides the overlay
					// after ten seconds.
					handler.postDelayed(delaySyncTime, TIME_OUT);
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so March (2) is sent as 3.
					int month = calendar.get(Calendar.MONTH) + 1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					// Offset in seconds at the current instant, including daylight saving; UTC+8
					// gives 28800000 ms / 1000 = 28800.
					int gmtOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
					Log.i(TAG, "时间同步，年：" + year + "，月：" + month + "，日：" + day + "，时：" + hour + "，分：" + minute + "，秒：" + second + "，Offset："
							+ gmtOffset);
					mCamera.TK_commandSetTimeSyncReq(year, month, day, hour, minute, second, 1, gmtOffset);
				}

				@Override
				public void left_click() {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	};

	/**
	 * Cancels only the sync timeout; the switch timeout is a separate runnable.
	 */
	private void reMoveDelayRunSyncTime() {
		if (delaySyncTime != null)
			handler.removeCallbacks(delaySyncTime);
	}

	private void reMoveDelayRun() {
		if (delayRun != null)
			handler.removeCallbacks(delayRun);
	}

	/**
	 * Fires when no switch reply came in time. It restores both switches from the stored modes,
	 * undoing the toggle the click made, then hides the overlay and shows a timeout dialog.
	 */
	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			Debug_Log.d(TAG, "delayRun---------");
			mIsSetting = false;
			swInfraredMode.setChecked(mDevice.infraredMode == 2);
			swIrcut.setChecked(mDevice.irCutMode == 1);
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog ok_dialog = new Custom_Ok_Dialog(DeviceSettingsActivity.this, getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
			ok_dialog.setCanceledOnTouchOutside(false);
			ok_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			ok_dialog.show();
		}
	};

	/**
	 * The sync timeout only hides the overlay and shows a toast, since no state needs rolling
	 * back.
	 */
	private Runnable delaySyncTime = new Runnable() {

		@Override
		public void run() {
			layout_loading.setVisibility(View.GONE);
			Toast.makeText(DeviceSettingsActivity.this, getResources().getString(R.string.txtTimeout), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Runs on the reply. The switch already shows the state the click toggled, so the stored mode
	 * is taken from it (checked gives 2, unchecked 0) and saved by DBID.
	 */
	private void setInfraredMode(){
		mIsSetting = false;
		progress_txt.setText(getText(R.string.tips_edit_camera_success));
		if(swInfraredMode.isChecked()){
			mDevice.infraredMode=2;
		}else {
			mDevice.infraredMode=0;
		}
		if(mDevice.infraredMode==2){
			swInfraredMode.setChecked(true);
		}else{
			swInfraredMode.setChecked(false);
		}
		DatabaseManager mgr = new DatabaseManager(DeviceSettingsActivity.this);
		mgr.updateDeviceInfraredModeByDBID(mDevice.DBID, mDevice.infraredMode);

		layout_loading.setVisibility(View.GONE);
	}
	/**
	 * Same commit for IR-cut: checked stores 1 and unchecked stores 0, then the value is saved by
	 * DBID.
	 */
	private void setIrcutMod(){
		mIsSetting = false;
		progress_txt.setText(getText(R.string.tips_edit_camera_success));
		if(swIrcut.isChecked()){
			mDevice.irCutMode=1;
		}else {
			mDevice.irCutMode=0;
		}
		if(mDevice.irCutMode==1){
			swIrcut.setChecked(true);
		}else{
			swIrcut.setChecked(false);
		}
		DatabaseManager mgr = new DatabaseManager(DeviceSettingsActivity.this);
		mgr.updateDeviceIrCutModeByDBID(mDevice.DBID, mDevice.irCutMode);
		layout_loading.setVisibility(View.GONE);
	}
	/**
	 * The callbacks only pack data into Messages; all parsing and view work runs in
	 * mHandlerCallBack through the handler.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {


		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
				// Unlike the other two callbacks, this one does not compare the camera with
				// mCamera. Its message what is the raw result code, which shares the switch
				// statement with IO-control types.
				Bundle bundle = new Bundle();
				bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		@Override
		public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
			// A reference comparison drops callbacks from any other camera.
			if (mCamera == camera) {
				Bundle bundle = new Bundle();
				bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
				bundle.putInt("sessionChannel", sessionChannel);
				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
			if (mCamera == camera) {
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", sessionChannel);
				bundle.putByteArray("data", data);

				Message msg = handler.obtainMessage();
				msg.what = avIOCtrlMsgType;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};

	// 弹出对话框
	private Custom_OkCancle_Dialog mCustom_OkCancle_Dialog = null;

	
	@Override
	public void ok() {

	}

	@Override
	public void cancel() {

	}


	private void quit2() {
		// Unregisters first so no more callbacks reach the handler while finishing; the result
		// always returns both ids.
		if (mCamera != null) {
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUUID);
		bundle.putString("dev_uid", devUID);
		
		i.putExtras(bundle);
		if (isChanged) {
			setResult(5, i);
		} else {
			setResult(RESULT_CANCELED, i);
		}
		finish();
	}


	
	/**
	 * Returns the bytes before the first zero; for example 'G','M','T',0 gives 3 bytes. With no
	 * zero byte, nlen stays 0 and an empty array is returned.
	 */
	public byte[] getTimeZoneString(byte[] timeZoneBytes) {
		int nlen = 0;
		for (int i = 0; i < timeZoneBytes.length; i++) {
			if (timeZoneBytes[i] == 0) {
				nlen = i;
				break;
			}
		}
		byte[] ret = new byte[nlen];
		System.arraycopy(timeZoneBytes, 0, ret, 0, nlen);
		return ret;
	}

}
