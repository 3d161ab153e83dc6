/*
 * Lets the user pick a Wi-Fi network for a camera and send it the SSID and password over a camera
 * session. onCreate builds a MyCamera from the intent extras, connects, and asks for the camera's
 * access-point list. Replies arrive in receiveIOCtrlData, which forwards them to handler for
 * parsing. The list reply fills the static m_wifiList and, through UIListView, the ListView whose
 * taps set choice and the SSID field. The connect button, or the answers to the empty-password
 * prompt, send the set-Wi-Fi request, and a success reply saves the device, sets the activity
 * result and finishes 10 s later.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.iot.fragment.InitCamFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

public class SetWiFiActivity extends Activity implements IRegisterIOTCListener ,Custom_OkCancle_Dialog.OkCancelDialogListener{
	
	private static final String TAG ="SetWiFiActivity";
	private EditText edtSSID;
	private EditText edtPW;
	private ImageButton btnSeePW;
	private ImageButton btn_refreshWifi;
	private Button btn_WifiCon;
	/**
	 * SSID strings built from m_wifiList by UIListView, index for index, so a list position means
	 * the same AP in both.
	 */
	private String[] arySSID = null;
	private MyCamera mCamera;
	private RelativeLayout layout_loading;
	private ListView list;
	private int DevType;
	private String view_acc;
	private String view_pwd;
	/**
	 * Set when any parsed AP reports a status byte from 1 to 4.
	 */
	private boolean mHasSSID = false;
	Boolean isSeePW = false;
	/**
	 * True from a refresh tap until the next list reply, which then also clears mIsSetting and the
	 * timeout.
	 */
	Boolean isRefresh = false;
	/**
	 * While true, a list reply does not cancel the pending timeout at its start. This lets the
	 * timeout keep covering a set request or refresh that is still waiting.
	 */
	Boolean mIsSetting = false;
	private String devUID;
	private String con_SSID;
	private String con_SSIDPW;
	private String dev_nickname;
	/**
	 * Index into m_wifiList and arySSID of the tapped row, or -1 when none. Every list reply
	 * resets it, because the old index may not match the new list.
	 */
	private int choice = -1;
	NicnameAdapter adapter;
	
	/**
	 * Value of the first little-endian int in a set-Wi-Fi reply that counts as success.
	 */
	public static final int RESULT_SUCCESS = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is set up before setContentView, so findViewById below finds bar_text
		// inside the action bar's custom view.
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		
		TextView bar_text = (TextView)findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.txtWiFiSetting));
		
		setContentView(R.layout.wifi_setting_activity);
		
		edtSSID = (EditText) findViewById(R.id.edtSSID);
		edtPW = (EditText) findViewById(R.id.edtPW);
		btn_WifiCon = (Button) findViewById(R.id.btn_WifiCon);
		btnSeePW = (ImageButton) findViewById(R.id.btnSeePW);
		btn_refreshWifi = (ImageButton) findViewById(R.id.btn_refreshWifi);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.GONE);
		
		list = (ListView)findViewById(R.id.lvWiFi);
				
		if (isSeePW)
		{
			edtPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			btnSeePW.setBackgroundResource(R.drawable.bt_see_n);
		}
		else
		{
			edtPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
			btnSeePW.setBackgroundResource(R.drawable.bt_see_h);
		}
		
		btnSeePW.setOnClickListener(clickSeePwd);
		btn_refreshWifi.setOnClickListener(clickrefreshWifi);
		btn_WifiCon.setOnClickListener(clickWifiCon);
		
		Intent mIntent = this.getIntent();
		devUID = mIntent.getStringExtra("dev_uid");
		dev_nickname = mIntent.getStringExtra("dev_nickname");
		view_acc = mIntent.getStringExtra("view_acc");
		view_pwd = mIntent.getStringExtra("view_pwd");
		DevType = mIntent.getIntExtra("dev_type", 0);

		Log.i(TAG, " devUID = " + devUID + 
				" dev_nickname = " + dev_nickname +
				" view_acc = " + view_acc +
				" dev_type = " + DevType);
		
		// The view account and password from the intent open the session and are reused for every
		// reconnect below.
		mCamera = new MyCamera(dev_nickname, devUID, view_acc, view_pwd);
		if(mCamera != null)
		{
			Debug_Log.i(TAG, "==== mCamera.registerIOTCListener(this) =====");
			mCamera.registerIOTCListener(this);
			mCamera.connect(devUID);
			mCamera.start(0, view_acc, view_pwd);
			layout_loading.setVisibility(View.VISIBLE);
			
			// The list request is sent right after start, with a 20 s timeout. Refresh stays
			// disabled until UIListView re-enables it or the timeout fires.
			mCamera.commandListWifiApReq();
			Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
			handler.postDelayed(delayRun, 20000);
			btn_refreshWifi.setEnabled(false);
		}
	}
	
	/**
	 * Posted 10 s after a successful set reply. It shows the success toast and closes the
	 * activity, which already holds its result.
	 */
	private Runnable delayFinish = new Runnable()
	{
		public void run()
		{
			Toast.makeText(SetWiFiActivity.this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
			layout_loading.setVisibility(View.GONE);
			Debug_Log.i(TAG, "10s finish() end");
			finish();
		}
	};
	
	/**
	 * Timeout for a list or set request. It resets the busy flags and the spinner,
	 * re-enables refresh and tells the user.
	 */
	private Runnable delayRun = new Runnable()
	{
		public void run() 
		{
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			isRefresh = false;
			btn_refreshWifi.setEnabled(true);
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetWiFiActivity.this, 
					getText(R.string.txtTimeout).toString(), 
					getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};	
	
	/**
	 * Cancels a pending timeout. Every path that arms delayRun calls this first, so only one
	 * timeout is ever queued.
	 */
	private void reMoveDelayRun()
	{
		if(delayRun != null)
		{
			handler.removeCallbacks(delayRun);
		}
	}
	
	/**
	 * Static, so one list is shared by all instances of this activity and outlives each of them.
	 * Each list reply clears and refills it.
	 */
	public static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
	
	/**
	 * Rebuilds arySSID and a fresh adapter from m_wifiList after each list reply. Tapping a row
	 * records its index in choice and copies its SSID into the SSID field.
	 */
	private void UIListView()
	{
		arySSID = new String[m_wifiList.size()];
		for (int i = 0; i < m_wifiList.size(); i++)
		{
			arySSID[i] = getString(m_wifiList.get(i).ssid);
		}
		
		adapter = new NicnameAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				choice = position;
				edtSSID.setText(arySSID[choice]);
				Debug_Log.i(TAG, "wifi mode = " + m_wifiList.get(choice).mode
			                + " enctype = " + m_wifiList.get(choice).enctype
			                + " signal = " + m_wifiList.get(choice).signal
			                );
			}
		});
		
		btn_refreshWifi.setEnabled(true);
	}
	
	/**
	 * Shows arySSID in the Wi-Fi ListView, one row per string. Rows are recycled through a
	 * ViewHolder stored in the view's tag.
	 */
	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public NicnameAdapter(Context context) { 
			this.mInflater = LayoutInflater.from(context); 
		} 
		
		public int getCount() { 
			return arySSID.length;
		} 
		
		public Object getItem(int position) { 
			return arySSID[position];
		} 
		
		public long getItemId(int position) { 
			// Rows have no stable ids, so every row returns -1.
			return -1L;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder = null;
			                    	
			if (convertView == null) { 
				convertView = mInflater.inflate(R.layout.item_wifi_list, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} 
		    else {
		    	
				holder = (ViewHolder) convertView.getTag();
			} 

		    if (holder != null)
		    {
		    	holder.Nickname.setText(arySSID[position]);
		    }
			
			return convertView;
		} 

		public class ViewHolder {
			public TextView Nickname;
	    }
    }
	
	/**
	 * Decodes a fixed-size, zero-padded byte field up to its first zero byte, using the platform
	 * default charset. For example, {'a','b',0,'c'} gives "ab". A buffer with no zero byte is
	 * decoded in full, and one that starts with zero gives "".
	 */
	private static String getString(byte[] buffer) {
		
		int len = buffer.length;
		for (int i = 0; i < buffer.length; i++)
		{
			if (buffer[i] == (byte)0)
			{
				len = i;
				break;
			}
		}
		String strReturn = new String(buffer, 0, len);
		Log.i(TAG, "Wi-Fi名称：" + strReturn);
		return strReturn;
		   		
	}
	
	/**
	 * Runs the reply handling on the thread whose looper it was created on. msg.what carries the
	 * IO-control type and the Bundle carries the payload under "data".
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			byte[] data = msg.getData().getByteArray("data");
			
			Debug_Log.i(TAG, "==== recvice handleMessage run ==== + msg.what" + msg.what);
			
			switch (msg.what) {
				
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:		
					
					//============== recvice wifi AP list =============
					int nCount = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
					// Entries follow the count back to back. Entry ii starts at 4 + SWifiAplen *
					// ii.
					final int SWifiAplen = AVIOCTRLDEFs.SWifiAp.getTotalSize();
					Debug_Log.i(TAG, "  recvice IOTYPE_USER_IPCAM_LISTWIFIAP_RESP");
	                byte mode;
	                byte enctype;      			
					byte signal;     
					byte status;
					
					m_wifiList.clear();
					choice = -1;
					if (!mIsSetting)
						reMoveDelayRun();
					
				    // 40 bytes is the 4-byte count plus one 36-byte entry prefix: the 32-byte SSID
				    // and the mode, enctype, signal and status bytes.
				    if (nCount > 0 && data.length >= 40) 
				    {
				        for (int ii = 0; ii < nCount; ii++) {

				        	int _off = 4 + SWifiAplen * ii;
				        	 byte ssid[] = new byte[32];
				        	// Stops before any entry whose 36-byte prefix would run past the
				        	// payload. For example, with 76 bytes an entry at offset 40 is read
				        	// (76 - 36 = 40), but one at offset 41 is not.
				        	if (_off < 0 || _off > data.length - (ssid.length + 4))
				        		break;
				        	 System.arraycopy(data, _off, ssid, 0, ssid.length);
				        	 mode = data[ssid.length + _off];
				        	 enctype = data[ssid.length + 1 + _off];
				        	 signal = data[ssid.length + 2 + _off];
				             status = data[ssid.length + 3 + _off];
				             
				             // Entries with an empty SSID are still scanned for status but are not
				             // added to the list.
				             if (!TextUtils.isEmpty(getString(ssid)))
				             {
				            	 m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal, status));
				             }
				             
				             if (status >= 1 && status <= 4)
				             {
				            	 mHasSSID = true;
				            	 if(isRefresh == true)
				            	 {
				            		 adapter.notifyDataSetChanged();
				            	 }
				             }	
				        }
				    }
				    else
				    {
				    	layout_loading.setVisibility(View.GONE);
				    	Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetWiFiActivity.this, 
								getText(R.string.tips_failed_get_wifilist).toString(), 
								getText(R.string.ok).toString());
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
				    }
				    
				    if(isRefresh == true)
				    {
				    	layout_loading.setVisibility(View.GONE);
				    	isRefresh = false;
				    	mIsSetting = false;
				    	reMoveDelayRun();
				    }
					
				    // The list is rebuilt even after the failure dialog. In that case it is empty,
				    // and the rebuild re-enables refresh.
				    layout_loading.setVisibility(View.GONE);
				    UIListView();
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
					
					// The reply's first four bytes hold the result as a little-endian int. A
					// shorter payload is ignored and leaves the timeout to fire.
					byte[] byteNumber = new byte[4];
					if (data == null || data.length < byteNumber.length)
						break;
					System.arraycopy(data, 0, byteNumber, 0, 4);
					int result = Packet.byteArrayToInt_Little(byteNumber);	
					if(result == RESULT_SUCCESS)
					{
						// On success the timeout is cancelled. A non-zero result does nothing
						// here, so delayRun later reports a timeout.
						reMoveDelayRun();
						DatabaseManager dbManager = new DatabaseManager(SetWiFiActivity.this);
						// The device is stored under the fixed account "admin" with the view
						// password from the intent. The row id returns to the caller as "db_id"
						// together with the SSID and password that were sent.
						long db_Id = dbManager.addDevice(dev_nickname, devUID, "", "", "admin", view_pwd, 3, 0, DevType);
	                    Debug_Log.i(TAG, "==== dev_nickname ==== "+dev_nickname);
	                    
	                    Bundle b = new Bundle();
	                    b.putLong("db_id", db_Id);
	                    b.putString("ssid", con_SSID);
	                    b.putString("ssidpw", con_SSIDPW);
	                    Intent mIntent = new Intent();
	                    mIntent.putExtras(b);
	                    SetWiFiActivity.this.setResult(RESULT_OK, mIntent);
					
						isRefresh = false;
				    	mIsSetting = false;
				    	
				    	Debug_Log.i(TAG, "10s finish() start");
				    	handler.postDelayed(delayFinish, 10000);
					}				
			
					break;
			}
		}
	};
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,byte[] data) {
		Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
		
	}

	private View.OnClickListener clickSeePwd = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			

			// Swapping the transformation method can move the cursor, so its position is saved
			// here and restored afterwards.
			int pwdSelectionStart = edtPW.getSelectionStart();
			isSeePW = !isSeePW;
			if (isSeePW)
			{
				edtPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());					
				btnSeePW.setBackgroundResource(R.drawable.bt_see_n);
			}
			else
			{
				edtPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
				btnSeePW.setBackgroundResource(R.drawable.bt_see_h);
			}
			
			edtPW.setSelection(pwdSelectionStart);
						
		}
	};
	
	private View.OnClickListener clickrefreshWifi = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Reconnects first if the session dropped, then asks for the list again. mIsSetting is
			// set so the reply's early check does not cancel the new 20 s timeout; the isRefresh
			// branch cancels it instead.
			if (mCamera!= null)
			{
				if(!mCamera.isSessionConnected()) {
					Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
					mCamera.connect(devUID);
					mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
				}
				mCamera.commandListWifiApReq();
				Debug_Log.i(TAG, "==== clickrefreshWifi IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
			
				isRefresh = true;
				btn_refreshWifi.setEnabled(false);
			
				layout_loading.setVisibility(View.VISIBLE);
				mIsSetting = true;
				reMoveDelayRun();
				handler.postDelayed(delayRun, 20000);
			}			
		}
	};	
		
	private View.OnClickListener clickWifiCon = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Clears a static flag that InitCamFragment reads.
			InitCamFragment.noResetWiFi = false;
			
			con_SSID = edtSSID.getText().toString().trim();
			con_SSIDPW = edtPW.getText().toString().trim();
			
			if (con_SSID.length() == 0)
			{
				Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(SetWiFiActivity.this, 
						getText(R.string.txt_select_Wifi).toString(), 
						getText(R.string.ok).toString());
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				dialog.show();	
			}
			else
			{
				// An empty password opens a Yes/No prompt instead of sending. This activity is
				// registered as the prompt's listener, so the answer comes back through ok or
				// cancel.
				if (con_SSIDPW.length() == 0)
				{
					Custom_OkCancle_Dialog.SetDialogListener(SetWiFiActivity.this);
					
					Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(SetWiFiActivity.this,
							getText(R.string.txtWifiPasswordInNeed).toString(),
							getText(R.string.btnYes).toString(),
							getText(R.string.btnNo).toString());
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					dialog.show();	
				}
				else	
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0); //强制隐藏键盘
					imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0); //强制隐藏键盘
					
					layout_loading.setVisibility(View.VISIBLE);
					mIsSetting = true;
					reMoveDelayRun();
					handler.postDelayed(delayRun, 20000);
					
					if(!mCamera.isSessionConnected()) {
						Debug_Log.i(TAG, "==== ! mCamera.isSessionConnected() ====");
						mCamera.connect(devUID);
						mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
					}
					
					// With a tapped row, the AP's mode and encryption type go with whatever SSID
					// text is in the field, even if it was edited after the tap.
					if (choice > -1)
					{
						SWifiAp st = m_wifiList.get(choice);
						if (mCamera != null)
							mCamera.commandSetWifiReq(con_SSID.getBytes(),con_SSIDPW.getBytes(), st.mode, st.enctype);
					}
					else
					{
						// no AP picked from the list: fixed mode and encryption type
						if (mCamera != null)
							mCamera.commandSetWifiReq(con_SSID.getBytes(),con_SSIDPW.getBytes(), (byte)1, (byte)6);
					}
				}
			}
		}
	};

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int avFrameBuff,
			int frameSize, boolean bIsIframe) {
		

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] frame, int frameSize, int avFrmBuffType, byte[] byImgDateTime ,boolean bIsIframe ,int year) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}


	@Override
	public void retStartChannel(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void retStartListen(Camera camera, int nIOTCSessionId,
			Boolean bSuccess) {
		
	}	

	@Override
	public void debugSessionInfo(Camera camera, int nIOTCSessionId) {
		
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int nResend) {
		
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte []data)
	{
		
	}
	
	/**
	 * Cancels a pending timeout so it does not show a dialog after the activity closes. It then
	 * unregisters the listener before disconnecting the camera.
	 */
	protected void onDestroy() 
	{
		mIsSetting = false;
		reMoveDelayRun();
		if(mCamera != null) {
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
			mCamera.TK_disconnect();
		}
		super.onDestroy();
	}
	

	@Override
	public void ok() {
		
	}

	/**
	 * Sends the set request using the AP at choice for mode and encryption type. It returns that
	 * row's SSID as "ssid" and finishes at once, without arming the timeout or waiting for a
	 * reply.
	 */
	public void ok(String  str) {

		SWifiAp st = m_wifiList.get(choice);
		
		InitCamFragment.noResetWiFi = false;
		
		if (mCamera != null)
			mCamera.commandSetWifiReq(con_SSID.getBytes(),con_SSIDPW.getBytes(), st.mode, st.enctype);
		
		Intent mIntent = new Intent();
        mIntent.putExtra("ssid", arySSID[choice]);
        SetWiFiActivity.this.setResult(RESULT_OK, mIntent);
		finish();
		
	}


	@Override
	public void cancel() {
		if (mCamera != null && !mCamera.isSessionConnected()) {
			Debug_Log.i(TAG, "==== ! mCamera.isSessionConnected() ====");
			mCamera.connect(devUID);
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0); //强制隐藏键盘
		imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0); //强制隐藏键盘
		
		layout_loading.setVisibility(View.VISIBLE);
		mIsSetting = true;
		reMoveDelayRun();
		handler.postDelayed(delayRun, 20000);
		
		if (choice > -1)
		{
			SWifiAp st = m_wifiList.get(choice);
			if (mCamera != null)
				mCamera.commandSetWifiReq(con_SSID.getBytes(),con_SSIDPW.getBytes(), st.mode, st.enctype);
		}
		else
		{
			// no AP picked from the list: fixed mode and encryption type
			if (mCamera != null)
				mCamera.commandSetWifiReq(con_SSID.getBytes(),con_SSIDPW.getBytes(), (byte)1, (byte)6);
		}		
		
	}

}
