/*
 * Shows and changes a camera's event settings: an alarm (intelligent detection) switch, a motion
 * detection switch, sensitivity and alarm recording duration. onCreate finds the camera and device
 * by UUID and UID in HomeFragment's shared lists, registers for the camera's replies, draws the
 * switches from the Setting_State singleton and asks for motion detection settings. Replies reach
 * receiveIOCtrlData and go through a Handler keyed by IO type. Flipping a switch records which
 * switch and its new state, sends a command and arms a 20-second timeout that a reply cancels;
 * sensitivity and duration are picked in child activities that return list positions.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.setting.Setting_State;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.utils.LogUtils;

public class EventSettingsActivity extends Activity implements 
		IRegisterIOTCListener, View.OnClickListener {

	private ImageView imgRight;
	private LinearLayout layoutAlarmRecDurntion;
	private final int DEVRECORD_10S = 0, DEVRECORD_20S = 1, DEVRECORD_30S = 2;
	private TextView tvAlarmRecDuration;
	private TextView tvAlarmRecDuration_left;
	private TextView tvSens;
	private RelativeLayout layout_loading,layout_ring;
	private final static String TAG = "EventSettingsActivity";
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int REQUEST_SENS = 0;
	private final int REQUEST_CLOUDRECORD = 1;
	private final int REQUEST_ALARMREC_DURNTION = 2;
	/**
	 * Positions in mSensLst for the four sensitivity levels.
	 */
	private final int SENS_LOW = 0;
	private final int SENS_MEDIUM = 1;
	private final int SENS_HIGH = 2;
	private final int SENS_MAX = 3;
	
	private boolean mIsMajor = true;//Identify the operation is major or subordinate
	/**
	 * mSensitivity is the raw value from the device, and mSensPosition is its index in mSensLst,
	 * -1 until known.
	 */
	private int mSensitivity = -1;
	private int mSensPosition = -1;
	private int mAlarmRecDuntion = -1;
	/**
	 * Index into mAlarmRecDurntionLst, set in onCreate and replaced by the duration picker's
	 * result.
	 */
	private int mAlarmRecDuntionPosition = -1;
	String devUUID ="";
	String devUID ="";
	private MyCamera mCamera; 
	private String[] mSensLst;
	private String[] mAlarmRecDurntionLst;
	/**
	 * tmp_isCheck holds the state of the switch just flipped; replies and the timeout use it to
	 * keep or revert that switch.
	 */
	private boolean isChange = false,tmp_isCheck = false;
	private DeviceInfo mDevice;
	/**
	 * True while a switch request is pending; the motion detection reply is ignored unless it is
	 * set.
	 */
	private boolean mIsSetting = false;
	private String[] SPECIAL_PKG_NAME={"com.tutk.shamolang"};
	private boolean intelligentDetect_isCheck = false;
	
	private View mLayout_swMain, mLayout_swIntelligentDetect;
	private View mImg_separator_line;
	private Switch swMain, swIntelligentDetectEnable;
	private int mAlarmEnabled;
	private int mMotionDetectEnabled;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchWho = 0;
		// Apps with a package name in SPECIAL_PKG_NAME hide the action bar instead of showing the
		// custom title.
		if(!Util.isSpecialApp(this, SPECIAL_PKG_NAME)){
			ActionBar bar = this.getActionBar();
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setCustomView(R.layout.titlebar);
			TextView bar_text = (TextView) findViewById(R.id.bar_text);
			bar_text.setText(getText(R.string.txtEventSetting));
		}else{
			ActionBar bar = this.getActionBar();
			bar.hide();
		}
		setContentView(R.layout.event_settings);
		
		mLayout_swMain = findViewById(R.id.layout_swMain);
		mLayout_swIntelligentDetect = findViewById(R.id.layout_swIntelligentDetectEnable);
		mImg_separator_line = findViewById(R.id.img_separator_line);
		swIntelligentDetectEnable = (Switch) findViewById(R.id.swIntelligentDetectEnable);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present, because the loops below call equalsIgnoreCase on them.
		devUUID = bundle.getString("dev_uuid");
		devUID = bundle.getString("dev_uid");
		
		// The match ignores case. Without a match mCamera stays null, nothing is registered and no
		// command is sent.
		for(MyCamera c : HomeFragment.CameraList){
			if(devUUID.equalsIgnoreCase(c.getUUID()) && devUID.equalsIgnoreCase(c.getUID()) ){
				mCamera = c;
				mCamera.registerIOTCListener(this);
				
				break;
			}
		}
	
		for(DeviceInfo d : HomeFragment.DeviceList){
			if(devUUID.equalsIgnoreCase(d.UUID) && devUID.equalsIgnoreCase(d.UID) ){
				mDevice = d;
				break;
			}
		}
		
		
		
		swMain = (Switch) findViewById(R.id.swMain);
		
		tvAlarmRecDuration_left = (TextView) findViewById(R.id.tvRecAlarmDurntion_left);
		tvAlarmRecDuration_left.setEnabled(false);
		
		tvAlarmRecDuration = (TextView) findViewById(R.id.tvRecAlarmDurntion);
		tvAlarmRecDuration.setEnabled(false);//set textview disable
		layoutAlarmRecDurntion = (LinearLayout) findViewById(R.id.layoutAlarmRecDurntion);
		mSensLst = getResources().getStringArray(R.array.motion_detection_ignore);
		mAlarmRecDurntionLst = getResources().getStringArray(R.array.alarm_rec_durntion_arr);
		
		swIntelligentDetectEnable.setOnClickListener(this);
		swMain.setOnClickListener(this);
		layoutAlarmRecDurntion.setOnClickListener(this);
		tvSens = (TextView) findViewById(R.id.tvSens);
		findViewById(R.id.layoutSens).setOnClickListener(this);
		
		// This must run before initViewStatus, which indexes the duration labels with
		// mAlarmRecDuntionPosition and would fail on -1.
		initDurationPosByDuration();
		initViewStatus();
		// The 807 reply brings the current sensitivity.
		if (mCamera != null) {
			mCamera.commandGetMotionDetect();
		}
	}

	/**************duration*********************/
	private void initDurationPosByDuration() {
		Setting_State setting = Setting_State.getInstance();
		int duration = setting.duration;
		Debug_Log.i(TAG, "duration="+duration);
		// Values of 5, 10 and 15 map to positions 0, 1 and 2; any other value, such as 20, keeps
		// -1 and falls back to position 2 below.
		switch(duration){
			case 5:
				mAlarmRecDuntionPosition = 0;
				break;
			case 10:
				mAlarmRecDuntionPosition = 1;
				break;
			case 15:
				mAlarmRecDuntionPosition = 2;
				break;
		}
		if(mAlarmRecDuntionPosition == -1)
			mAlarmRecDuntionPosition = 2;
	}
	/**********************************************/
	
	private void initViewStatus() {
		Setting_State setting = Setting_State.getInstance();
		
		// Setting_State stores alarm_enable as 0 when on, so 0 checks the switch and shows the
		// motion detection row, which stays hidden otherwise.
		if( setting.alarm_enable == 0) {
			swIntelligentDetectEnable.setChecked(true);
			mImg_separator_line.setVisibility(View.VISIBLE);
			mLayout_swMain.setVisibility(View.VISIBLE);
		}else{
			swIntelligentDetectEnable.setChecked(false);
			mImg_separator_line.setVisibility(View.GONE);
			mLayout_swMain.setVisibility(View.GONE);
		}
		if(setting.motion_detect_enabled == 1) {
			swMain.setChecked(true);
		}else 
			swMain.setChecked(false);
		
		// Relies on initDurationPosByDuration having set a valid position.
		tvAlarmRecDuration.setText(mAlarmRecDurntionLst[mAlarmRecDuntionPosition]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the current values and labels untouched.
		if(resultCode != RESULT_OK){
			return;
		}
		
		switch(requestCode){
		
			case REQUEST_SENS:
				// The chosen list position comes back under "sens".
				mSensPosition = data.getIntExtra("sens", mSensPosition);
				tvSens.setText(mSensLst[mSensPosition]);
				break;
			case REQUEST_CLOUDRECORD:
				
				break;
			case REQUEST_ALARMREC_DURNTION:
				// Without the extra, position 0 is used.
				mAlarmRecDuntionPosition = data.getIntExtra("duration", 0);
				tvAlarmRecDuration.setText(mAlarmRecDurntionLst[mAlarmRecDuntionPosition]);
				break;
		}
	}
	
	/**
	 * Left empty: this screen reacts only to IO control replies.
	 */
	@Override
	public void retStartChannel(Camera camera, int avChannel, int result) { }

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int result) { }
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int channelIndex,
			byte[] buf, int offset, int length, byte[] csd0, boolean key, int Framerate) {

		
	};
	
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		// Only replies from this screen's camera are handled. Type and payload are copied into a
		// Message so the Handler, created with the activity, updates views on the main thread.
		if (mCamera == camera) {
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			msg.what = type;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}		

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int frameType, int frameSize, boolean isKeyFrame) {
	}

	// Runs when the device does not answer a setting request in time
	private Runnable delayRun = new Runnable(){
		public void run() {
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			if(switchWho == 1)
				swMain.setChecked(!tmp_isCheck);	
			else if(switchWho == 2)
				swIntelligentDetectEnable.setChecked(!tmp_isCheck);
			switchWho = 0;
			
			Custom_Ok_Dialog d = new Custom_Ok_Dialog(EventSettingsActivity.this, getText(R.string.txtTimeout).toString(),
					getText(R.string.ok).toString());
			d.setCanceledOnTouchOutside(false);
			d.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			d.show();
		}		
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");
			int result = -1;
			switchWho = 0;
			switch (msg.what) {
			case 805: // result of setting motion detection
				if (mIsSetting) {
					mIsSetting = false;
					reMoveDelayRun();
					layout_loading.setVisibility(View.GONE);
					// Reads the result as a little-endian int at byte 0; 0 keeps the new switch
					// state and anything else reverts it.
					result = Packet.byteArrayToInt_Little(data, 0);
					Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_RESP ==== result ="
							+ result);
					if (result == 0) {
						swMain.setChecked(tmp_isCheck);
						Toast.makeText(
								EventSettingsActivity.this,getText(R.string.tips_edit_camera_success).toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						swMain.setChecked(!tmp_isCheck);
						Toast.makeText(EventSettingsActivity.this,getText(R.string.tips_edit_camera_fail).toString(),
								Toast.LENGTH_SHORT).show();
					}
					// The shown switch state is stored so initViewStatus shows it next time.
					Setting_State s = Setting_State.getInstance();
					if (swMain.isChecked()) {
						s.motion_detect_enabled = 1;
					} else {
						s.motion_detect_enabled = 0;
					}
				}
				break;
			case 807: // motion detection sensitivity
				layout_loading.setVisibility(View.GONE);
				// Reads the sensitivity as a little-endian int at byte 4.
				mSensitivity = Packet.byteArrayToInt_Little(data, 4);
				if (mIsMajor && mSensitivity > 0) {
					swMain.setChecked(true);
				}
				// Only the four levels SensitivityActivity sends have a list position.
				switch (mSensitivity) {
				case 25: mSensPosition = SENS_LOW; break;
				case 50: mSensPosition = SENS_MEDIUM; break;
				case 75: mSensPosition = SENS_HIGH; break;
				case 100: mSensPosition = SENS_MAX; break;
				}
				// Any other value, such as 60, leaves mSensPosition unchanged; while it is still
				// -1 the label is not set.
				if (mSensPosition >= 0) {
					tvSens.setText(mSensLst[mSensPosition]);
				}
				break;
			case 2098:{ // result of setting the alarm
				// The reply payload is not read: the switch state the user left is taken as
				// applied and stored, with 0 for on and 1 for off.
				reMoveDelayRun();
				layout_loading.setVisibility(View.GONE);
				boolean isCheck = swIntelligentDetectEnable.isChecked();
				Setting_State state = Setting_State.getInstance();
				if(isCheck){
					mImg_separator_line.setVisibility(View.VISIBLE);
					mLayout_swMain.setVisibility(View.VISIBLE);
					state.alarm_enable = 0;
				}else{
					mImg_separator_line.setVisibility(View.GONE);
					mLayout_swMain.setVisibility(View.GONE);
					state.alarm_enable = 1;
				}
				}break;
			case 2104:{ // alarm state: two little-endian ints
				layout_loading.setVisibility(View.GONE);
				mLayout_swIntelligentDetect.setVisibility(View.VISIBLE);//show layout
				byte[] byAlarmHandleTypeByte = new byte[4];
				byte[] byEnableBitCaptureAlarmByte = new byte[4];
				
				// The payload must hold at least 8 bytes, or arraycopy throws. Bytes 0 to 3 give
				// the alarm state and bytes 4 to 7 the motion detection state.
				System.arraycopy(data, 0, byAlarmHandleTypeByte, 0, 4);
				System.arraycopy(data, 4, byEnableBitCaptureAlarmByte, 0, 4);
				
				mAlarmEnabled = Packet.byteArrayToInt_Little(byAlarmHandleTypeByte);
				mMotionDetectEnabled = Packet.byteArrayToInt_Little(byEnableBitCaptureAlarmByte);
				Log.d(TAG, "mAlarmEnabled="+mAlarmEnabled+",mMotionDetectEnabled="+mMotionDetectEnabled);
				// Here 1 means enabled, unlike the 0-for-on value kept in Setting_State. The
				// motion switch is updated only while the alarm is on, and its row is hidden
				// otherwise.
				if(mAlarmEnabled == 1){
					swIntelligentDetectEnable.setChecked(true);
					mImg_separator_line.setVisibility(View.VISIBLE);
					mLayout_swMain.setVisibility(View.VISIBLE);
					if(mMotionDetectEnabled == 1)
						swMain.setChecked(true);
					else
						swMain.setChecked(false);
				}else{
					swIntelligentDetectEnable.setChecked(false);
					mImg_separator_line.setVisibility(View.GONE);
					mLayout_swMain.setVisibility(View.GONE);
				}
				}
				break;
				
			}
		}	
	};
	/**
	 * Cancels a pending timeout so that it cannot fire after a reply, a new request or
	 * destruction.
	 */
	private void reMoveDelayRun() {
		if(delayRun != null)
			handler.removeCallbacks(delayRun);
	}

	/**
	 * Timeout for a switch request, in milliseconds (20 seconds).
	 */
	private final int SETTING_TIME = 20*1000;
	private void SettingSwich(Boolean isCheck ){
		
		LogUtils.I(TAG,"[SettingSwich]-ischeck = " + isCheck + ", mSensPosition = " + mSensPosition);
		
		layout_loading.setVisibility(View.VISIBLE);
		// Removing the old timer first leaves only one timeout pending, even after repeated
		// clicks.
		reMoveDelayRun();
		handler.postDelayed(delayRun,SETTING_TIME);
		
		if(switchWho == 1){// setting mainswich
			// The motion detection command sends 1 for on and 0 for off on the device's channel.
			int a = isCheck ? 1 : 0;
			if(a >= 0 && mCamera != null && mDevice != null) {
				mCamera.commandSetMotionDetectReq(mDevice.ChannelIndex, a);
				isChange = true;
			}
			else {
				// Without a camera or device the timer is cancelled and the loading view hidden;
				// the switch stays as the user flipped it.
				reMoveDelayRun();
				isChange = false;		
				layout_loading.setVisibility(View.GONE);
			}
		}else if(switchWho == 2){// setting intelligentdetect
			// The alarm command sends 0 for on and 1 for off, the same encoding Setting_State
			// uses.
			int a = isCheck ? 0 : 1;
			if(mCamera != null && mDevice != null) {
				mCamera.commandSetAlarmEnabled(mDevice.ChannelIndex, a);
				isChange = true;
			}
			else {
				reMoveDelayRun();
				isChange = false;		
				layout_loading.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	/*************on key event **********************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters from the camera and returns RESULT_OK, then still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCamera != null) {
				mCamera.unregisterIOTCListener(this);
			}
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the pending state and timer keeps delayRun from touching views after the
		// activity is gone.
		mIsSetting = false;
		switchWho = 0;
		reMoveDelayRun();
		if(mCamera != null) {
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
	/**
	 * Read by SettingSwich to choose the command and by delayRun to choose which switch to revert.
	 */
	private int switchWho =0;//0-nothing;1-main;2-intelligentDetect
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.swIntelligentDetectEnable:
			switchWho =2;
			mIsSetting = true;
			// A Switch toggles before its click listener runs, so this is the state the user asked
			// for.
			tmp_isCheck = swIntelligentDetectEnable.isChecked();
			SettingSwich(tmp_isCheck);
			
			break;
		case R.id.swMain:
			switchWho =1;
			mIsSetting = true;
			tmp_isCheck = swMain.isChecked();
			
			SettingSwich(tmp_isCheck);
			
			break;
		case R.id.layoutSens:
			Intent sens = new Intent(this, SensitivityActivity.class);
			sens.putExtra("dev_uid", devUID);
			sens.putExtra("dev_uuid", devUUID);
			// The current position lets the picker preselect it, and the choice comes back through
			// REQUEST_SENS.
			sens.putExtra("sens", mSensPosition);
			startActivityForResult(sens, REQUEST_SENS);
			break;
		case R.id.layoutAlarmRecDurntion:
			Intent intent = new Intent(this, AlarmRecDurationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", devUID);
			bundle.putString("dev_uuid", devUUID);
			// Passes the duration list position, not the raw duration, and gets a position back
			// under the same key.
			bundle.putInt("duration", mAlarmRecDuntionPosition);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_ALARMREC_DURNTION);
			break;
		}
		
	}

	/**
	 * The remaining listener callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int IOCtrlType,
			int IOCtrlDataSize, byte[] IOCtrlData) {
		
	}

	@Override
	public void debugChannelInfo(Camera camera, int avIndex, int size) {
		
	}

	@Override
	public void debugSessionInfo(Camera camera, int mode) {
		
	}

	@Override
	public void retStartListen(Camera camera, int avChannel,
			Boolean isChannelConnected) {
		
	}
}
