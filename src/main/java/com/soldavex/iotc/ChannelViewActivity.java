/*
 * Shows one recorder device as pages of live video tiles (2, 4, 6 or 9 per page), tracks its
 * camera connection on screen, and lets the user rename the device, re-enter a rejected password
 * or replace a weak one. initOnCreate, run from onCreate and onNewIntent, finds the device and
 * camera in HomeFragment's static lists, loads channel rows through initChannelInfo, builds the
 * layout in setupViewPort and starts connecting. Camera callbacks are repacked as Messages and
 * handled by mHandlerCallBack, the callback given to handler. The first supported-stream and
 * channel-name replies rewrite the channel table and rebuild pages with showChannelView. The
 * static mChannelList of selected channels is the state shared by initChannelInfo, showChannelView
 * and the pager adapter's mFragmentList.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as click listener for the four layout buttons and the settings button. As the dialog
 * listener it receives ok() or cancel() from the prompt asking to replace a weak camera password.
 */
public class ChannelViewActivity extends FragmentActivity implements
		View.OnClickListener, Custom_OkCancle_Dialog.OkCancelDialogListener {

	private static final String TAG = "ChannelViewActivity";

	public final int COUNT_VIEW_2 = 2, COUNT_VIEW_4 = 4, COUNT_VIEW_6 = 6,
			COUNT_VIEW_9 = 9;
	/**
	 * These indexes are stored per device UID in the "viewmode" preferences and turned back into a
	 * mode with MyMode.values()[index]. Their values must keep matching the enum's declaration
	 * order: 0 is VIEW_2, 1 VIEW_4, 2 VIEW_6 and 3 VIEW_9.
	 */
	public final int INDEX_VIEW_2 = 0, INDEX_VIEW_4 = 1, INDEX_VIEW_6 = 2,
			INDEX_VIEW_9 = 3;
	/**
	 * Ordinal order matters because getIndexViewMode's stored int is used directly as an index
	 * into values(). showChannelView has branches only for VIEW_2, VIEW_4, VIEW_6 and VIEW_9.
	 */
	public enum MyMode {
		VIEW_2, VIEW_4, VIEW_6, VIEW_9, VIEW_16
	};
	/**
	 * Starting layout; initOnCreate replaces it with the value saved for this device, which also
	 * defaults to the four-tile layout.
	 */
	public MyMode mMode = MyMode.VIEW_4;

	/**
	 * REQUEST_CODE_CAMERA_VIEW is the request code for the live-view screen opened in
	 * event_to_live. The edit-device screen is started with the literal 2, which onActivityResult
	 * checks together with result 1.
	 */
	public static final int REQUEST_CODE_CAMERA_ADD = 0;
	public static final int REQUEST_CODE_CAMERA_VIEW = 1;
	public static final int RESULT_CODE_CAMERA_ADD = 3;

	/**
	 * Scratch reference to the page most recently created in showChannelView. Each page is also
	 * added to mFragmentList, and that list is what the pager uses.
	 */
	private MyFragment myFragment = null;
	/**
	 * Selected channels of the current device, meaning rows whose monitor index is zero or more,
	 * in the order the database cursor returns them. The field is static. initChannelInfo,
	 * event_to_live and the supported-stream reply handler each clear it and refill it.
	 */
	public static ArrayList<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();

	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;
	private boolean mEditing = false;

	private boolean mMultiViewEditing = true;
	private TextView actionbarTitle;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;

	private ImageButton view2_btn = null;
	private ImageButton view4_btn = null;
	private ImageButton view6_btn = null;
	private ImageButton view9_btn = null;
	private LinearLayout btn_view_lyt = null;
	private ImageButton btn_more_set;
	/**
	 * setupViewPort casts the backgrounds of these two buttons to AnimationDrawable and starts
	 * them, so their drawables must be animation lists.
	 */
	ImageButton btn_retry, btn_errPW;
	private RelativeLayout layout_loading;
	private RelativeLayout layout_err;
	private RelativeLayout layout_retry;

	/**
	 * Created in initOnCreate before the camera listener is registered and before any delayed
	 * runnable is posted. Every listener callback, delayRunConnect, delayRunDlg and the button
	 * re-enable step go through it.
	 */
	private Handler handler = null;
	/**
	 * One MyFragment per pager page, in page order. It backs ChannelViewAdapter's getItem and
	 * getCount and is cleared and rebuilt on every showChannelView call.
	 */
	private ArrayList<MyFragment> mFragmentList = new ArrayList<MyFragment>();
	private Button btn_ConnectionStatus;

	/**
	 * Filled from the intent extras in initOnCreate. devUID also serves as the key for the saved
	 * layout, for the password-prompt flag, and for the channel table's dev_uid column.
	 */
	String devUUID = null, devUID = null, devName = null;
	/**
	 * tmp_oldpw holds the stored password when the weak-password prompt opens, and ok() compares
	 * the typed old password against it. tmp_newpw holds the requested new password until the
	 * set-password reply arrives; on failure it is reset to tmp_oldpw.
	 */
	private String mConnStatus = "", tmp_oldpw = "", tmp_newpw = "";
	private boolean mIsSetting = false;

	/**
	 * Set true only after the set-password command has been sent. The reply handler acts on the
	 * reply only while this is true, then clears it.
	 */
	private boolean isModifyPassword = false;
	/**
	 * mIsPushing becomes true when event_to_live opens the live view. onResume then reconnects on
	 * return, and delayRunConnect skips its reconnect. mIsRefresh is recomputed in the
	 * supported-stream reply to decide whether the channel table must be rewritten.
	 */
	private boolean mIsPushing = false, mIsRefresh = false;
	/**
	 * Position of the current pager page, updated by onPageSelected. showChannelView, onResume and
	 * stopshowAllCh compare it with mFragmentList.size() before using it.
	 */
	private int indexPage = 0;

	/**
	 * Loaded per device through SPUtil under SP_CHECK_PWD_KEY. Once ok() or cancel() has stored
	 * true, the weak-password prompt is not posted again for that device.
	 */
	private boolean notCheckPassword = false;
	private IntentFilter filter;
	/**
	 * Set by the connect-failed message and cleared by the connected message. While it is set,
	 * "connecting" messages are ignored so the retry overlay stays visible.
	 */
	private boolean connectFailed = false;
	private boolean getSupportStreamResp = false;//只处理第一次响应
	private boolean getChannelNameResp = false;//只处理第一次响应
	/**
	 * Private preference file holding one layout index per device UID.
	 */
	private SharedPreferences viewModePref;

	/**
	 * initOnCreate reads values from the extras without a null check, so the launching intent must
	 * carry a bundle.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "[onCreate]");
		Bundle bundle = getIntent().getExtras();
		initOnCreate(bundle);
	}

	/**
	 * Runs the same full set-up again with the new intent's extras, including setContentView,
	 * channel reload and connection start.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "onNewIntent Run ");
		initOnCreate(bundle);
	}

	/**
	 * Order matters here. The action bar and handler are set up before the camera listener is
	 * registered, and setupViewPort must run before the connection branches below touch
	 * layout_err, layout_loading and btn_ConnectionStatus.
	 */
	private void initOnCreate(Bundle bundle) {
		Log.e(TAG, "[initOnCreate]");
		// A missing key yields the supplied default rather than null, so the equalsIgnoreCase
		// calls on these values below have a string to work with.
		devUUID = bundle.getString("dev_uuid", "");
		devUID = bundle.getString("dev_uid", "");
		devName = bundle.getString("dev_nickname", "");
		String devAccount = bundle.getString("view_acc", "");
		String devPWD = bundle.getString("view_pwd", "");
		String eventType = bundle.getString("event_type", "");

		// getActionBar is the framework action bar, so the activity theme must provide one; the
		// custom title view supplies bar_text and bar_right_imgBtn.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		actionbarTitle = (TextView) findViewById(R.id.bar_text);
		actionbarTitle.setText(devName);
		actionbarTitle.setOnClickListener(clickTitle);

		ImageButton btn = (ImageButton) findViewById(R.id.bar_btn);

		btn_more_set = (ImageButton) findViewById(R.id.bar_right_imgBtn);
		btn_more_set.setBackgroundResource(R.drawable.btn_seting_switch);
		btn_more_set.setVisibility(View.GONE);
		btn_more_set.setOnClickListener(this);

		// Example: a stored index of 2 gives MyMode.values()[2], which is VIEW_6. With nothing
		// stored, INDEX_VIEW_4 (1) gives VIEW_4.
		viewModePref=getSharedPreferences("viewmode",MODE_PRIVATE);
		mMode=MyMode.values()[getIndexViewMode()];

		// Only the "ChangeViewReceiver" action is registered. mainReceiver is unregistered in
		// onDestroy.
		filter=new IntentFilter();
		filter.addAction("ChangeViewReceiver");
		handler = new BaseHandler<>(mHandlerCallBack);
		registerReceiver(mainReceiver,filter);

		// The flag key is the device UID itself, so each device keeps its own answer to the
		// weak-password prompt.
		SP_CHECK_PWD_KEY = devUID;
		notCheckPassword = (boolean) SPUtil.get(this,SP_CHECK_PWD_KEY, false);
		LogUtils.I(TAG, "检测密码key：" + SP_CHECK_PWD_KEY + ", notCheckPassword = " + notCheckPassword);
		//Find the device and camera matching this UUID and UID
		for (int i = 0; i <HomeFragment.DeviceList.size() ; i++) {
			if(devUUID.equalsIgnoreCase(HomeFragment.DeviceList.get(i).UUID) && devUID.equalsIgnoreCase(HomeFragment.DeviceList.get(i).UID)){
				mDevice = HomeFragment.DeviceList.get(i);
				break;
			}
		}
		for (int i = 0; i <HomeFragment.CameraList.size() ; i++) {
			if(devUUID.equalsIgnoreCase(HomeFragment.CameraList.get(i).getUUID()) && devUID.equalsIgnoreCase(HomeFragment.CameraList.get(i).getUID())){
				mCamera = HomeFragment.CameraList.get(i);
				// The listener stays registered until quit, onDestroy, or the hand-off to the live
				// view in event_to_live. onActivityResult registers it again when a child screen
				// returns -1.
				mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
				break;
			}
		}

		// Without both a device and a camera there is nothing to show. onResume repeats this check
		// and finishes as well.
		if (mCamera == null || mDevice == null) {
			finish();
		} else {
			// The device's DebugMode value switches a shared logging flag for the whole app, not
			// just for this screen.
			if (mDevice.DebugMode == 1) {
				Debug_Log.isDebug = true;
			} else {
				Debug_Log.isDebug = false;
			}

			initChannelInfo();
			setupViewPort();
			event_to_live(bundle);
			// An event launch reconnects through delayRunConnect after 500 ms. That runnable does
			// nothing if event_to_live has already opened the live view, and it is cancelled when
			// a channel-level "connected" message arrives first.
			if(!eventType.equalsIgnoreCase("")){
				handler.postDelayed(delayRunConnect,500);
			}
			// With channel 0 not yet connected, a normal launch reconnects straight away with the
			// stored account and password. Both launch kinds then ask for supported streams and
			// channel names, and those replies drive page building in mHandlerCallBack.
			if (mCamera != null && !mCamera.TK_isChannelConnected(0)) {
				Log.i(TAG, "Camera != null eventType = " + eventType);
				if(eventType.equalsIgnoreCase("")){
					mCamera.TK_disconnect();
					mCamera.TK_connect(devUID, mDevice.View_Account, mDevice.View_Password);
					mCamera.TK_start(0);
				}
				Log.i(TAG, "--Send Command--");
				mCamera.TK_getSupportedStreams();
				mCamera.TK_commandGetChannelNameWithChannel(0);
				// Posted with no delay, so the prompt appears after the current set-up finishes on
				// the handler's queue. It opens only if the user has not answered it before for
				// this device and the stored password fails Util.isMuxCharNum.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!notCheckPassword && !Util.isMuxCharNum(mDevice.View_Password)
								) {
							tmp_oldpw = mDevice.View_Password;
							Custom_OkCancle_Dialog dialog = new Custom_OkCancle_Dialog(
									ChannelViewActivity.this,
									getText(R.string.txt_modify_camera_password).toString(),
									getText(R.string.txt_modify_camera_password_ok).toString(),
									getText(R.string.txt_modify_camera_password_no).toString());
							dialog.isShowAlarm(true);
							dialog.setCanceledOnTouchOutside(false);
							// Registered through a static method on the dialog class, so the
							// dialog calls back this activity's ok() or cancel().
							Custom_OkCancle_Dialog.SetDialogListener(ChannelViewActivity.this);
							dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							dialog.show();
						}
					}
				}, 0);
			} else {
				// Channel 0 is already connected, so the connected state is shown at once instead
				// of waiting for a connection callback.
				layout_err.setVisibility(View.GONE);
				layout_retry.setVisibility(View.GONE);
				btn_more_set.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
				mConnStatus = getText(R.string.connstus_connected).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
				}
			}
		}
	}

	/**
	 * Rename dialog opened by tapping the title. An empty name shows an error, and an unchanged
	 * name closes the dialog without writing to the database.
	 */
	private View.OnClickListener clickTitle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mDevice == null)
				return;
			final AlertDialog dlg = new AlertDialog.Builder(
					new ContextThemeWrapper(ChannelViewActivity.this,	R.style.HoloAlertDialog)).create();
			dlg.setIcon(android.R.drawable.ic_menu_more);
			LayoutInflater inflater = dlg.getLayoutInflater();
			View dialogview = inflater.inflate(R.layout.modify_dev_name, null);
			dlg.setView(dialogview);

			TextView title = (TextView) dialogview.findViewById(R.id.txt_titiletip);
			title.setText(getText(R.string.txtName));
			final EditText edtDevName = (EditText) dialogview
					.findViewById(R.id.edtText);
			Button btnOK = (Button) dialogview.findViewById(R.id.btnOK);
			Button btnCancel = (Button) dialogview.findViewById(R.id.btnCancel);

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String devName = edtDevName.getText().toString();
					if (devName.length() == 0) {
						Custom_Ok_Dialog dialog1 = new Custom_Ok_Dialog(ChannelViewActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
						dialog1.setCanceledOnTouchOutside(false);
						dialog1.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog1.show();
						// If the name field had lost focus, focus returns to it and the error
						// dialog is closed straight away, leaving the rename dialog open for
						// another try.
						if (!edtDevName.isFocused()) {
							edtDevName.requestFocus();
							dialog1.dismiss();
						}
						return;
					} else {
						// Only a changed name updates the title, the in-memory device and the
						// device row. The row is rewritten with empty strings in the two middle
						// text fields.
						if (!devName.equals(mDevice.NickName)) {
							actionbarTitle.setText(devName);
							mDevice.NickName = devName;
							DatabaseManager dbManager = new DatabaseManager(ChannelViewActivity.this);
							dbManager.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID,
									mDevice.NickName, "", "",
									mDevice.View_Account, mDevice.View_Password,
									mDevice.EventNotification, mDevice.ChannelIndex);
						}
						dlg.dismiss();
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	};

	/**
	 * Handles a launch from an event notification. It marks the event's channel as selected,
	 * renumbers and rewrites this device's channel rows, reloads them, and opens the live view on
	 * that channel if it exists.
	 */
	private void event_to_live(Bundle bundle){
		String eventType = bundle.getString("event_type", "");
		Debug_Log.i(TAG, "eventType = " + eventType);
		if(eventType.equalsIgnoreCase("")){
			return;
		}
		String event = bundle.getString("event","");
		Debug_Log.i(TAG, "event = "+event);
		if(event.equalsIgnoreCase("")){
			return;
		}
		// The channel is the first two characters of the event string, used only when the string
		// is longer than two. For example, "05xyz" gives channel 5, while "12" gives 0.
		// Integer.valueOf throws NumberFormatException if those two characters are not digits.
		int channel = event.length() > 2 ? Integer.valueOf(event.substring(0, 2)):0;

		ArrayList<ChannelInfo> mDeviceChannelList = null;
		Debug_Log.i(TAG, " AllChannelArrayList.size() = " + HomeFragment.AllChannelArrayList.size());
		boolean isExitChannel = false;
		// Unlike initOnCreate, the UID match here uses case-sensitive equals.
		for (int i = 0; i <HomeFragment.AllChannelArrayList.size() ; i++) {
			if(HomeFragment.AllChannelArrayList.get(i).devUid.equals(devUID)){
				mDeviceChannelList = HomeFragment.AllChannelArrayList.get(i).mChannelInfoList;
				Debug_Log.i(TAG, " mDeviceChannelList.size() = "+mDeviceChannelList.size());
				for (int j = 0; j <mDeviceChannelList.size() ; j++) {
					if(channel == mDeviceChannelList.get(j).ChannelIndex){
						isExitChannel = true;
						(mDeviceChannelList.get(j)).select = true;
						(mDeviceChannelList.get(j)).MonitorIndex = mDeviceChannelList.size() - 1;
						DatabaseManager dbmgr = new DatabaseManager(this);
						dbmgr.updateChannelInfoByUID(devUID,mDeviceChannelList.get(j).ChannelIndex,
								mDeviceChannelList.get(j).MonitorIndex,mDeviceChannelList.get(j).ChannelName);
						Debug_Log.i(TAG, "isExitChannel =: " + isExitChannel + " mDeviceChannelList.size() = " + mDeviceChannelList.size());
						break;
					}
				}
				break;
			}
		}
		// If the device has no entry in AllChannelArrayList, no rows are touched and no live view
		// is opened.
		if (mDeviceChannelList == null) {
			return;
		}
		// Every row for the device is deleted and added back. Selected channels get consecutive
		// monitor indexes in list order, and unselected ones get -1. Example: channels 0 to 3 with
		// 1 and 3 selected store 1→0, 3→1, and 0 and 2 as -1.
		DatabaseManager mgr = new DatabaseManager(this);
		mgr.removeAllChannelByUID(devUID);
		mChannelList.clear();
		int monitor_index = 0;
		for (ChannelInfo c : mDeviceChannelList) {
			if(c.select){
				mgr.addChannel(c.getUID(), c.getChannelName(),c.getChannelIndex(), monitor_index);
				c.setMonitorIndex(monitor_index);
				mChannelList.add(c);
				monitor_index++;
			}else{
				mgr.addChannel(c.getUID(), c.getChannelName(),c.getChannelIndex(), -1);
			}
		}
		// Re-reading the rows just written replaces both mChannelList and the device's entry in
		// AllChannelArrayList with fresh objects built from the database.
		initChannelInfo();
		// Before the hand-off, the current page is stopped and this screen's camera listener is
		// removed so it handles no callbacks while the live view runs. onActivityResult
		// re-registers the listener when the live view returns -1.
		if(isExitChannel){
			mIsPushing = true;
			Log.i("TAG", "stopshowAllCh run");
			stopshowAllCh();
			if (mCamera != null)
				mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
			Bundle b = new Bundle();
			b.putString("dev_uid", mDevice.UID);
			b.putString("dev_uuid", mDevice.UUID);
			b.putString("dev_nickname", mDevice.NickName);
			b.putString("conn_status", getString(R.string.connstus_connecting));
			b.putString("view_acc", mDevice.View_Account);
			b.putString("view_pwd", mDevice.View_Password);
			b.putInt("camera_channel", channel);
			b.putString("event_type", eventType);

			Intent i = new Intent();
			i.putExtras(b);
			i.setClass(ChannelViewActivity.this, DvrLiveViewNewActivity.class);
			startActivityForResult(i, REQUEST_CODE_CAMERA_VIEW);
		}
	}
	/**
	 * Rebuilds channel state from the "channel" table. Both mChannelList and the device's list in
	 * AllChannelArrayList are cleared and refilled, with any row whose channel_monitor is zero or
	 * more counted as selected. Example: rows (0, monitor 1), (1, -1), (2, monitor 0) give
	 * mChannelList [0, 2] in cursor order and a device list of all three.
	 */
	public void initChannelInfo() {
		mChannelList.clear();

		// 找到本设备的通道列表并清空，下面从数据库重新填充
		ArrayList<ChannelInfo> mDeviceChannelList = null;
		for (int i = 0; i <HomeFragment.AllChannelArrayList.size() ; i++) {
			if(HomeFragment.AllChannelArrayList.get(i).devUid.equals(devUID)){
				mDeviceChannelList = HomeFragment.AllChannelArrayList.get(i).mChannelInfoList;
				if(mDeviceChannelList.size() > 0){
					mDeviceChannelList.clear();
				}
				break;
			}
		}
		DatabaseManager dbmgr = new DatabaseManager(this);
		// The query has no ORDER BY, so list order is whatever order the cursor returns. The
		// cursor and database are closed once the loop ends.
		SQLiteDatabase db = dbmgr.getReadableDatabase();
		Cursor cur = db.query("channel", new String[] { "_id", "dev_uid",
				"channel_name", "channel_index", "channel_monitor" },
				"dev_uid = ?", new String[] { devUID }, null, null, null);
		while (cur.moveToNext()) {
			long dbId = cur.getLong(0);
			String dev_uid  = cur.getString(1);
			String channelName = cur.getString(2);
			int channelIndex = cur.getInt(3);
			int channelMonitor = cur.getInt(4);
			ChannelInfo mEachChannel = new ChannelInfo(dbId, dev_uid, channelName, channelIndex, channelMonitor);
			if (channelMonitor >= 0) {
				mEachChannel.select = true;
				mChannelList.add(mEachChannel);
			} else {
				mEachChannel.select = false;
			}
			if (mDeviceChannelList != null) {
				mDeviceChannelList.add(mEachChannel);
			}
		}
		cur.close();
		db.close();
	}

	/**
	 * Created in setupViewPort. showChannelView calls notifyDataSetChanged on it after each
	 * rebuild of mFragmentList.
	 */
	public ChannelViewAdapter mAdapter;

	/**
	 * Replaces the whole content view and looks up every overlay, button, pager and indicator
	 * again. It must run before showChannelView, changeButtonState or any handler case touches
	 * these fields.
	 */
	public void setupViewPort() {
		Log.i(TAG, "[setupViewPort]");
		setContentView(R.layout.activity_channelview_port);

		btn_ConnectionStatus = (Button) findViewById(R.id.btn_ConnectionStatus);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.VISIBLE);
		layout_err = (RelativeLayout) findViewById(R.id.layout_err);
		layout_retry = (RelativeLayout) findViewById(R.id.layout_retry);
		layout_err.setVisibility(View.GONE);
		layout_retry.setVisibility(View.GONE);
		btn_retry = (ImageButton) findViewById(R.id.btn_retry);
		((AnimationDrawable) btn_retry.getBackground()).start();
		btn_errPW = (ImageButton) findViewById(R.id.btn_errPW);
		((AnimationDrawable) btn_errPW.getBackground()).start();
		view4_btn = (ImageButton) findViewById(R.id.view4_btn);
		view6_btn = (ImageButton) findViewById(R.id.view6_btn);
		view9_btn = (ImageButton) findViewById(R.id.view9_btn);
		view2_btn = (ImageButton) findViewById(R.id.view2_btn);
		btn_view_lyt = (LinearLayout) findViewById(R.id.btn_view_lyt);
		view4_btn.setOnClickListener(this);
		view6_btn.setOnClickListener(this);
		view9_btn.setOnClickListener(this);
		view2_btn.setOnClickListener(this);
		btn_retry.setOnClickListener(clickRetry);
		btn_errPW.setOnClickListener(clickErrPW);

		mPager = (ViewPager) findViewById(R.id.channelviewpager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mAdapter = new ChannelViewAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// The listener is never removed, so it stores the pager height in "vp_height" on every
		// layout pass, not only the first.
		mPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int height = mPager.getHeight();
						SPUtil.put(ChannelViewActivity.this, "vp_height", height);
					}
				});
		changeButtonState();
	}

	/**
	 * Hides the retry overlay and restarts the connection with the stored account and password.
	 * The resulting status arrives later through the camera listener.
	 */
	private View.OnClickListener clickRetry = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			layout_retry.setVisibility(View.GONE);
			if (mCamera != null) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCamera.TK_disconnect();
						mCamera.TK_connect(devUID, mDevice.View_Account, mDevice.View_Password);
						mCamera.TK_start(0);
					}
				}, 0);
			}
		}
	};
	/**
	 * Password re-entry shown from the wrong-password overlay. Back or Cancel bring the overlay
	 * back. OK with a non-empty password saves it to the device row and reconnects with it.
	 */
	private View.OnClickListener clickErrPW = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			layout_err.setVisibility(View.GONE);
			final AlertDialog dlg = new AlertDialog.Builder(
					new ContextThemeWrapper(ChannelViewActivity.this,R.style.HoloAlertDialog)).create();
			dlg.setIcon(android.R.drawable.ic_menu_more);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning false lets the dialog still handle Back and close itself, while
					// the error overlay is shown again for another try.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_UP) {
						layout_err.setVisibility(View.VISIBLE);
					}
					return false;
				}
			});
			LayoutInflater inflater = dlg.getLayoutInflater();
			View dialogview = inflater.inflate(R.layout.modify_dev_password,
					null);
			dlg.setView(dialogview);
			TextView title = (TextView) dialogview.findViewById(R.id.txt_titiletip);
			title.setText(getText(R.string.txt_input_password));
			final EditText edtDevName = (EditText) dialogview
					.findViewById(R.id.edtText);
			Button btnOK = (Button) dialogview.findViewById(R.id.btnOK);
			Button btnCancel = (Button) dialogview.findViewById(R.id.btnCancel);

			btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String devPwd = edtDevName.getText().toString();
					if (devPwd.length() == 0) {
						Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(ChannelViewActivity.this,getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						dialog.show();
						if (!edtDevName.isFocused()) {
							edtDevName.requestFocus();
							dialog.dismiss();
						}
						return;
					} else {
						mDevice.View_Password = devPwd;
						DatabaseManager dbmgr = new DatabaseManager(ChannelViewActivity.this);
						dbmgr.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID,
								mDevice.NickName, "", "",mDevice.View_Account,
								mDevice.View_Password,mDevice.EventNotification,
								mDevice.ChannelIndex);

						mCamera.TK_disconnect();
						mCamera.TK_connect(mDevice.UID,mDevice.View_Account,mDevice.View_Password);
						mCamera.TK_start(0);
					}
					dlg.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					layout_err.setVisibility(View.VISIBLE);
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	};

	/**
	 * A layout button saves its index even when it is already active, then returns without
	 * rebuilding. Otherwise the current page is stopped, channels are reloaded, pages are rebuilt
	 * and the buttons are restyled. Example: in VIEW_4, tapping 4 saves 1 and returns; tapping 6
	 * saves 2 and rebuilds as VIEW_6.
	 */
	@Override
	public void onClick(View v) {
		// Only the settings button clears this flag. That skips the database reload, but the page
		// rebuild still runs after the editor is launched.
		boolean showFlag = true;
		switch (v.getId()) {
			case R.id.view2_btn:
				setEnable();
				saveIndexViewMode(INDEX_VIEW_2);
				if (mMode == MyMode.VIEW_2) {
					return;
				}
				mMode = MyMode.VIEW_2;
				break;
			case R.id.view4_btn:
				setEnable();
				saveIndexViewMode(INDEX_VIEW_4);
				if (mMode == MyMode.VIEW_4) {
					return;
				}
				mMode = MyMode.VIEW_4;
				break;
			case R.id.view6_btn:
				setEnable();
				saveIndexViewMode(INDEX_VIEW_6);
				if (mMode == MyMode.VIEW_6) {
					return;
				}
				mMode = MyMode.VIEW_6;
				break;
			case R.id.view9_btn:
				setEnable();
				saveIndexViewMode(INDEX_VIEW_9);
				if (mMode == MyMode.VIEW_9) {
					return;
				}
				mMode = MyMode.VIEW_9;
				break;
			case R.id.bar_right_imgBtn:// Edit Device
				showFlag = false;
				Bundle b = new Bundle();
				b.putString("dev_uid", mDevice.UID);
				b.putString("dev_uuid", mDevice.UUID);
				b.putString("dev_nickname", mDevice.NickName);
				b.putString("conn_status", mDevice.Status);
				b.putString("view_acc", mDevice.View_Account);
				b.putString("view_pwd", mDevice.View_Password);
				b.putInt("camera_channel", mDevice.ChannelIndex);

				Intent i = new Intent();
				i.putExtras(b);
				i.setClass(ChannelViewActivity.this, EditDeviceActivity.class);
				// onActivityResult finishes this screen when this request returns result 1.
				startActivityForResult(i, 2);
				break;
			default:
				break;
		}
		stopshowAllCh();
		if (showFlag) {
			initChannelInfo();
		}
		Log.e(TAG, "[showChannelView 一]");
		showChannelView(true);
		changeButtonState();

	}

	/**
	 * Disables all four layout buttons for 1000 ms so rapid taps cannot trigger overlapping
	 * rebuilds. A runnable posted on handler re-enables them.
	 */
	private void setEnable() {
		view2_btn.setEnabled(false);
		view4_btn.setEnabled(false);
		view6_btn.setEnabled(false);
		view9_btn.setEnabled(false);
		//避免快速点击
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view2_btn.setEnabled(true);
				view4_btn.setEnabled(true);
				view6_btn.setEnabled(true);
				view9_btn.setEnabled(true);
			}
		},1000);
	}

	/**
	 * State pager adapter over mFragmentList. It also serves as the page-change listener, which
	 * showChannelView attaches through the indicator. Because getItemPosition returns
	 * POSITION_NONE, each notifyDataSetChanged drops every existing page and asks getItem again.
	 */
	public class ChannelViewAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		private int mChildCount = 0;
		FragmentManager fragmentManager;

		public ChannelViewAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager=fm;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragmentList.get(index);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			mChildCount = getCount();
		}

		/**
		 * Any fragment already held under the computed tag is removed first.
		 * executePendingTransactions applies the removal at once, before the superclass creates
		 * the item.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			removeFragment(container, position);
			return super.instantiateItem(container, position);
		}
		/**
		 * Looks the tag up in the activity's support fragment manager rather than the one passed
		 * to the constructor.
		 */
		private void removeFragment(ViewGroup container, int index) {
			FragmentManager fm = getSupportFragmentManager();
			String tag = getFragmentTag(container.getId(), index);
			Fragment fragment = fm.findFragmentByTag(tag);

			if (fragment == null)
				return;

			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
			fm.executePendingTransactions();
		}
		/** 获取到fragment的TAG */
		private String getFragmentTag(int viewId, int index) {
			try {
				Class<FragmentPagerAdapter> cls = FragmentPagerAdapter.class;
				Class<?>[] parameterTypes = { int.class, long.class };
				Method method = cls.getDeclaredMethod("makeFragmentName",
						parameterTypes);
				method.setAccessible(true);
				return (String) method.invoke(this, viewId, (long) index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}
		/**
		 * Stops the pages on either side of the new page and starts the new one with argument 0.
		 * Example: with three pages, selecting 1 stops 0 and 2 and starts 1; selecting 0 stops
		 * only page 1.
		 */
		@Override
		public void onPageSelected(int position) {
			indexPage = position;
			Log.e(TAG, "onPageSelected: position=" + position);
			if (position >= 1) {
				mFragmentList.get((position - 1)).reMoveDelayRunIframe();
				mFragmentList.get((position - 1)).stopshowAll();
			}
			if ((position + 1) < mFragmentList.size()) {
				mFragmentList.get((position + 1)).reMoveDelayRunIframe();
				mFragmentList.get((position + 1)).stopshowAll();
			}
			if(indexPage < mFragmentList.size()) {
				Log.e(TAG, "[startshowCurrentView 3]-indexPage = " + indexPage);
				mFragmentList.get(indexPage).startshowCurrentView(0);
			}
		}
		/**
		 * POSITION_NONE makes the pager treat every page as changed, so rebuilt fragment lists
		 * always replace what is on screen.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public void onPageScrollStateChanged(int i) {

		}

	}

	/**
	 * Removes every added page fragment with commitAllowingStateLoss, which is allowed after state
	 * has been saved. It then clears mFragmentList and splits mChannelList into pages by monitor
	 * index for the current mode. Finally it optionally starts the current page, refreshes the
	 * adapter, returns to page 0 and shows the indicator only for more than one page.
	 */
	public void showChannelView(boolean startCurrent) {
		for (Fragment f : mFragmentList) {
			if (f.isAdded()) {
				Log.i(TAG, "fragment = " + f.getTag());
				getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
			}
		}
		System.gc();
		mFragmentList.clear();
		Log.i(TAG, "Mode = " + mMode);
		// 按监看序号把选中的通道分到各页
		switch (mMode) {
			// Two tiles per page: monitor indexes 0-1 go to the first bucket, 2-3 to the next, and
			// so on up to 34-35. Indexes of 36 or more fall into no bucket and are not shown.
			case VIEW_2:
				ArrayList<ChannelInfo> mChannelInfoList_View_02 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_06 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_08 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_10 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_12 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_14 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_16 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_18 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_20 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_22 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_24 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_26 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_28 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_30 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_32 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_34 = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_36 = new ArrayList<ChannelInfo>();
				for (ChannelInfo c : mChannelList) {
					if(c.getMonitorIndex() < 2){
						mChannelInfoList_View_02.add(c);
					}else if(c.getMonitorIndex() < 4){
						mChannelInfoList_View_04.add(c);
					}else if(c.getMonitorIndex() < 6){
						mChannelInfoList_View_06.add(c);
					} else if(c.getMonitorIndex() < 8){
						mChannelInfoList_View_08.add(c);
					} else if(c.getMonitorIndex() < 10){
						mChannelInfoList_View_10.add(c);
					} else if(c.getMonitorIndex() < 12){
						mChannelInfoList_View_12.add(c);
					} else if(c.getMonitorIndex() < 14){
						mChannelInfoList_View_14.add(c);
					} else if(c.getMonitorIndex() < 16){
						mChannelInfoList_View_16.add(c);
					} else if(c.getMonitorIndex() < 18){
						mChannelInfoList_View_18.add(c);
					} else if(c.getMonitorIndex() < 20){
						mChannelInfoList_View_20.add(c);
					} else if(c.getMonitorIndex() < 22){
						mChannelInfoList_View_22.add(c);
					} else if(c.getMonitorIndex() < 24){
						mChannelInfoList_View_24.add(c);
					} else if(c.getMonitorIndex() < 26){
						mChannelInfoList_View_26.add(c);
					} else if(c.getMonitorIndex() < 28){
						mChannelInfoList_View_28.add(c);
					} else if(c.getMonitorIndex() < 30){
						mChannelInfoList_View_30.add(c);
					} else if(c.getMonitorIndex() < 32){
						mChannelInfoList_View_32.add(c);
					} else if(c.getMonitorIndex() < 34){
						mChannelInfoList_View_34.add(c);
					} else if(c.getMonitorIndex() < 36){
						mChannelInfoList_View_36.add(c);
					}
				}
				// In each handled mode the first page is always created, even with no channels.
				// The third argument counts up with the page's position. Each later page is added
				// when the page before it is exactly full or any later bucket in the condition
				// holds channels.
				myFragment = MyFragment.newInstance(mDevice,mChannelInfoList_View_02,
						0,2,2,2, 1,true);
				mFragmentList.add(myFragment);
				if(mChannelInfoList_View_02.size() == 2 ||  mChannelInfoList_View_04.size()+mChannelInfoList_View_06.size()+
						mChannelInfoList_View_08.size()+mChannelInfoList_View_10.size()+mChannelInfoList_View_12.size()+
						mChannelInfoList_View_14.size()+mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04,
							1, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04.size() == 2 ||  mChannelInfoList_View_06.size()+
						mChannelInfoList_View_08.size()+mChannelInfoList_View_10.size()+mChannelInfoList_View_12.size()+
						mChannelInfoList_View_14.size()+mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_06,
							2, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_06.size() == 2 ||  mChannelInfoList_View_08.size()+
						mChannelInfoList_View_10.size()+mChannelInfoList_View_12.size()+
						mChannelInfoList_View_14.size()+mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_08,
							3, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_08.size() == 2 || mChannelInfoList_View_10.size()+mChannelInfoList_View_12.size()+
						mChannelInfoList_View_14.size()+mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_10,
							4, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_10.size() == 2 || mChannelInfoList_View_12.size()+
						mChannelInfoList_View_14.size()+mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_12,
							5, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_12.size() == 2 || mChannelInfoList_View_14.size()+mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_14,
							6, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_14.size() == 2 || mChannelInfoList_View_16.size()+mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_16,
							7, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_16.size() == 2 || mChannelInfoList_View_18.size()+
						mChannelInfoList_View_20.size()+mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_18,
							8, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_18.size() == 2 || mChannelInfoList_View_20.size()+
						mChannelInfoList_View_22.size()+mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_20,
							9, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_20.size() == 2 || mChannelInfoList_View_22.size()+
						mChannelInfoList_View_24.size()+mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+
						mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_22,
							10, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_22.size() == 2 || mChannelInfoList_View_24.size()+
						mChannelInfoList_View_26.size()+mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_24,
							11, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_24.size() == 2 || mChannelInfoList_View_26.size()+
						mChannelInfoList_View_28.size()+mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_26,
							12, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_26.size() == 2 || mChannelInfoList_View_28.size()+
						mChannelInfoList_View_30.size()+mChannelInfoList_View_32.size()+
						mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_28,
							13, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_28.size() == 2 || mChannelInfoList_View_30.size()+
						mChannelInfoList_View_32.size()+mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_30,
							14, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_30.size() == 2 || mChannelInfoList_View_32.size()+
						mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_32,
							15, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_32.size() == 2 || mChannelInfoList_View_34.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_34,
							16, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_34.size() == 2 || mChannelInfoList_View_36.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_36,
							17, 2, 2, 2, 1,true);
					mFragmentList.add(myFragment);
				}
				break;
			// Four tiles per page across nine buckets. Example: monitor indexes 0 to 5 fill A with
			// four and B with two, so A and B become pages. With only 0 to 3, A is full, so an
			// empty B page follows.
			case VIEW_4:
				ArrayList<ChannelInfo> mChannelInfoList_View_04_A = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_B = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_C = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_D = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_E = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_F = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_G = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_H = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_04_I = new ArrayList<ChannelInfo>();
				for (ChannelInfo c : mChannelList) {
					if(c.getMonitorIndex() < 4){
						mChannelInfoList_View_04_A.add(c);
					}else if(c.getMonitorIndex() < 8){
						mChannelInfoList_View_04_B.add(c);
					}else if(c.getMonitorIndex() < 12){
						mChannelInfoList_View_04_C.add(c);
					} else if(c.getMonitorIndex() < 16){
						mChannelInfoList_View_04_D.add(c);
					} else if(c.getMonitorIndex() < 20){
						mChannelInfoList_View_04_E.add(c);
					} else if(c.getMonitorIndex() < 24){
						mChannelInfoList_View_04_F.add(c);
					} else if(c.getMonitorIndex() < 28){
						mChannelInfoList_View_04_G.add(c);
					} else if(c.getMonitorIndex() < 32){
						mChannelInfoList_View_04_H.add(c);
					} else if(c.getMonitorIndex() < 36){
						mChannelInfoList_View_04_I.add(c);
					}
				}
				myFragment = MyFragment.newInstance(mDevice,mChannelInfoList_View_04_A,
						0,4,4,4, 2,true);
				mFragmentList.add(myFragment);
				if(mChannelInfoList_View_04_A.size() == 4 || mChannelInfoList_View_04_B.size()+mChannelInfoList_View_04_C.size() + mChannelInfoList_View_04_D.size() + mChannelInfoList_View_04_E.size() + mChannelInfoList_View_04_F.size() + mChannelInfoList_View_04_G.size() + mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_B,
							1, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_B.size() == 4 || mChannelInfoList_View_04_C.size() + mChannelInfoList_View_04_D.size() + mChannelInfoList_View_04_E.size() + mChannelInfoList_View_04_F.size() + mChannelInfoList_View_04_G.size() + mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_C,
							2, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_C.size() == 4 || mChannelInfoList_View_04_D.size() + mChannelInfoList_View_04_E.size() + mChannelInfoList_View_04_F.size() + mChannelInfoList_View_04_G.size() + mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_D,
							3, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_D.size() == 4 || mChannelInfoList_View_04_E.size() + mChannelInfoList_View_04_F.size() + mChannelInfoList_View_04_G.size() + mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_E,
							4, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_E.size() == 4 || mChannelInfoList_View_04_F.size() + mChannelInfoList_View_04_G.size() + mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_F,
							5, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_F.size() == 4 || mChannelInfoList_View_04_G.size() + mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_G,
							6, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_G.size() == 4 || mChannelInfoList_View_04_H.size() + mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_H,
							7, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_04_H.size() == 4 || mChannelInfoList_View_04_I.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_04_I,
							8, 4, 4, 4, 2,true);
					mFragmentList.add(myFragment);
				}
				break;
			// Six tiles per page across six buckets covering indexes 0 to 35. The page arguments
			// match the other modes except the last, which is false here.
			case VIEW_6:
				ArrayList<ChannelInfo> mChannelInfoList_View_06_A = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_06_B = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_06_C = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_06_D = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_06_E = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_06_F = new ArrayList<ChannelInfo>();
				for (ChannelInfo c : mChannelList) {
					if(c.getMonitorIndex() < 6){
						mChannelInfoList_View_06_A.add(c);
					}else if(c.getMonitorIndex() < 12){
						mChannelInfoList_View_06_B.add(c);
					}else if(c.getMonitorIndex() < 18){
						mChannelInfoList_View_06_C.add(c);
					} else if(c.getMonitorIndex() < 24){
						mChannelInfoList_View_06_D.add(c);
					} else if(c.getMonitorIndex() < 30){
						mChannelInfoList_View_06_E.add(c);
					} else if(c.getMonitorIndex() < 36){
						mChannelInfoList_View_06_F.add(c);
					}
				}
				myFragment = null;
				myFragment = MyFragment.newInstance(mDevice,mChannelInfoList_View_06_A,
						0,6,6,6, 3,false);
				mFragmentList.add(myFragment);
				if(mChannelInfoList_View_06_A.size() == 6 ||  mChannelInfoList_View_06_B.size()+mChannelInfoList_View_06_C.size() + mChannelInfoList_View_06_D.size() + mChannelInfoList_View_06_E.size() + mChannelInfoList_View_06_F.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_06_B,
							1, 6, 6, 6, 3,false);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_06_B.size() == 6 || mChannelInfoList_View_06_C.size() + mChannelInfoList_View_06_D.size() + mChannelInfoList_View_06_E.size() + mChannelInfoList_View_06_F.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_06_C,
							2, 6, 6, 6, 3,false);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_06_C.size() == 6 ||  mChannelInfoList_View_06_D.size() + mChannelInfoList_View_06_E.size() + mChannelInfoList_View_06_F.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_06_D,
							3, 6, 6, 6, 3,false);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_06_D.size() == 6 || mChannelInfoList_View_06_E.size() + mChannelInfoList_View_06_F.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_06_E,
							4, 6, 6, 6, 3,false);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_06_E.size() == 6 || mChannelInfoList_View_06_F.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_06_F,
							5, 6, 6, 6, 3,false);
					mFragmentList.add(myFragment);
				}
				break;
			// Nine tiles per page across four buckets: 0-8, 9-17, 18-26 and 27-35.
			case VIEW_9:
				ArrayList<ChannelInfo> mChannelInfoList_View_09_A = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_09_B = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_09_C = new ArrayList<ChannelInfo>();
				ArrayList<ChannelInfo> mChannelInfoList_View_09_D = new ArrayList<ChannelInfo>();
				for (ChannelInfo c : mChannelList) {
					if(c.getMonitorIndex() < 9){
						mChannelInfoList_View_09_A.add(c);
					}else if(c.getMonitorIndex() < 18){
						mChannelInfoList_View_09_B.add(c);
					}else if(c.getMonitorIndex() < 27){
						mChannelInfoList_View_09_C.add(c);
					} else if(c.getMonitorIndex() < 36){
						mChannelInfoList_View_09_D.add(c);
					}
				}
				myFragment = null;
				myFragment = MyFragment.newInstance(mDevice,mChannelInfoList_View_09_A,
						0,9,9,9, 3,true);
				mFragmentList.add(myFragment);
				if(mChannelInfoList_View_09_A.size() == 9 ||  mChannelInfoList_View_09_B.size()+mChannelInfoList_View_09_C.size() + mChannelInfoList_View_09_D.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_09_B,
							1, 9, 9, 9, 3,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_09_B.size() == 9 || mChannelInfoList_View_09_C.size() + mChannelInfoList_View_09_D.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_09_C,
							2,9, 9, 9, 3,true);
					mFragmentList.add(myFragment);
				}
				if(mChannelInfoList_View_09_C.size() == 9 || mChannelInfoList_View_09_D.size() > 0){
					myFragment = null;
					myFragment = MyFragment.newInstance(mDevice, mChannelInfoList_View_09_D,
							3,9, 9, 9, 3,true);
					mFragmentList.add(myFragment);
				}
				break;

		}
		// Skipped when indexPage is past the end of the rebuilt list, for example after switching
		// to a layout with fewer pages.
		if (indexPage < mFragmentList.size() && startCurrent) {
			Log.e(TAG, "[startshowCurrentView 2]-indexPage = " + indexPage);
			mFragmentList.get(indexPage).startCurrentView(true);
		}
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(0);
		// The adapter hears about page changes only through the indicator, and the indicator is
		// wired only when there are at least two pages.
		if (mFragmentList.size() > 1) {
			mIndicator.setViewPager(mPager);
			mIndicator.setOnPageChangeListener(mAdapter);
			mIndicator.setVisibility(View.VISIBLE);
		} else {
			mIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets all four layout buttons to their normal backgrounds, then highlights the one for
	 * mMode. VIEW_16 highlights none.
	 */
	private void changeButtonState() {
		view2_btn.setBackgroundResource(R.drawable.bg_btn_view2);
		view4_btn.setBackgroundResource(R.drawable.bg_btn_view4);
		view6_btn.setBackgroundResource(R.drawable.bg_btn_view6);
		view9_btn.setBackgroundResource(R.drawable.bg_btn_view9);
		switch (mMode) {
		case VIEW_2:
			view2_btn.setBackgroundResource(R.drawable.btn_dvr_screen2_h);
			break;
		case VIEW_4:
			view4_btn.setBackgroundResource(R.drawable.btn_dvr_screen4_h);
			break;
		case VIEW_6:
			view6_btn.setBackgroundResource(R.drawable.btn_dvr_screen6_h);
			break;
		case VIEW_9:
			view9_btn.setBackgroundResource(R.drawable.btn_dvr_screen9_h);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes camera callbacks to handler as Messages so that all screen updates happen in
	 * mHandlerCallBack. Callbacks from any other camera are dropped. Connection states and
	 * IO-control types share msg.what, so the handler's switch tells them apart only by value.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener=new InterfaceCtrl.SimpleIRegisterIOTCListener(){
		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			Debug_Log.i("ChannelView","==== receiveSessionInfo ==== stat = " + resultCode);
			if(mCamera==camera){
				// Session-level results are marked isChannelret false. The "connected" case uses
				// this to ignore session-level success and wait for channel 0.
				Bundle bd=new Bundle();
				bd.putBoolean("isChannelret", false);
				Message msg = handler.obtainMessage();
				msg.what = resultCode;
				msg.setData(bd);
				// 发送信息.
				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveChannelInfo(Camera camera, int i, int i1) {
			Debug_Log.i(TAG,"==== receiveChannelInfo ==== chanel = " + i);
			if (camera != mCamera) return;
			// Only channel 0 reports are forwarded. Their state code becomes msg.what and they are
			// marked isChannelret true.
			if(i!=0) return;
			Bundle bd=new Bundle();
			bd.putInt("avChannel", i);
			bd.putBoolean("isChannelret", true);
			Message msg = handler.obtainMessage();
			msg.what = i1;
			msg.setData(bd);
			// 发送信息.
			handler.sendMessage(msg);
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int i, int i1, byte[] bytes) {
			Debug_Log.i(TAG,"==== receiveIOCtrlData ==== type = " + i1);
			if(mCamera==camera){
				// IO-control replies carry the IO type as msg.what and the raw payload under
				// "data"; only these messages carry a payload.
				Bundle bd=new Bundle();
				bd.putInt("avChannel", i);
				bd.putByteArray("data", bytes);
				Message msg = handler.obtainMessage();
				msg.what = i1;
				msg.setData(bd);
				// 发送信息.
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * Runs each queued camera event. Connection states switch the loading, retry and
	 * wrong-password overlays and the status button. The first supported-stream and channel-name
	 * replies rebuild the pages, and the set-password reply completes the password change started
	 * in ok().
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			Bundle bd = msg.getData();
			int channelCount = bd.getInt("avChannel", 0);
			// Null for session and channel messages, which put no "data" in their bundle. Only the
			// IO-control cases read it.
			byte[] data = bd.getByteArray("data");
			Boolean isChannelRet = bd.getBoolean("isChannelret", false);
			Log.i(TAG, "==== msg.what = "+msg.what);
			switch (msg.what) {
			case 8:// connect failed
				Log.e(TAG, "--Connect Failed--");
				// Sets the flag that makes later "connecting" messages leave the retry overlay in
				// place until a "connected" message clears it.
				connectFailed = true;
				layout_loading.setVisibility(View.GONE);
				layout_err.setVisibility(View.GONE);
				layout_retry.setVisibility(View.VISIBLE);
				btn_more_set.setVisibility(View.GONE);
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				break;
			case 3:// disconnected
				Log.e(TAG, "--Disconnected--");
				layout_loading.setVisibility(View.GONE);
				layout_err.setVisibility(View.GONE);
				layout_retry.setVisibility(View.VISIBLE);
				btn_more_set.setVisibility(View.GONE);
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				break;
			// 连接未被识别的设备时，会触发此回调
			case 4:// unknown device
				Log.e(TAG, "--Unknow Device--");
				layout_loading.setVisibility(View.GONE);
				layout_err.setVisibility(View.GONE);
				layout_retry.setVisibility(View.VISIBLE);
				btn_more_set.setVisibility(View.GONE);
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				break;
			case 6:// timeout
				Log.e(TAG, "--Timeout--");
				layout_loading.setVisibility(View.GONE);
				layout_err.setVisibility(View.GONE);
				layout_retry.setVisibility(View.VISIBLE);
				btn_more_set.setVisibility(View.GONE);
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				break;
			// 密码不对，会触发此回调
			case 5:// wrong password
				// The session is disconnected before the error overlay appears. Tapping that
				// overlay opens clickErrPW to enter a new password and reconnect.
				mCamera.TK_disconnect();
				layout_loading.setVisibility(View.GONE);
				layout_err.setVisibility(View.VISIBLE);
				layout_retry.setVisibility(View.GONE);
				btn_more_set.setVisibility(View.GONE);
				mConnStatus = getText(R.string.connstus_wrong_password).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				break;
			case 2:// connected
				Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isChannelret = " + isChannelRet);
				connectFailed = false;
				// Only channel 0's report changes the screen; session-level "connected" messages
				// change nothing here. The pending event reconnect is cancelled. Streams and names
				// are requested again, but their reply cases act only on the first reply.
				if (isChannelRet) {
					reMoveDelayRunConnect();
					layout_err.setVisibility(View.GONE);
					layout_retry.setVisibility(View.GONE);
					btn_more_set.setVisibility(View.VISIBLE);
					mConnStatus = getText(R.string.connstus_connected).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
					}
					mCamera.TK_getSupportedStreams();
					mCamera.TK_commandGetChannelNameWithChannel(0);
				}
				break;
			case 1:// connecting
				if(connectFailed){
					Log.e(TAG, "--Connecting return--");
					break;
				}
				Log.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
				// The loading overlay is shown only while the session is not yet up, so a late
				// "connecting" message after success does not cover the pages.
				if (!mCamera.isSessionConnected()) {
					layout_err.setVisibility(View.GONE);
					layout_retry.setVisibility(View.GONE);
					layout_loading.setVisibility(View.VISIBLE);
					mConnStatus = getText(R.string.connstus_connecting).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
				}
				break;
			case 809:// IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP
				Log.i(TAG, "0x329======IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP============");
				// Compares the device's channel list with mChannelList and marks each device
				// channel selected if it appears there. A size difference or a channel index
				// mismatch at the same position sets mIsRefresh. Example: device [0,1,2,3] against
				// selected [0,2] differs in size, so rows are rewritten as 0→0, 2→1, with 1 and 3
				// at -1.
				if (!getSupportStreamResp) {
					getSupportStreamResp = true;
					mIsRefresh = false;
					ArrayList<ChannelInfo> mChannelInfoList = null;
					layout_loading.setVisibility(View.GONE);
					Debug_Log.i(TAG, " AllChannelArrayList.size() = "+HomeFragment.AllChannelArrayList.size());
					for (CameraAllChannel allChannel : HomeFragment.AllChannelArrayList) {
						if (allChannel.devUid.equals(devUID)) {
							mChannelInfoList = allChannel.mChannelInfoList;
						}
					}
					if(mChannelInfoList != null){
						for (int i = 0; i < mChannelInfoList.size(); i++) {
							if(mChannelInfoList.size() == mChannelList.size() && !mIsRefresh){
								if(mChannelInfoList.get(i).ChannelIndex != mChannelList.get(i).ChannelIndex){
									mIsRefresh = true;
								}
							}else{
								mIsRefresh = true;
							}
							for (int j = 0; j < mChannelList.size(); j++) {
								if(mChannelInfoList.get(i).ChannelIndex == mChannelList.get(j).ChannelIndex){
									(mChannelInfoList.get(i)).select = true;
									break;
								}
							}
						}
					}
					if(mIsRefresh){
						DatabaseManager mgr = new DatabaseManager(ChannelViewActivity.this);
						mgr.removeAllChannelByUID(devUID);
						mChannelList.clear();
						int monitor_index = 0;
						for (ChannelInfo c : mChannelInfoList) {
							if(c.select){
								mgr.addChannel(c.getUID(), c.getChannelName(),c.getChannelIndex(), monitor_index);
								c.setMonitorIndex(monitor_index);
								mChannelList.add(c);
								monitor_index++;
							}else{
								mgr.addChannel(c.getUID(), c.getChannelName(),c.getChannelIndex(), -1);
							}
						}
					}
					// Pages are reloaded and rebuilt whether or not the rows were rewritten.
					initChannelInfo();// 将数据初始化

					Log.e(TAG, "[showChannelView 五]");
					showChannelView(true);
				}
				break;
			case 1457:// channel names
				Log.i(TAG, "0x5b======thisChannelName============ChannelView");
				if (!getChannelNameResp) {
					getChannelNameResp = true;
					// Integer division of the payload after a 4-byte header into 28-byte records.
					// Example: a 60-byte payload gives 2 records, with channel numbers at bytes 4
					// and 32 and names at 8-31 and 36-59. Anything shorter than 32 bytes gives 0
					// records and nothing changes.
					int count = (data.length - 4) / 28;
					if(count > 0){
						DatabaseManager dbmgr = new DatabaseManager(ChannelViewActivity.this);
						SQLiteDatabase db = dbmgr.getReadableDatabase();
						Cursor cur = db.query("channel", new String[] { "_id", "dev_uid", "channel_name", "channel_index", "channel_monitor" }, "dev_uid = ?", new String[] { devUID }, null, null, null);
						while (cur.moveToNext()) {
							long dbId = cur.getLong(0);
							String dev_uid = cur.getString(1);
							String channelName = cur.getString(2);
							int channelIndex = cur.getInt(3);
							int channelMonitor = cur.getInt(4);
							for (int i = 0; i < count; i++) {
								//每条28字节记录，偏移4为通道号，偏移8起24字节为通道名
								byte ch_id = data[4 + i * 28];
								byte[] bts = new byte[24];
								System.arraycopy(data, 8+i * 28, bts, 0, bts.length);
								// Decoded with the platform default charset. trim removes leading
								// and trailing characters up to U+0020, which includes NUL
								// padding.
								String thisChannelName = new String(bts).trim();
								if(channelIndex == ch_id){
									// Only the name changes; the row keeps its existing monitor
									// index, so the selection and page layout are unchanged.
									dbmgr.updateChannelInfoByUID(mCamera.getUID(), ch_id, channelMonitor, new String(bts).trim());
									Log.i(TAG, "thisChannelName = " + thisChannelName + ", channelIndex = " + ch_id + ", channelMonitor = " + channelMonitor);
									break;
								}
							}
						}
						cur.close();
						db.close();
						initChannelInfo();

						Log.e(TAG, "[showChannelView 六]");
						showChannelView(true);
					}

				}
				break;

			case 819: // IOTYPE_USER_IPCAM_SETPASSWORD_RESP
				// Cancels the 20-second timeout armed in ok(). The first four payload bytes are
				// decoded with Packet.byteArrayToInt_Little, and 0 counts as success.
				reMoveDelayRunDlg();
				layout_loading.setVisibility(View.GONE);
				if(isModifyPassword){
					isModifyPassword = false;
					byte[] res = new byte[4];
					System.arraycopy(data, 0 , res, 0, 4);
					int result = Packet.byteArrayToInt_Little(res);
					Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + result);
					if(result == 0){
						// On success the new password is stored in memory and in the device row,
						// and channel 0 is stopped and started again.
						mDevice.View_Password = tmp_newpw;
						DatabaseManager databaseManager = new DatabaseManager(ChannelViewActivity.this);
						databaseManager.updateDeviceLocalPW(mDevice.UID, tmp_newpw);
						mCamera.TK_stopShow(0);
						mCamera.TK_start(0);
						Custom_Ok_Dialog o = new Custom_Ok_Dialog(ChannelViewActivity.this, getText(R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
						o.setCanceledOnTouchOutside(false);
						o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						o.show();
						final Custom_Ok_Dialog finalO = o;
						o.findViewById(R.id.btnSingle).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finalO.dismiss();
							}
						});
					} else{
						tmp_newpw = tmp_oldpw;
						Custom_Ok_Dialog obj = new Custom_Ok_Dialog(ChannelViewActivity.this, getText(R.string.tips_edit_camera_fail).toString(), getText(R.string.ok).toString());
						obj.setCanceledOnTouchOutside(false);
						obj.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						obj.show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops only the current page, after removing its pending delayed runnable; neighbouring pages
	 * are stopped by onPageSelected.
	 */
	public void stopshowAllCh() {
		Log.i("AAA", "stopshowAll: stopshowAllCh");
		if(mFragmentList  != null)
		if (mFragmentList.size() > indexPage && mFragmentList.get(indexPage) != null) {
			Log.i(TAG, "stopshowAll: channelFragment != null, indexPage = " + indexPage);
			mFragmentList.get(indexPage).reMoveDelayRunIframe();
			mFragmentList.get(indexPage).stopshowAll();
		}
	}
	/**
	 * Timeout for the password change, posted 20 seconds after OK in ok(). It hides the loading
	 * overlay and shows a timeout dialog. The set-password reply and every validation error remove
	 * it first.
	 */
	private Runnable delayRunDlg = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunDlg Run ====");
			mIsSetting = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layout_loading.setVisibility(View.GONE);
				}
			});
			Custom_Ok_Dialog o = new Custom_Ok_Dialog(
					ChannelViewActivity.this, getText(R.string.txtTimeout)
					.toString(), getText(R.string.ok).toString());
			o.setCanceledOnTouchOutside(false);
			o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			o.show();
		}

	};
	private void reMoveDelayRunDlg() {
		if (delayRunDlg != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
			handler.removeCallbacks(delayRunDlg);
		}
	}

	/**
	 * Rebuilds pages whenever a "ChangeViewReceiver" broadcast arrives. Of the two checks, only
	 * the ChangeViewReceiver match decides whether the rebuild runs.
	 */
	private BroadcastReceiver mainReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals("pushReceiver") && action.equals("ChangeViewReceiver")) {
				Log.i(TAG, "收到广播：" + action);
				initChannelInfo();
				Log.e(TAG, "[showChannelView 三]");
				showChannelView(true);
			}
		}
	};

	/**
	 * After the live view opened by event_to_live, the camera is reconnected here because this
	 * screen's listener was detached during the hand-off. The current page is then restarted with
	 * argument 1000.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "[onResume]-mCamera = " + mCamera + ", mDevice = " + mDevice
				+ ", mIsPushing = " + mIsPushing);
		if (mCamera == null || mDevice == null) {
			finish();
		} else {
			if (mIsPushing) {
				mCamera.TK_disconnect();
				mCamera.TK_connect(devUID, mDevice.View_Account, mDevice.View_Password);
				mCamera.TK_start(0);
			}
		}
		if (indexPage < mFragmentList.size()) {
			Log.e(TAG, "[startshowCurrentView 1]-indexPage = " + indexPage);
			mFragmentList.get(indexPage).startshowCurrentView(1000);
		}
	}
	/**
	 * Reconnect used only for event launches. It does nothing once event_to_live has opened the
	 * live view, and a channel-level "connected" message cancels it if connection is already up.
	 */
	private Runnable delayRunConnect = new Runnable() {

		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunConnect Run ====");
			Log.i(TAG, "mIsPushing = " + mIsPushing);
			if(!mIsPushing){
				Log.i(TAG, "--收到推送消息---");
				mCamera.TK_disconnect();
				mCamera.TK_connect(mCamera.getUID(), mDevice.View_Account,	mDevice.View_Password);
				mCamera.TK_start(0);
			}
		}
	};

	private void reMoveDelayRunConnect() {
		if (delayRunConnect != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRunConnect ====");
			handler.removeCallbacks(delayRunConnect);
		}
	}
	/**
	 * Stops the visible page whenever the screen leaves the foreground. onResume starts it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("TAG", "onPause run");
		stopshowAllCh();
	}

	/**
	 * quit runs on Back, then the event still goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("AAA", "onKeyDown");
			quit();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Disconnects the camera and removes this screen's listener before finishing with result -1.
	 * This is the exit path used by Back and by Back or Cancel in the password-change dialog.
	 */
	private void quit() {
		if (mCamera != null) {
			mCamera.TK_disconnect();
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
		System.gc();
		setResult(-1);
		finish();
	}

	/**
	 * Any child screen returning -1 re-attaches the camera listener that event_to_live detached.
	 * The edit-device request (2) returning 1 closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int
			resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == -1) {
			mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
		} else if (requestCode == 2 && resultCode == 1) {
			finish();
		}
	}

	/**
	 * Removes the receiver registered in initOnCreate and detaches the camera listener if a camera
	 * was found.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		unregisterReceiver(mainReceiver);
		if (mCamera != null) {
			Log.i("TAG", "onDestroy run");
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
	}

	/**
	 * Falls back to INDEX_VIEW_4 for a device with no saved layout.
	 */
	private int getIndexViewMode(){
		return viewModePref.getInt(devUID,INDEX_VIEW_4);
	}
	private void saveIndexViewMode(int modeIndex){
		// commit writes synchronously, so the choice is stored before the page rebuild starts.
		viewModePref.edit().putInt(devUID,modeIndex).commit();
	}

	/**
	 * Set to the device UID in initOnCreate. ok() and cancel() both store true under it so the
	 * prompt is not shown again for this device.
	 */
	private String SP_CHECK_PWD_KEY;
	/**
	 * Called when the user accepts the weak-password prompt. Shows a change-password dialog, where
	 * Back or Cancel leave this screen through quit.
	 */
	@Override
	public void ok() {
		notCheckPassword = true;
		SPUtil.put(ChannelViewActivity.this, SP_CHECK_PWD_KEY, true);
		isModifyPassword = false;
		final AlertDialog dlg = new AlertDialog.Builder(
				new ContextThemeWrapper(ChannelViewActivity.this, R.style.HoloAlertDialog)).create();
		dlg.setIcon(android.R.drawable.ic_menu_more);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
			                     KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					quit();
				}
				return false;
			}
		});
		LayoutInflater inflater = dlg.getLayoutInflater();
		View dialogview = inflater.inflate(R.layout.modify_security_code,
				null);
		dlg.setView(dialogview);
		dlg.setCanceledOnTouchOutside(false);
		final EditText edtOldPassword = (EditText) dialogview
				.findViewById(R.id.edtOldPassword);
		final EditText edtNewPassword = (EditText) dialogview
				.findViewById(R.id.edtNewPassword);
		final EditText edtConfirmPassword = (EditText) dialogview
				.findViewById(R.id.edtConfirmPassword);
		final Button btnOK = (Button) dialogview.findViewById(R.id.btnOK);
		Button btnCancel = (Button) dialogview.findViewById(R.id.btnCancel);

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading overlay and 20-second timeout are armed before any checks. Each
				// validation failure below cancels the timeout, hides the overlay, closes the
				// dialog and shows the matching message.
				layout_loading.setVisibility(View.VISIBLE);
				reMoveDelayRunDlg();
				handler.postDelayed(delayRunDlg, 20 * 1000);

				String oldPwd = edtOldPassword.getText().toString();
				String newPwd = edtNewPassword.getText().toString();
				String confirmPwd = edtConfirmPassword.getText().toString();
				Debug_Log.i(TAG, "==== CheckPw easy password ====");
				if (oldPwd.length()==0 || newPwd.length()==0 || confirmPwd.length()==0) {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog o = new Custom_OkPW_Dialog(ChannelViewActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
					o.setCanceledOnTouchOutside(false);
					o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					o.show();
				}else if(!oldPwd.equals(tmp_oldpw)){
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog o = new Custom_OkPW_Dialog(ChannelViewActivity.this, getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
					o.setCanceledOnTouchOutside(false);
					o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					o.show();
				}else if(!newPwd.equals(confirmPwd)){
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog o = new Custom_OkPW_Dialog(ChannelViewActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
					o.setCanceledOnTouchOutside(false);
					o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					o.show();
				}else if(oldPwd.equals(confirmPwd)){
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog o = new Custom_OkPW_Dialog(ChannelViewActivity.this, getText(R.string.tips_old_password_is_sametonewpwd).toString(), getText(R.string.ok).toString());
					o.setCanceledOnTouchOutside(false);
					o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					o.show();
				}else if(newPwd.length() < 8 || newPwd.length() > 20
						|| !Util.isMuxCharNum(newPwd)
						){ //密码长度须为8到20位，且须通过 Util.isMuxCharNum 校验
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog o = new Custom_OkPW_Dialog(ChannelViewActivity.this,
							getText(R.string.txt_Change_Password).toString(), getText(R.string.ok).toString());
					o.setCanceledOnTouchOutside(false);
					o.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					o.show();
				}else{
					// The timeout stays armed after the command is sent and is cleared only when
					// the set-password reply arrives. isModifyPassword lets that reply be
					// processed, and tmp_newpw holds the value to store on success.
					if (mCamera != null){
						mCamera.TK_commandSetPasswordWithOld(oldPwd, newPwd);
						tmp_newpw = newPwd;
						isModifyPassword = true;
						Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
					}
					dlg.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quit();
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Declining only records the answer for this device, so the prompt does not return and the
	 * password stays as it is.
	 */
	@Override
	public void cancel() {
		notCheckPassword = true;
		SPUtil.put(ChannelViewActivity.this, SP_CHECK_PWD_KEY, true);
	}

}
