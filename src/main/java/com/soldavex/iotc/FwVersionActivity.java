/*
 * Shows a device's current and available firmware versions and drives the firmware check and
 * update exchange with one camera. onCreate finds the camera in the shared HomeFragment list and
 * registers this activity as its IOTC listener, and initFwInfo then creates the handler. A tap on
 * the update panel sends a check command. Replies arrive in receiveIOCtrlData, which turns the
 * status byte into handler messages that mHandlerCallBack shows as dialogs. A delayed runnable
 * acts as a timeout and is cancelled when a final reply arrives or the activity is destroyed.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.setting.Setting_State;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class FwVersionActivity extends Activity implements IRegisterIOTCListener{
	
	/**
	 * Status codes compared with the first payload byte in receiveIOCtrlData. Only 11, 12 and 41
	 * have their own branch there, so codes such as 13, 21, 31 or 32 reach the default branch and
	 * show the update error dialog.
	 */
	public static final int DT_ERR_CHECK_SUCCESS = 11;
	public static final int DT_ERR_CHECK_NO_VERSION = 12;
	public static final int DT_ERR_NETWORK_ERROR = 13;
	public static final int DT_ERR_DOWNLOAD_ING =21;

	public static final int DT_ERR_INSTALL_CAN_UPDATE =31;
	public static final int DT_ERR_INSTALL_VERIFICATION =32;
	public static final int DT_ERR_BATTERY_LOW =41;

	private MyCamera mCamera;
	private TextView txtCurrentVersion;
	private TextView txtNewVersion;
	private RelativeLayout layout_loading;
	private LinearLayout panelUpdate;

	private final int SDCARD_EMPTY = 0;
	/**
	 * Consecutive message codes 1 to 5, each handled by one case in mHandlerCallBack.
	 */
	private static final int MSG_HAS_FW_NEW_VERSION = 1;
	private static final int MSG_IS_FW_NEW_VERSION = MSG_HAS_FW_NEW_VERSION+1;
	private static final int MSG_REMOVE_LOADING_LAYOUT = MSG_IS_FW_NEW_VERSION+1;
	private static final int MSG_FW_BATTERY_LOW = MSG_REMOVE_LOADING_LAYOUT+1;
	private static final int MSG_UPDATE_ERR = MSG_FW_BATTERY_LOW+1;

	/**
	 * Stays null until initFwInfo runs at the end of onCreate, and every other use of it depends
	 * on that.
	 */
	private Handler handler = null;
	/**
	 * Passed to Util.isSpecialApp to decide whether the action bar is hidden or given the custom
	 * title bar.
	 */
	private String[] SPECIAL_PKG_NAME = {"com.tutk.shamolang"};

	/**
	 * Shows the loading overlay and arms a 20-second timeout before sending the check command. If
	 * no camera was matched, the overlay stays up until the timeout dialog appears.
	 */
	private View.OnClickListener clickUpdateVersion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("Handle_Fw", "mCamera=="+mCamera);
			layout_loading.setVisibility(View.VISIBLE);
			handler.postDelayed(delayRun,20000);
			if(mCamera!=null) {
				mCamera.commandCheckFWVersion();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Util.isSpecialApp(this, SPECIAL_PKG_NAME)) {
			getActionBar().hide();
		} else {
			ActionBar bar = getActionBar();
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setCustomView(R.layout.titlebar);
			TextView tv = (TextView) findViewById(R.id.bar_text);
			tv.setText(getText(R.string.txtFwInfo));

		}
		setContentView(R.layout.fw_info);
		
		// The camera is matched by both UUID and UID, ignoring case, and the first match wins.
		// With no match, mCamera stays null.
		String devUUID = getIntent().getStringExtra("dev_uuid");
		String devUID = getIntent().getStringExtra("dev_uid");
		List<MyCamera> devList = HomeFragment.CameraList;
		for(MyCamera dev : devList) {
			if(devUUID.equalsIgnoreCase(dev.getUUID()) && devUID.equalsIgnoreCase(dev.getUID())) {
				mCamera = dev;
				// Registering here lets replies reach receiveIOCtrlData. onDestroy removes the
				// registration.
				mCamera.registerIOTCListener(this);				
				break;
			}
		}
		Log.d("Handle_Fw", "mCamera=="+mCamera+",devUUID="+devUUID+",devUID="+devUID);
		txtCurrentVersion = (TextView) findViewById(R.id.txtFwCurrentVersion);
		txtNewVersion = (TextView) findViewById(R.id.txtFwNewVersion);
		panelUpdate = (LinearLayout) findViewById(R.id.panelUpdate);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading_fw);
		panelUpdate.setOnClickListener(clickUpdateVersion);
		initFwInfo();
	}

	/**
	 * Runs only if no final status reply cancels it first: 20 s after a check request or 30 s
	 * after an update request. It hides the overlay and shows a timeout dialog.
	 */
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(FwVersionActivity.this, getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

	/**
	 * Called both on a final reply and in onDestroy, so the timeout dialog does not appear after
	 * the exchange has ended or the screen has closed.
	 */
	private void reMoveDelayRun() {
		if(delayRun!=null) {
			handler.removeCallbacks(delayRun);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initFwInfo() {
		handler = new BaseHandler<>(mHandlerCallBack);
		// Version texts come from the shared Setting_State singleton. If it returns null, the text
		// views keep their layout defaults.
		Setting_State mSettingState = Setting_State.getInstance();
		if (mSettingState != null) {
			txtCurrentVersion.setText(mSettingState.LocalVersion);
			txtNewVersion.setText(mSettingState.RemoteVersion);
		}
	}


	@Override
	protected void onDestroy() {
		if(mCamera!=null) {
			mCamera.unregisterIOTCListener(this);
		}
		reMoveDelayRun();
		super.onDestroy();
	}

	/**
	 * Runs each queued message by its what code. Only MSG_REMOVE_LOADING_LAYOUT hides the overlay
	 * and cancels the timeout, and the other cases only show dialogs.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			Custom_Ok_Dialog dialog = null;
			final Custom_Dialog_Edit dlg;
			switch (msg.what) {

			// Yes dismisses the prompt, shows the overlay again, arms a 30-second timeout and
			// sends the update command. No only dismisses the prompt.
			case MSG_HAS_FW_NEW_VERSION:
					dlg = new Custom_Dialog_Edit(
							FwVersionActivity.this,
							getText(R.string.txtFwHasNew).toString(),
							getText(R.string.btnNo).toString(),
							getText(R.string.btnYes).toString(), false);
					dlg
							.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {

								@Override
								public void right_click() {
									dlg.dismiss();
									layout_loading.setVisibility(View.VISIBLE);
									handler.postDelayed(delayRun,30000);
									if(mCamera!=null) {
										mCamera.commandUpdateFWVersion();
									}
								}

								@Override
								public void left_click() {
									dlg.dismiss();
								}
							});
					dlg.show();

				break;

			case MSG_IS_FW_NEW_VERSION:
				dialog = new Custom_Ok_Dialog(FwVersionActivity.this, getText(R.string.txtIsNewVersion).toString(), getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
				break;
			case MSG_REMOVE_LOADING_LAYOUT:
				layout_loading.setVisibility(View.GONE);
				reMoveDelayRun();
				break;
			case MSG_FW_BATTERY_LOW:
				dialog = new Custom_Ok_Dialog(FwVersionActivity.this, getText(R.string.txtDeviceBatteryLow).toString(), getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
				break;
			case MSG_UPDATE_ERR:
				dialog = new Custom_Ok_Dialog(FwVersionActivity.this, getText(R.string.txtUpdateError).toString(), getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();
				break;
			}
		}
	};
	
	/**
	 * Only message type 2376 is handled, and any other type is ignored. The first payload byte
	 * carries the status.
	 */
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Log.d("Handle_Fw", "avIOCtrlMsgType="+avIOCtrlMsgType+",data="+data[0]);
		switch (avIOCtrlMsgType) {
		case 2376:

			// status 52 keeps the loading layout and waits for a further response
			if (data[0] != 52) {
				handler.sendEmptyMessage(MSG_REMOVE_LOADING_LAYOUT);

			}

			// For example, 11 queues overlay removal and then the new-version prompt, and 12
			// queues overlay removal and then the up-to-date dialog. For 52 nothing is queued, so
			// the overlay and timeout stay active. For 13, overlay removal is queued and then the
			// error dialog, because 13 falls to the default branch.
			switch (data[0]) {
			case DT_ERR_CHECK_SUCCESS:
				Log.d("Handle_Fw", "data="+data[0]);
				handler.sendEmptyMessage(MSG_HAS_FW_NEW_VERSION);
				break;
			case DT_ERR_CHECK_NO_VERSION:
				handler.sendEmptyMessage(MSG_IS_FW_NEW_VERSION);
				break;
			case 52:
				break;
			case DT_ERR_BATTERY_LOW:
				handler.sendEmptyMessage(MSG_FW_BATTERY_LOW);
				break;
			default:
				handler.sendEmptyMessage(MSG_UPDATE_ERR);
				break;
			}

			break;
		}
	}
	
	/**
	 * Builds a string one byte per char, stopping at the first zero byte or the end of the array.
	 * For example, {72, 105, 0, 65} gives a two-character result. Each byte is cast straight to
	 * char, so negative bytes become chars near 0xFFFF.
	 */
	private static String getString(final byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == 0)
				break;
			sb.append((char) b[i]);
		}

		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the activity itself and returns false instead of passing the key to the
		// superclass.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

    /**
     * The remaining listener callbacks are empty, because this screen reacts only to IO control
     * replies.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, int frameIdx, int dataLength,
            boolean isLive) {
        
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int offset,
            int length, byte[] infobuf, boolean isLive, int codecId) {
        
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
            int onlineNm, int frameCount, int incompleteFrameCount) {
        
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        
    }
    
    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {
        
    }

    @Override
    public void debugSessionInfo(Camera camera, int errorCode) {
        
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int errorCode) {
        
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean bSuccess) {
        
    }

    @Override
    public void retStartChannel(Camera camera, int sessionChannel, int avChannel) {
        
    }
}
