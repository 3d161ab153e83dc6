/*
 * Shows a camera's network settings: a switch that turns the device hotspot on or off, and a row
 * that opens the Wi-Fi setup screen while the hotspot is off. A tap on the switch flips
 * mHotspotState at once, sends the new value to the camera and posts a 10-second timeout. Camera
 * callbacks are wrapped into Messages and posted to handler, and mHandlerCallBack acts on them. A
 * hotspot reply cancels the timeout and either keeps the new state or reverts it. If no reply
 * arrives, delayRun reverts the state instead.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.setting.Setting_State;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

public class NetWorkSettingsActivity extends Activity implements Custom_OkCancle_Dialog.OkCancelDialogListener{
	private static final String TAG = "NetWorkSettingsActivity";
	
	public static final int INTERVAL_OFF 		= 6;
	private static final int MODIFY_CALL_RINGTONE		= 5;
	private static final int MODIFY_EVENT_SETTING		= 4;
	private static final int MODIFY_DEVICE_INFORMATION	= 6;
	private static final int MODIFY_RECORDING_MODE		= 3;
	private static final int REQUEST_CODE_REC_MODE	  	= 2;
	private static final int REQUEST_CODE_EVENT	  	  	= 3;
	private static final int REQUEST_CODE_INFO	  	  	= 4;
	private static final int REQUEST_CODE_ADVANCED    	= 0;
	private static final int MODIFY_DEVICE_NAME			= 0;

	private String devUID, devUUID;
	
	private LinearLayout layoutHotspot,layoutWifiSetting;
	private LinearLayout mTouchLayout;
	
	private Switch swHotspot;
	
	private RelativeLayout layout_loading;
	private LinearLayout layoutSettingsContent;
	
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	private Handler handler = null;

	private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;

	private int mTotalSize = -1;

	Boolean isChanged = new Boolean(false);

	private boolean mIsSetting = false;
	private int mHotspotState; //默认是0
	private final int TIME_OUT = 10000;
	private TextView progress_txt;

	private Custom_OkCancle_Dialog mCustom_OkCancle_Dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		
		// bar_text belongs to the titlebar layout that was just set as the action bar's custom
		// view.
		TextView tv = (TextView) findViewById(R.id.bar_text);
		tv.setText(getText(R.string.txtNetworkSettings));
		setContentView(R.layout.network_settings);

		Bundle bundle = getIntent().getExtras();
		devUUID = bundle.getString("dev_uuid");
		devUID = bundle.getString("dev_uid");

		// Both ids are compared without case; mDevice stays null if no entry matches both.
		for (DeviceInfo device : HomeFragment.DeviceList) {
			if (devUUID.equalsIgnoreCase(device.UUID)
					&& devUID.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			}
		}

		// The camera needs the same UUID and UID match as the device. Its listener is registered
		// here and removed in quit2(), which runs on the back key, and in onDestroy().
		for (MyCamera camera : HomeFragment.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
				break;
			}
		}
		// initiView assigns layoutWifiSetting and mTouchLayout, so it has to run before their
		// click listeners are set below.
		initiView();
		if(mCamera != null && mCamera.TK_isSessionConnected())
			mCamera.TK_isChannelConnected(0);
		layoutWifiSetting.setOnClickListener(clickWifiSettingListener);
		// Tapping the background layout hides the soft keyboard.
		mTouchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTouchLayout.getWindowToken(), 0);
			}
		});		
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	}
	
	private void initiView(){
		handler = new BaseHandler<>(mHandlerCallBack);
		mTouchLayout = (LinearLayout)findViewById(R.id.touch_layout);
		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		progress_txt = (TextView)findViewById(R.id.progress_txt);
		layoutSettingsContent = (LinearLayout)findViewById(R.id.layout_setting_content);
		
		layoutHotspot = (LinearLayout) findViewById(R.id.layoutHotspot);
		layoutWifiSetting = (LinearLayout) findViewById(R.id.layout_set_wifi);
		swHotspot = (Switch) findViewById(R.id.swHotspot);
		// The starting state comes from the shared Setting_State singleton. Only 1 counts as on,
		// which hides the Wi-Fi row; any other value is treated as 0.
		if(Setting_State.getInstance().hotspotState==1){
			mHotspotState = 1;
			swHotspot.setChecked(true);
			layoutWifiSetting.setVisibility(View.GONE);
		}else{
			mHotspotState = 0;
			swHotspot.setChecked(false);
			layoutWifiSetting.setVisibility(View.VISIBLE);
		}		
		swHotspot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is flipped before any reply, so the command carries the new value. For
				// example, 0 becomes 1 and 1 is sent. A reply or the timeout later confirms or
				// reverts it.
				mIsSetting = true;
				layout_loading.setVisibility(View.VISIBLE);
				progress_txt.setText(getText(R.string.txt_processing));
				// This timeout is cancelled by reMoveDelayRun when the hotspot reply arrives or
				// the activity is destroyed.
				handler.postDelayed(delayRun, TIME_OUT); 
				if(mHotspotState==0)
					mHotspotState = 1;
				else
					mHotspotState = 0;
				Debug_Log.d(TAG,"setOnClickListener.mHotspotState=="+mHotspotState);
				mCamera.TK_commandSetHotspotWithChannel(mDevice.ChannelIndex, mHotspotState);
				
			}
		});
	 
		
	}
	
	private View.OnClickListener clickWifiSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Wi-Fi screen finds the same device by these two ids.
			Intent intent = new Intent(NetWorkSettingsActivity.this,WifiSettingActivity.class);
			intent.putExtra("dev_uuid", mDevice.UUID);
			intent.putExtra("dev_uid", mDevice.UID);
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog listener is set through a static method on the dialog class, so it is set
		// again on every resume; ok and cancel do nothing here.
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending timeout keeps delayRun from touching views or showing a dialog
		// after the activity is gone.
		reMoveDelayRun();
		if (mCamera != null)
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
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

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// quit2 sets the result and finishes the activity, and the key event still goes on to
			// the default handling below.
			quit2();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An advanced-settings result only takes effect with RESULT_OK, which copies
		// "need_reconnect". An event result with RESULT_OK sets the flag to true. Any other
		// request code is ignored.
		if (requestCode == REQUEST_CODE_ADVANCED) {
			Bundle bundle = data.getExtras();

			switch (resultCode) {
			case Activity.RESULT_OK:
				mIsModifyAdvancedSettingAndNeedReconnect = bundle
						.getBoolean("need_reconnect");
				break;

			default:
				break;
			}
		}else if(REQUEST_CODE_EVENT == requestCode){
			if(resultCode == Activity.RESULT_OK){
				mIsModifyAdvancedSettingAndNeedReconnect = true;
			}
		}
	}

	@Override
	public void ok() {
	}

	@Override
	public void cancel() {
	}
	
	/**删除延时操作*/
	private void reMoveDelayRun(){
		
		if(null != delayRun)
			handler.removeCallbacks(delayRun);
	}
	
	/**超时执行*/
	private Runnable delayRun=new Runnable(){
		// Runs when no hotspot reply comes within TIME_OUT. It flips mHotspotState back to its
		// value before the tap, for example 1 back to 0, and updates the switch and Wi-Fi row to
		// match. Setting_State is left unchanged, and a timeout dialog is shown.
		public void run() {
			
			Debug_Log.d(TAG,"delayRun---------");
			mIsSetting = false;
			mHotspotState = (mHotspotState == 1) ? 0 : 1;
			swHotspot.setChecked(mHotspotState == 1);
			layoutWifiSetting.setVisibility(mHotspotState == 1 ? View.GONE : View.VISIBLE);
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog mCustom_Ok_Dialog = new Custom_Ok_Dialog(NetWorkSettingsActivity.this,getText(R.string.txtTimeout).toString(),getText(R.string.ok).toString());
			mCustom_Ok_Dialog.setCanceledOnTouchOutside(false);
			mCustom_Ok_Dialog.getWindow() .setWindowAnimations(R.style.setting_dailog_animstyle);
			mCustom_Ok_Dialog.show();
		}	
	};
	
	
	/**
	 * A result code of 0 keeps the state chosen on the tap; any other code flips it back. For
	 * example, a tap from 0 sends 1. A reply of 0 leaves the switch on, hides the Wi-Fi row and
	 * stores 1. A reply of 3 restores 0, shows the row and stores 0.
	 */
	private void setHotspotState(int result_code){
		mIsSetting = false;
		if(0 == result_code){
			progress_txt.setText(getText(R.string.tips_edit_camera_success));
			
		}else{			
			progress_txt.setText(getText(R.string.tips_edit_camera_fail));
			if(mHotspotState == 1)
				mHotspotState = 0;
			else
				mHotspotState = 1;
		}
		if(0 == mHotspotState){
			swHotspot.setChecked(false);
			layoutWifiSetting.setVisibility(View.VISIBLE);
		}else{
			swHotspot.setChecked(true);
			layoutWifiSetting.setVisibility(View.GONE);
		}
		Setting_State.getInstance().hotspotState = mHotspotState;
		// The overlay stays up one more second so the success or failure text can be read.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				layout_loading.setVisibility(View.GONE);
			}
		}, 1000);
	}
	
	/**
	 * msg.what holds either an IO control type or a connection result code, depending on which
	 * listener method posted the message; only the two cases below are acted on.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
		
		@Override
		public void callBack(Message msg) {
			Bundle bundle = msg.getData();
			byte[] result = bundle.getByteArray("data");
			bundle.getInt("sessionChannel");
			switch (msg.what) {
			case 817:
				// Reads a little-endian int at byte offset 40 of the payload. A negative value, or
				// no matched camera, stops here before getSDCardFormatSupported(0) is called.
				mTotalSize = Packet.byteArrayToInt_Little(result, 40);
				if(mTotalSize < 0)
					return;
				if (mCamera == null)
					return;
				mCamera.getSDCardFormatSupported(0); 
				break;
			case 4130://热点状态恢复
				int hotspotState = Packet.byteArrayToInt_Little(result);
				Debug_Log.d(TAG, "hotspotState="+hotspotState);
				// The timeout is removed before the reply is applied, so delayRun cannot revert
				// the result afterwards.
				reMoveDelayRun();
				setHotspotState(hotspotState);
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Converts camera callbacks into Messages on handler, so that the UI work in mHandlerCallBack
	 * runs through that handler rather than on the callback's thread. Channel and IO control
	 * callbacks are forwarded only for mCamera; session callbacks are forwarded for any camera.
	 * Only IO control messages carry a "data" payload.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

			Message message = handler.obtainMessage();
			message.what = resultCode;
			message.setData(bundle);
			handler.sendMessage(message);
		}

		@Override
		public void receiveChannelInfo(Camera camera, int sessionChannel,
				int resultCode) {
			if (mCamera == camera) {
				Bundle bundle = new Bundle();
				bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
				bundle.putInt("sessionChannel", sessionChannel);

				Message message = handler.obtainMessage();
				message.what = resultCode;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int sessionChannel,
				int avIOCtrlMsgType, byte[] btDataBuf) {
			if (mCamera == camera) {
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", sessionChannel);
				bundle.putByteArray("data", btDataBuf);

				Message message = handler.obtainMessage();
				message.what = avIOCtrlMsgType;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	};
	
	
	/**
	 * Unregisters the listener first so no more camera messages are queued. It then returns both
	 * ids to the caller, with result code 5 when isChanged is true and RESULT_CANCELED otherwise.
	 */
	private void quit2() {
		if (mCamera != null)
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUUID);
		bundle.putString("dev_uid", devUID);
		intent.putExtras(bundle);
		if (isChanged) {
			setResult(5, intent);
		} else {
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}
}
