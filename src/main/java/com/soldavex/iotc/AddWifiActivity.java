/*
 * Lets the user pick a nearby Wi-Fi network, sends its name, password and encryption type over
 * HTTP to the address NetworkUtils reports for the current network, then has the phone join that
 * network and opens the LAN search screen. On start it requests a scan, and myReceiver passes each
 * results broadcast to startWifiScan, which fills m_wifiList and rebuilds the list through
 * UIListView. Each long step shows layout_loading and posts a timeout Runnable on handler, which
 * the success path removes: delayRun for scans and the setup request, delayRunStartActivity after
 * reconnecting. The flags mIsSetting, isRefresh and mIsConnectMyWifiSetting decide whether a scan
 * broadcast may replace the list while a step is pending.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.soldavex.iotc.utils.NetworkUtils;
import com.bradalin.http.HttpSendTask;
import com.bradalin.http.SendTaskType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddWifiActivity extends Activity implements Custom_OkCancle_Dialog.OkCancelDialogListener, HttpSendTask.ResponseListener {
	private final static String TAG = "AddWiFiActivity";
	public final static int RESULT_SUCCESS = 0x00000000;

	/**
	 * SSIDs shown in the list, index-aligned with m_wifiList as of the last UIListView call; null
	 * until the first scan fills it, and the adapter reads it directly.
	 */
	private String[] arySSID = null;
	private boolean mHasSSID = false;
	private EditText edtSSID;
	private EditText edtPW;
	NicnameAdapter adapter;
	/**
	 * Index of the tapped row in arySSID and m_wifiList, or -1 when nothing is chosen; -1 makes
	 * the setup send the fixed enctype 6 instead of one read from a scan result.
	 */
	private int choice = -1;
	private ImageButton btnSeePW;
	private ImageButton btn_refreshWifi;
	private Button btn_WifiCon;
	Boolean isSeePW = false;
	Boolean isRefresh = false;
	/**
	 * True while a setup request or manual refresh waits on delayRun; startWifiScan ignores scan
	 * broadcasts then unless isRefresh is also set.
	 */
	Boolean mIsSetting = false;

    private RelativeLayout layout_loading;

	/**
	 * Timeout in seconds for the first scan and the setup request; the manual refresh and the
	 * post-reconnect check use delayRunStartActivitySeconds (12) instead.
	 */
	private int delayRunSeconds = 8;
	private int delayRunStartActivitySeconds = 12;

    private String con_SSID;
	private String con_SSIDPW;
	private ListView list;
	/**
	 * Static, so the filtered scan results outlive this activity instance; startWifiScan clears
	 * and refills it and calls UIListView afterwards to keep arySSID aligned with it.
	 */
	public static List<ScanResult> m_wifiList = new ArrayList<ScanResult>();
	/**
	 * Each scan-results broadcast re-reads the results; startWifiScan decides whether the current
	 * state lets them replace the list.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("RUN_DATA", "receiver.action=" + intent.getAction());
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				startWifiScan();
			}
		}
	};


	private Runnable delayFinish = new Runnable() {
		public void run() {
			Toast.makeText(AddWifiActivity.this,
				getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT)
				.show();

			layout_loading.setVisibility(View.GONE);
			Debug_Log.i(TAG, "10s finish() end");
			AddWifiActivity.this.finish();
		}
	};

	/**
	 * Set by connectToMyWifi and cleared by delayRunStartActivity; while true, scan broadcasts
	 * that arrive as the phone switches networks leave the list untouched.
	 */
	private boolean mIsConnectMyWifiSetting = false;

	/**
	 * Runs 12 s after connectToMyWifi asks the phone to join con_SSID; if the phone is on another
	 * network by then, the overlay is hidden and the user stays on this screen with no message.
	 */
	private Runnable delayRunStartActivity = new Runnable() {
		public void run() {
			mIsConnectMyWifiSetting = false;
			layout_loading.setVisibility(View.GONE);
			isRefresh = false;
			String ssid = NetworkUtils.getWIFISSID(AddWifiActivity.this);
			Debug_Log.d("setWifissid", "delayRunStartActivity.ssid=" + ssid + ",con_ssid=" + con_SSID);
			// Only continue to the LAN search once the phone is back on the configured network
			if (ssid != null && ssid.equals(con_SSID)) {
				Intent intent = new Intent();
				intent.putExtra("dev_tmptype", 0);
				intent.setClass(AddWifiActivity.this, LanSerchActivity.class);
				// Request code 0 is the one onActivityResult checks before passing the result on
				// to this activity's caller.
				startActivityForResult(intent, 0);
			}

		}
	};

	/**
	 * Timeout shared by the first scan, a manual refresh and the setup request: it resets the
	 * state flags, re-enables refresh and shows a timeout dialog. Paths that finish in time remove
	 * it through reMoveDelayRun.
	 */
	private Runnable delayRun = new Runnable() {
		public void run() {
			Log.d("RUN_DATA", "delayRun.choice=" + choice + ",ssid=" + con_SSID);

			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			isRefresh = false;
			btn_refreshWifi.setEnabled(true);

			Custom_Ok_Dialog m_Ok_Dialog = new Custom_Ok_Dialog(AddWifiActivity.this,
				AddWifiActivity.this.getText(R.string.txtTimeout)
					.toString(), getText(R.string.ok).toString());
			m_Ok_Dialog.setCanceledOnTouchOutside(false);
			m_Ok_Dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			m_Ok_Dialog.show();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.titlebar);
		TextView memu_tv = (TextView) findViewById(R.id.bar_text);
		memu_tv.setText(getText(R.string.txtWiFiSetting));
		this.setContentView(R.layout.wifi_setting_activity);

		edtSSID = (EditText) findViewById(R.id.edtSSID);
		edtPW = (EditText) findViewById(R.id.edtPW);
		btn_WifiCon = (Button) findViewById(R.id.btn_WifiCon);
		btnSeePW = (ImageButton) findViewById(R.id.btnSeePW);
		btn_refreshWifi = (ImageButton) findViewById(R.id.btn_refreshWifi);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.lvWiFi);
		// isSeePW is false at this point, so the password field starts masked.
		if (isSeePW) {
			edtPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			btnSeePW.setBackgroundResource(R.drawable.bt_see_n);
		} else {
			edtPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
			btnSeePW.setBackgroundResource(R.drawable.bt_see_h);
		}
		btnSeePW.setOnClickListener(clickSeePwd);
		btn_refreshWifi.setOnClickListener(clickrefreshWifi);
		btn_WifiCon.setOnClickListener(clickWifiCon);
		Debug_Log.i(TAG, "==== mCamera.registerIOTCListener(this) =====");
		layout_loading.setVisibility(View.VISIBLE);

		Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
		// Refresh stays disabled until UIListView has built the first list.
		btn_refreshWifi.setEnabled(false);

		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Registered before the scan starts so the first results broadcast is caught; onDestroy
		// unregisters it.
		registerReceiver(myReceiver, intentFilter);

		// Goes through handler to checkDeviceAPConnect, which starts the scan and the 8 s timeout.
		handler.sendEmptyMessage(MSG_SCAN_WIFI);
	}

	/**
	 * Copies the latest scan results into m_wifiList and rebuilds the list, returning true only
	 * when a non-empty result was read. Example: on the first scan both flags are false, so
	 * results pass; after a connect click mIsSetting is true and isRefresh false, so the broadcast
	 * is dropped and the setup request keeps its overlay.
	 */
	private boolean startWifiScan() {
		if (mIsConnectMyWifiSetting) {
			return false;
		}
		// A pending setup request keeps its own timeout and overlay; only a manual refresh waits
		// on scan results.
		if (mIsSetting && !isRefresh) {
			return false;
		}
		// Without Wi-Fi the list is emptied, every pending flag and the timeout are dropped, and
		// the user is asked to connect.
		if (!NetworkUtils.isConnectWifi(AddWifiActivity.this)) {
			m_wifiList.clear();
			layout_loading.setVisibility(View.GONE);
			reMoveDelayRun();
			mIsSetting = false;
			isRefresh = false;
			UIListView();
			handler.sendEmptyMessage(MSG_WIWI_NO_CONN);
			return false;
		}
		WifiManager wiFiManager = (WifiManager) AddWifiActivity.this.getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> wifiList = null;
		// Reads the cached results up to five times in a row with no wait; if all five are null or
		// empty nothing changes and delayRun later reports a timeout.
		for (int i = 0; i < 5; i++) {
			wifiList = wiFiManager.getScanResults();
			if (wifiList != null)
                Log.i("RUN_DATA", "wifi size of scan result list:" + wifiList.size());
			if (wifiList != null && wifiList.size() > 0) {
				m_wifiList.clear();
				for (int k = 0; k < wifiList.size(); k++) {
					String myssid = wifiList.get(k).SSID;
					Log.i("RUN_DATA", "myssid=" + myssid);
					// Skip hidden networks without an SSID
					if (myssid != null && !"".equals(myssid)) {
						m_wifiList.add(wifiList.get(k));
					}
				}
				// A non-empty result ends the pending scan: overlay off, timeout removed, both
				// flags cleared.
				layout_loading.setVisibility(View.GONE);
				reMoveDelayRun();
				mIsSetting = false;
				isRefresh = false;
				UIListView();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Only starts a scan and always returns true; the results arrive later through myReceiver.
	 */
	private boolean connectDeviceAp() {
		Context context = AddWifiActivity.this.getApplicationContext();

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Start scan and update the result set
		wifiManager.startScan();
		Log.d("RUN_DATA", "connectDeviceAp......");
		return true;
	}

	/**
	 * Sends the settings as a GET to /SetWifi.do on the address from
	 * NetworkUtils.getRouterAddress. The answer comes back later in httpResponse; the return value
	 * is always true and says nothing about delivery.
	 */
	private boolean setDeviceWifi(String ssid, String passwd, int enctype) {
		String addr = NetworkUtils.getRouterAddress(AddWifiActivity.this);
		HttpSendTask task = new HttpSendTask(AddWifiActivity.this,
				SendTaskType.SEND_TASK_TYPE_SETWIFI, 5000, 5000);
		task.registResponseListener(AddWifiActivity.this);
		Log.d("RUN_DATA", "setDeviceWifi.addr=" + addr + ",ssid=" + ssid
				+ ",enctype=" + enctype);
		StringBuilder sb = new StringBuilder();
		sb.append("http://" + addr + "/SetWifi.do?");
		sb.append("ssid=" + encodeQueryValue(ssid));
		sb.append("&passwd=" + encodeQueryValue(passwd));
		sb.append("&enctype=" + enctype);
		// The logged URL leaves out the password.
		Log.d("RUN_DATA", "setDeviceWifi.stringBuilder=http://" + addr + "/SetWifi.do?ssid=" + ssid + "&enctype=" + enctype);

		task.execute(new String[] { sb.toString() });
		return true;
	}

	/**
	 * Form-encodes a query value so spaces and reserved characters survive, e.g. "My Net&1"
	 * becomes "My+Net%261". The Java platform always supports UTF-8, so the catch branch is not
	 * expected to run.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The earlier timeout is removed before a new one is posted, so only one delayRun is pending.
	 */
	private void checkDeviceAPConnect() {
		layout_loading.setVisibility(View.VISIBLE);
		reMoveDelayRun();
		connectDeviceAp();
		handler.postDelayed(delayRun, delayRunSeconds * 1000);
	}


	private void reMoveDelayRunActivity() {
		if (delayRunStartActivity != null)
			handler.removeCallbacks(delayRunStartActivity);
	}

	private void reMoveDelayRun() {
		if (delayRun != null)
			handler.removeCallbacks(delayRun);
	}

	/**
	 * Rebuilds arySSID from m_wifiList and keeps the chosen row by SSID rather than by index.
	 * Example: old list [A, B, C] with choice 1 (B) and new list [B, D] give choice 0; if B is
	 * gone, choice becomes -1. With duplicate SSIDs the last match wins.
	 */
	private void UIListView() {
		String chosen = (choice > -1 && arySSID != null && choice < arySSID.length) ? arySSID[choice] : null;
		choice = -1;
		arySSID = new String[m_wifiList.size()];
		for (int k = 0; k < m_wifiList.size(); k++) {
			String ssid = m_wifiList.get(k).SSID;
			arySSID[k] = ssid;
			if (chosen != null && chosen.equals(ssid)) {
				choice = k;
			}
		}

		// A new adapter and click listener are installed on every rebuild.
		adapter = new NicnameAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a row fills the SSID field; the enctype sent later still comes from
				// m_wifiList at this index even if the field is edited afterwards.
				choice = position;
				edtSSID.setText(arySSID[choice]);
				int enmode = NetworkUtils.getWifiEnctype(m_wifiList.get(choice));
				Log.d("AddWiFiActivity", "wifi mode="+ m_wifiList.get(choice).SSID + ",enctype=" + enmode);
			}
		});
		btn_refreshWifi.setEnabled(true);
	}

	/**
	 * Shows each arySSID entry as one text row, reusing inflated rows through the ViewHolder kept
	 * in the view tag.
	 */
	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NicnameAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return arySSID.length;
		}

		public Object getItem(int position) {
			return arySSID[position];
		}

		public long getItemId(int position) {
			return -1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_wifi_list, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView
						.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.Nickname.setText(arySSID[position]);
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView Nickname;
		}
	}

	/**
	 * Reached from the empty-password confirmation dialog set up in clickWifiCon; it runs the same
	 * setup steps as a normal connect click, sending the empty con_SSIDPW.
	 */
	@Override
	public void cancel() {
		Log.d("RUN_DATA", "cancel.11111=");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0);

		layout_loading.setVisibility(View.VISIBLE);
		mIsSetting = true;
		reMoveDelayRun();
		handler.postDelayed(delayRun, delayRunSeconds * 1000);

		if (choice > -1) {
			ScanResult scanResult = m_wifiList.get(choice);
			if (scanResult != null) {
				int mode = NetworkUtils.getWifiEnctype(scanResult);
				setDeviceWifi(con_SSID, con_SSIDPW, mode);
			}
		} else {
			setDeviceWifi(con_SSID, con_SSIDPW, 6);
		}
	}

	/**
	 * This dialog callback only logs, so no setup request is sent from it.
	 */
	@Override
	public void ok() {
		Log.d("RUN_DATA", "OK.11111=");
	}

	private final int MSG_SCAN_WIFI = 11;
	private final int MSG_WIWI_NO_CONN = 12;
	/**
	 * Main-thread handler that also runs every posted timeout; MSG_SCAN_WIFI starts a scan and
	 * MSG_WIWI_NO_CONN shows the connect-to-Wi-Fi dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Debug_Log.i(TAG, "==== recvice handleMessage run ==== + msg.what" + msg.what);

			switch (msg.what) {
				case MSG_SCAN_WIFI:
					checkDeviceAPConnect();
					break;
				case MSG_WIWI_NO_CONN:
					Custom_Ok_Dialog m_Ok_Dialog = new Custom_Ok_Dialog(AddWifiActivity.this,
						AddWifiActivity.this.getText(R.string.tips_connectwifi)
							.toString(), getText(R.string.ok).toString());
					m_Ok_Dialog.setCanceledOnTouchOutside(false);
					m_Ok_Dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					m_Ok_Dialog.show();
				default:
					break;
			}
		};
	};

	/**
	 * Asks the phone to join the network just sent to the device, with the same enctype choice as
	 * the setup request, then blocks list updates and waits 12 s for delayRunStartActivity. The
	 * result of connectToWifi is only logged; success is judged later by comparing the current
	 * SSID.
	 */
	private void connectToMyWifi() {
		boolean connectResult = false;
		if (choice > -1) {
			ScanResult scanResult = m_wifiList.get(choice);
			if (scanResult != null) {
				int mode = NetworkUtils.getWifiEnctype(scanResult);
				connectResult = NetworkUtils.connectToWifi(AddWifiActivity.this
						, con_SSID, con_SSIDPW, mode);
			}
		} else {
			connectResult = NetworkUtils.connectToWifi(AddWifiActivity.this, con_SSID, con_SSIDPW, 6);
		}
		Log.d("AddWiFiActivity", "connectToMyWifi.connectResult=" + connectResult);
		mIsConnectMyWifiSetting = true;
		reMoveDelayRunActivity();
		layout_loading.setVisibility(View.VISIBLE);
		handler.postDelayed(delayRunStartActivity, delayRunStartActivitySeconds * 1000);
		Log.d("AddWiFiActivity", "connectToMyWifi.connectResult1111=" + connectResult);
	}

	/**
	 * Checks the input, then posts the 8 s timeout before sending, so a request that never answers
	 * ends in the timeout dialog.
	 */
	private View.OnClickListener clickWifiCon = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (!NetworkUtils.isConnectWifi(AddWifiActivity.this)) {
				handler.sendEmptyMessage(MSG_WIWI_NO_CONN);
				return;
			}
            InitCamFragment.noResetWiFi = false;
			// Both values are trimmed, so leading or trailing spaces in the password are not sent.
			con_SSID = edtSSID.getText().toString().trim();
			con_SSIDPW = edtPW.getText().toString().trim();
			if (con_SSID.length() == 0) {
				Custom_Ok_Dialog m_Ok_dialog = new Custom_Ok_Dialog(
						AddWifiActivity.this, getText(R.string.txt_select_Wifi)
								.toString(), getText(R.string.ok).toString());
				m_Ok_dialog.setCanceledOnTouchOutside(false);
				m_Ok_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				m_Ok_dialog.show();
				return;
			}
			// An empty password needs confirmation; cancel() continues the setup
			if (con_SSIDPW.length() == 0) {
				Custom_OkCancle_Dialog.SetDialogListener(AddWifiActivity.this);
				Custom_OkCancle_Dialog m_Okcancle_dialog = new Custom_OkCancle_Dialog(
						AddWifiActivity.this, getText(R.string.txtWifiPasswordInNeed)
								.toString(), getText(R.string.btnYes).toString(),getText(R.string.btnNo).toString());
				m_Okcancle_dialog.setCanceledOnTouchOutside(false);

                m_Okcancle_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
				m_Okcancle_dialog.show();
				return;
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0);

			layout_loading.setVisibility(View.VISIBLE);
			mIsSetting = true;
			reMoveDelayRun();
			handler.postDelayed(delayRun, delayRunSeconds * 1000);
			Log.d("RUN_DATA", "setDeviceWifi.choice=" + choice + ",ssid=" + con_SSID);
			if (choice > -1) {
				ScanResult scanResult = m_wifiList.get(choice);
				if (scanResult != null) {
					int mode = NetworkUtils.getWifiEnctype(scanResult);
					setDeviceWifi(con_SSID, con_SSIDPW, mode);
				}
			} else {
				setDeviceWifi(con_SSID, con_SSIDPW, 6);
			}
		}
	};

	private View.OnClickListener clickSeePwd = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The caret position is read before the transformation is switched and restored after
			// it.
			int i = edtPW.getSelectionStart();
			isSeePW = !isSeePW;
			if (isSeePW) {
				edtPW.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				btnSeePW.setBackgroundResource(R.drawable.bt_see_n);
			} else {
				edtPW.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				btnSeePW.setBackgroundResource(R.drawable.bt_see_h);
			}
			edtPW.setSelection(i);
		}
	};
	/**
	 * A manual refresh sets both isRefresh and mIsSetting so startWifiScan accepts the next
	 * results, and it waits 12 s rather than 8 before timing out.
	 */
	private View.OnClickListener clickrefreshWifi = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Debug_Log.i(TAG, "==== clickrefreshWifi send =====");
			isRefresh = true;
			btn_refreshWifi.setEnabled(false);
			layout_loading.setVisibility(View.VISIBLE);
			mIsSetting = true;
			reMoveDelayRun();
			handler.postDelayed(delayRun, delayRunStartActivitySeconds * 1000);
			WifiManager wifiManager = (WifiManager) AddWifiActivity
					.this.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			wifiManager.startScan();
		}
	};

	/**
	 * Passes the extras from the LAN search screen back to this activity's caller and closes;
	 * other results leave this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null) {
				Bundle curreBundle = data.getExtras();
				Intent intentRet = new Intent();
				intentRet.putExtras(curreBundle);
				setResult(RESULT_OK, intentRet);
				finish();
			}
		}
	}

	/**
	 * Only a non-blank answer containing "setwifisuccess" counts; any other answer is ignored and
	 * delayRun later shows the timeout.
	 */
	@Override
	public void httpResponse(String respString, SendTaskType sendType) {
		Log.d("RUN_DATA", "httpreponse=" + respString + ",type=" + sendType);
		if (respString != null && !respString.trim().equals("")
				&& respString.trim().contains("setwifisuccess")) {
			reMoveDelayRun();
			layout_loading.setVisibility(View.GONE);
			mIsSetting = false;
			Log.d("RUN_DATA", "httpreponse111=" + respString + ",type="
					+ sendType);
			connectToMyWifi();
		}
	}

    /**
     * Runs the setup path like cancel() but without hiding the keyboard, sending the stored
     * con_SSID and con_SSIDPW.
     */
    public void ok(String password) {
        Log.d("RUN_DATA", "OK.PASSWORD entered");
        InitCamFragment.noResetWiFi = false;

        layout_loading.setVisibility(View.VISIBLE);
        mIsSetting = true;
        reMoveDelayRun();
        handler.postDelayed(delayRun, delayRunSeconds * 1000);
        if (choice > -1) {
            ScanResult scanResult = m_wifiList.get(choice);
            if (scanResult != null) {
                int mode = NetworkUtils.getWifiEnctype(scanResult);
                setDeviceWifi(con_SSID, con_SSIDPW, mode);
            }
        } else {
            setDeviceWifi(con_SSID, con_SSIDPW, 6);
        }
    }

	/**
	 * Removes both pending timeouts so neither runs against a finished activity, and unregisters
	 * the scan receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
	    mIsSetting = false;
		reMoveDelayRun();
		reMoveDelayRunActivity();
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
