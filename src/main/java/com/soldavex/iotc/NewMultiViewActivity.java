/*
 * Runs the home screen: a scrolling list of camera cards, one per entry in the inherited
 * CameraList, paired by index with DeviceList. setupView and the add-device result build each card
 * with getViewFone, store it in maps under the device UUID and attach a MyIstate that later loads
 * the card's snapshot image from external storage. A tap opens a live view chosen by device type,
 * while a 660 ms press opens a removal prompt that ends in deleteOneMonitor, which the
 * "deleteReceiver" broadcast also reaches. The password dialog in clickyes sends the change to the
 * camera and starts a 20 second timeout (delayRun), which getIotypeUserIpcamSetPasswordResp
 * cancels when the reply arrives.
 */
package com.soldavex.iotc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldavex.iotc.camera.IState;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.AesUtil;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.melvirex.jpush.JpushUtil;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves as the click listener for its own toolbar buttons, the Custom_OkPW_Dialog callback target
 * and the CameraListener whose OnSnapshotComplete refreshes the cards.
 */
public class NewMultiViewActivity extends InitCamActivity
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Custom_OkPW_Dialog.DialogListener,
		CameraListener {
	private static final String TAG = "NewMultiViewActivity";

	/**
	 * Request codes passed to startActivityForResult and matched against requestCode in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA_ADD = 0;// 增加设备
	public static final int REQUEST_CODE_CAMERA_VIEW = 1;// 查看设备
	public static final int REQUEST_CODE_CAMERA_EDIT = 2;// 编辑设备
	public static final int REQUEST_CODE_CAMERA_EVENT_LIST = 3;// 事件列表
	public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;// 多窗口live
																	// view

	public final int REQUEST_CODE_XMCALL = 0x00000106;
	private int[] mnSelChannelID = new int[16]; // save selected channel ID
	/**
	 * Element 0 is the channel that deleteOneMonitor stops showing; nothing shown here writes to
	 * it, so it stays at 0.
	 */
	public int[] arrSelectedChannel = new int[4];
	/**
	 * These are result codes, compared against resultCode and not requestCode, so their sharing
	 * value 1 with REQUEST_CODE_CAMERA_VIEW causes no clash.
	 */
	public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;// 删除设备
	public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;// 修改密码
	public static final int REQUEST_CODE_LOGIN = 7;// 登录
	public static final int REQUEST_CODE_LOGIN_QUIT = 8;// 登录退出
	public static final int REQUEST_CODE_PUSH_SETTINGS = 9;// 推送settings

	public static boolean isRunSoft = false;

	public static boolean isAutoRunLive = false;

	public static final int MODE_EVENT = 0;
	public static final int MODE_GALLERY = 1;

	public static boolean mStartShowWithoutIOCtrl = false;
	public static final boolean SUPPORT_EASY_WIFI_SETING = true;
	public static int nShowMessageCount = 0;

	public static final int RESULT_QR_DUPLICATED = 0x00000015;

	private ImageButton btn_menu, btn_plus;
	private Button btn_more_event;
	private Button btn_more_photo;
	private Button btnGallery;
	private Button btnDropBox;
	private Button btnEvent;
	private Button btnPushSettings;
	/**
	 * Flipped by showHideDelelteLayout, which disables the menu button while it is true.
	 */
	private boolean mRemoving = false;
	private boolean mIsSleep = false;
	private boolean mIsWakeUp = false;
	private RelativeLayout layout_no_device;
	private ImageButton btnEmp;
	public static final int SHOW_WAKEUP_BTN = 1001;
	public static final int HIDE_WAKEUP_BTN = 1000;
	private boolean con_isWakeup = false;
	private boolean isSupportWakeup = false;
	private TextView progress_txt;
	/**
	 * True from the moment the password dialog's OK is pressed until a reply, a validation failure
	 * or the timeout. The reply handler ignores any response that arrives while this is false.
	 */
	private boolean mIsSetting = false;
	/**
	 * Set by longClickdelayRun once the removal prompt is shown, so that the following ACTION_UP
	 * only resets it instead of cancelling a long press that has already fired.
	 */
	private boolean mIsClick = false;
	/**
	 * Set on every ACTION_DOWN and cleared when the removal prompt opens; the card click opens a
	 * live view only while it is still true, so a long press never also navigates.
	 */
	private boolean mToNext = false;
	/**
	 * Identify the card last pressed; the removal prompt must match both UID and UUID, and both
	 * buttons reset them to empty strings.
	 */
	private String lastClickUID = "";
	private String lastClickUUID = "";

	/**
	 * tmp_oldpw is compared case-insensitively with the old password typed in; tmp_newpw holds the
	 * requested password until the camera confirms it and falls back to tmp_oldpw on failure;
	 * tmp_UID selects the camera to send the command to.
	 */
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";
	/**
	 * Set only after the set-password command has actually been sent; the reply handler reads the
	 * result only when this is true.
	 */
	private boolean isModifyPassword = false;

	private SharedPreferences mCodecSettings;

	private SharedPreferences swSettings;

	public static boolean isFirstLaunch = true;
	private LinearLayout cam_list_ll;
	private LayoutInflater mInflater;

	/**
	 * Card view per device UUID, so a deletion can remove the right card from cam_list_ll.
	 */
	private HashMap<String, View> maps;

	/**
	 * screenWidth sizes every card; see getViewFone for the 16:9 height.
	 */
	private int screenWidth = 0, screenHeight = 0;

	// left menu
	private DrawerLayout drawer_layout;
	private Button btnAbout, btnTerms;
	/**
	 * Kept in step by the drawer listener; the back key and the menu button use it to decide
	 * between opening and closing.
	 */
	private boolean isDrawerOpen;

	/**
	 * Set to -1 in onCreate; any other value makes a return from a live view finish this activity.
	 */
	private int mCustomURL_CmdID;

	private ScrollView scrollView;
	/**
	 * Last generated share QR image, kept so the next share can recycle it before allocating a new
	 * one.
	 */
	private Bitmap bitmapQRCODE;

	private SelectDeviceTypeDialog devicetype_dialog = null;
	private ImageButton btn_devicetype_ipc;
	private ImageButton btn_devicetype_bell;
	private ImageButton btn_devicetype_fisheye;
	private ImageButton btn_devicetype_dvr;
	private ImageButton btn_devicetype_cancel;
	private RelativeLayout layout_loading;

	public static final int CLEAR_ALL = -1;// 定义清理模式

	public static final int MONITOR_MAX_LIMITS = 64;
	/**
	 * btn_AddDevice refuses to add when CameraList already holds this many devices, for example at
	 * 16 cameras.
	 */
	public static final int CAMERA_MAX_LIMITS = 16;
	private Button btn_cancel;
	private Button btn_Nbcttr;
	private Button btn_Bcttr;
	/**
	 * Actions are added once in onResume, guarded by mainReceiverFlag, so the filter never
	 * collects duplicates.
	 */
	private IntentFilter filter;

	/**
	 * Its message callback is empty; the handler is used only to post and cancel runnables
	 * (delayRun, longClickdelayRun and the MyIstate refreshes) on this thread.
	 */
	private Handler handler = new BaseHandler<>(new BaseHandler.BaseHandlerCallBack() {
		@Override
		public void callBack(Message message) {
		}
	});

	/**
	 * Called before every re-post and on every outcome, so at most one timeout is pending and a
	 * finished request never shows a late timeout dialog.
	 */
	private void reMoveDelayRunOK() {
		if (delayRun != null) {
			handler.removeCallbacks(delayRun);
		}
	}

	/**
	 * Cancels a pending long press when the finger lifts or the gesture is cancelled before 660
	 * ms.
	 */
	private void reMoveLongClickdelayRun() {
		if (longClickdelayRun != null) {
			handler.removeCallbacks(longClickdelayRun);
		}
	}

	/**
	 * Fires 20 s after OK if no reply has arrived. Clearing mIsSetting here makes a reply that
	 * comes later a no-op in getIotypeUserIpcamSetPasswordResp.
	 */
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog TimeoutNotice = new Custom_Ok_Dialog(NewMultiViewActivity.this,
					getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
			TimeoutNotice.setCanceledOnTouchOutside(false);
			TimeoutNotice.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			TimeoutNotice.show();
		}
	};

	/**
	 * Registers this activity as the Custom_OkPW_Dialog listener before building the dialog, since
	 * every validation failure below is reported through a Custom_OkPW_Dialog.
	 */
	@Override
	public void clickyes(int button) {
		// 密码弹出框
		Debug_Log.i(TAG, "==== clickyes ====");
		Custom_OkPW_Dialog.registDialogListener(this);
		// Reset so a reply that arrives before a new command is sent is not taken as the result of
		// this change.
		isModifyPassword = false;
		AlertDialog pwdDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(NewMultiViewActivity.this, R.style.HoloAlertDialog)).create();
		pwdDialog.setIcon(android.R.drawable.ic_menu_more);
		LayoutInflater inflater = pwdDialog.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.modify_security_code, null);
		pwdDialog.setView(dialogView);
		final EditText edtOldPassword = (EditText) dialogView.findViewById(R.id.edtOldPassword);
		final EditText edtNewPassword = (EditText) dialogView.findViewById(R.id.edtNewPassword);
		final EditText edtConfirmPassword = (EditText) dialogView.findViewById(R.id.edtConfirmPassword);

		Button btnOk = (Button) dialogView.findViewById(R.id.btnOK);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overlay, flag and timeout are started before validation, so each failure branch
				// below must undo all three: remove the timeout, clear mIsSetting and hide the
				// overlay.
				progress_txt.setText(getText(R.string.txt_processing));
				layout_loading.setVisibility(View.VISIBLE);
				mIsSetting = true;
				reMoveDelayRunOK();
				handler.postDelayed(delayRun, 20 * 1000);
				String old_Psw = edtOldPassword.getText().toString();
				String new_Psw = edtNewPassword.getText().toString();
				String comNew_Psw = edtConfirmPassword.getText().toString();
				String oldPassword, newPassword, confirmNewPassword;
				Debug_Log.i(TAG, "==== CheckPw easy password ====");

				oldPassword = old_Psw;
				newPassword = new_Psw;
				confirmNewPassword = comNew_Psw;

				// Checks run in this order: any empty field, wrong old password, confirmation
				// mismatch, new equal to old, then length and character mix. The first failure
				// closes the dialog and shows its message.
				if (0 == oldPassword.length() || 0 == newPassword.length() || 0 == confirmNewPassword.length()) {
					reMoveDelayRunOK();
					mIsSetting = false;
					layout_loading.setVisibility(View.GONE);
					pwdDialog.dismiss();
					Custom_OkPW_Dialog OldNewAllPwdNotice = new Custom_OkPW_Dialog(NewMultiViewActivity.this,
							getText(R.string.tips_all_field_can_not_empty).toString(), getText(R.string.ok).toString());
					OldNewAllPwdNotice.setCanceledOnTouchOutside(false);
					OldNewAllPwdNotice.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					OldNewAllPwdNotice.show();
				} else {
					// Case-insensitive, so an old password typed as "ABC123" matches a stored
					// "abc123".
					if (!oldPassword.equalsIgnoreCase(tmp_oldpw)) {
						reMoveDelayRunOK();
						mIsSetting = false;
						layout_loading.setVisibility(View.GONE);
						pwdDialog.dismiss();
						Custom_OkPW_Dialog Psw_errDialog = new Custom_OkPW_Dialog(NewMultiViewActivity.this,
								getText(R.string.tips_old_password_is_wrong).toString(), getText(R.string.ok).toString());
						Psw_errDialog.setCanceledOnTouchOutside(false);
						Psw_errDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						Psw_errDialog.show();
					} else if (!newPassword.equals(confirmNewPassword)) {
						reMoveDelayRunOK();
						mIsSetting = false;
						layout_loading.setVisibility(View.GONE);
						pwdDialog.dismiss();
						Custom_OkPW_Dialog newpsw_Dialog = new Custom_OkPW_Dialog(NewMultiViewActivity.this,
								getText(R.string.tips_new_passwords_do_not_match).toString(),
								getText(R.string.ok).toString());
						newpsw_Dialog.setCanceledOnTouchOutside(false);
						newpsw_Dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						newpsw_Dialog.show();
					} else if (oldPassword.equalsIgnoreCase(confirmNewPassword)) {
						reMoveDelayRunOK();
						mIsSetting = false;
						layout_loading.setVisibility(View.GONE);
						pwdDialog.dismiss();
						Custom_OkPW_Dialog isOldtonewpwd = new Custom_OkPW_Dialog(NewMultiViewActivity.this,
								getText(R.string.tips_old_password_is_sametonewpwd).toString(),
								getText(R.string.ok).toString());
						isOldtonewpwd.setCanceledOnTouchOutside(false);
						isOldtonewpwd.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
						isOldtonewpwd.show();
					} else {
						// Accepts 6 to 20 characters inclusive that also pass Util.isMuxCharNum;
						// "abc12", at 5 characters, fails here.
						if (newPassword.length() < 6 || newPassword.length() > 20
								|| !Util.isMuxCharNum(newPassword)) {
							reMoveDelayRunOK();
							mIsSetting = false;
							layout_loading.setVisibility(View.GONE);
							pwdDialog.dismiss();
							Custom_OkPW_Dialog lengthDialog = new Custom_OkPW_Dialog(NewMultiViewActivity.this,
									getText(R.string.txt_Change_Password).toString(), getText(R.string.ok).toString());
							lengthDialog.setCanceledOnTouchOutside(false);
							lengthDialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
							lengthDialog.show();
						} else {
							// The first camera whose UID matches tmp_UID, ignoring case, receives
							// the command. If none matches, nothing is sent and the overlay stays
							// until delayRun reports a timeout.
							MyCamera mCameraItem = null;
							Iterator cameraIterator = CameraList.iterator();

							while (cameraIterator.hasNext()) {
								MyCamera mCam = (MyCamera) cameraIterator.next();
								if (tmp_UID.equalsIgnoreCase(mCam.getUID())) {
									mCameraItem = mCam;
									break;
								}
							}
							if (mCameraItem != null) {
								mCameraItem.TK_commandSetPasswordWithOld(oldPassword, newPassword);
								// Kept so that on success the reply handler can write it to the
								// device record and the database.
								tmp_newpw = newPassword;
								isModifyPassword = true;
								Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
							}
							pwdDialog.dismiss();
						}
					}
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdDialog.dismiss();
			}
		});
		pwdDialog.show();
	}

	/**
	 * Re-attaches this listener to every camera and schedules a card refresh, which rereads the
	 * snapshot file just written.
	 */
	@Override
	public void OnSnapshotComplete() {
		Debug_Log.i(TAG, "==== OnSnapshotComplete ======= ");
		for (MyCamera mCam : CameraList) {
			mCam.SetCameraListener(this);
			mCam.iState.getState(0, null);
		}
	}

	/**
	 * Opens the viewer for the device named in a push-style intent. It returns early when there
	 * are no extras or the event type is exactly empty; a missing type is null, which does not
	 * equal "", so it continues. The incoming bundle itself is filled with the device's fields and
	 * forwarded. Type 2 goes to ChannelViewActivity, type 3 to FisheyeLiveViewActivity and
	 * anything else to LiveViewNewActivity. Only the first device with a matching UID is used.
	 */
	private void eventToActivity(Intent intent) {
		Bundle extra = intent.getExtras();
		if (extra == null)
			return;
		String pushDevUid = extra.getString("dev_uid");
		String mEventType = extra.getString("event_type");
		Debug_Log.i(TAG, " event_type = " + mEventType);
		if ("".equalsIgnoreCase(mEventType))
			return;
		Iterator deviceIterator = DeviceList.iterator();

		while (deviceIterator.hasNext()) {
			DeviceInfo device = (DeviceInfo) deviceIterator.next();
			if (!device.UID.equalsIgnoreCase(pushDevUid))
				continue;
			// Set to true here, unlike the tap path in intentLiveView, which sets it to false
			// before opening the same screen.
			com.bradalin.iot.fragment.HomeFragment.isAutoRunLive = true;

			Intent liveViewIntent = new Intent();
			extra.putString("dev_uid", device.UID);
			extra.putString("dev_uuid", device.UUID);
			extra.putString("dev_nickname", device.NickName);
			extra.putString("conn_status", device.Status);
			extra.putString("view_acc", device.View_Account);
			extra.putString("view_pwd", device.View_Password);
			extra.putInt("camera_channel", device.ChannelIndex);
			liveViewIntent.putExtras(extra);
			Log.e("Dewarp", "onCreate" + "---Dewarp---Type:" + device.Type);

			// Single-top, so a live view already on top of the task receives the intent again
			// instead of being stacked.
			liveViewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (device.Type == 2) {
				liveViewIntent.setClass(NewMultiViewActivity.this, ChannelViewActivity.class);
			} else if (device.Type == 3) {
				liveViewIntent.setClass(NewMultiViewActivity.this, FisheyeLiveViewActivity.class);

			} else {
				liveViewIntent.setClass(NewMultiViewActivity.this, LiveViewNewActivity.class);
				Log.i("NewMultiViewActivity", "--\u524d\u5f80Live View--");
			}

			startActivity(liveViewIntent);
			break;
		}
	}

	/**
	 * Opens the call screen for a pushed device. The first loop looks only at the first camera
	 * with a matching UID and returns if it is already on a call (bIsOnCall); when no camera
	 * matches, the call screen still opens.
	 */
	private void eventToCallActivity(Intent intent) {
		Bundle extra = intent.getExtras();
		if (extra == null)
			return;
		String pushDevUid = extra.getString("dev_uid");
		String mEventType = extra.getString("event_type");
		String mPushSound = extra.getString("push_sound");
		Debug_Log.i(TAG, " event_type = " + mEventType);
		MyCamera mCam;
		Iterator cameraIterator = CameraList.iterator();
		while (cameraIterator.hasNext()) {
			mCam = (MyCamera) cameraIterator.next();
			if (!mCam.mUID.equalsIgnoreCase(pushDevUid))
				continue;
			if (mCam.bIsOnCall)
				return;
			break;
		}
		Iterator it = DeviceList.iterator();
		while (it.hasNext()) {
			DeviceInfo device = (DeviceInfo) it.next();
			if (!device.UID.equalsIgnoreCase(pushDevUid))
				continue;
			Intent callActIntent = new Intent();
			extra.putString("dev_uid", device.UID);
			extra.putString("dev_uuid", device.UUID);
			extra.putString("dev_nickname", device.NickName);
			extra.putString("conn_status", device.Status);
			extra.putString("view_acc", device.View_Account);
			extra.putString("view_pwd", device.View_Password);
			extra.putInt("camera_channel", device.ChannelIndex);
			// Event type and sound are copied back explicitly beside the device fields before
			// forwarding to PhoneCallActivity.
			extra.putString("event_type", mEventType);
			extra.putString("push_sound", mPushSound);
			Log.i(TAG, "startActivity dev_uid = " + device.UID + " event_type = " + mEventType + " dev_sound = "
					+ mPushSound);
			callActIntent.putExtras(extra);
			callActIntent.setClass(NewMultiViewActivity.this, PhoneCallActivity.class);
			startActivity(callActIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The toolbar buttons are fetched before setupView because setupView attaches listeners to
		// them and refreshLayout toggles btn_more_photo.
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();
		setContentView(R.layout.newmulti_view_activity);

		btn_menu = (ImageButton) findViewById(R.id.bar_btn);
		btn_plus = (ImageButton) findViewById(R.id.btn_plus);
		btn_more_event = (Button) findViewById(R.id.btn_more_event);
		btn_more_photo = (Button) findViewById(R.id.btn_more_photo);

		mInflater = LayoutInflater.from(NewMultiViewActivity.this);

		// The display's width drives card sizing; the height is recorded but not used for the
		// cards.
		Display display = getWindowManager().getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		screenWidth = point.x;
		screenHeight = point.y;

		maps = new HashMap<>();
		mCustomURL_CmdID = -1;
		Bundle extra = this.getIntent().getExtras();
		Debug_Log.i(TAG, " onCreate extras = null is " + (extra == null));
		if (extra != null) {
			// Handles a launch from a notification before the card list is built.
			eventToActivity(getIntent());
		}

		setupView();
		setupSlideMenu();
		filter = new IntentFilter();
		Util.updateLocalLang(NewMultiViewActivity.this, Util.getSystemLang(NewMultiViewActivity.this));

		// API level 28 and above.
		if (Build.VERSION.SDK_INT > 27) {
			Util.verifyWiFiPermissions(this);
		}

	}

	/**
	 * Builds the card list and reads the stored switches. DeviceList.get(i) is read for each index
	 * of CameraList, so the two lists must hold the same devices in the same order.
	 */
	private void setupView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new TouchListenerImpl());

		cam_list_ll = (LinearLayout) findViewById(R.id.cam_list_ll);
		btn_menu.setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		btn_more_photo.setOnClickListener(this);
		btn_more_event.setOnClickListener(this);
		layout_no_device = (RelativeLayout) findViewById(R.id.layout_no_device);
		btnEmp = (ImageButton) findViewById(R.id.btnEmp);
		btnEmp.setOnClickListener(this);
		refreshLayout();
		// isSupportWakeup comes from the "wakeup" key and defaults to false.
		swSettings = getSharedPreferences("Swich Setting", Context.MODE_PRIVATE);
		isSupportWakeup = swSettings.getBoolean("wakeup", false);

		mCodecSettings = getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);

		if (mCodecSettings != null) {
			// The "unavailable" codec flag is copied into HomeFragment's static field.
			com.bradalin.iot.fragment.HomeFragment.isRunSoft = mCodecSettings.getBoolean("unavailable", false);
		}

		// Cleared first so calling this again does not duplicate cards.
		cam_list_ll.removeAllViews();
		if (CameraList.size() > 0) {
			for (int i = 0; i < CameraList.size(); i++) {
				MyCamera mode = CameraList.get(i);
				DeviceInfo device = DeviceList.get(i);
				Debug_Log.i(TAG, "----dev uid = " + device.UID);
				View view = getViewFone(i, mode, device);

				maps.put(device.UUID, view);
				// Each camera gets a MyIstate bound to its card; the getState call right after
				// queues the first image refresh.
				mode.iState = new MyIstate(i, view, device, mode);
				cam_list_ll.addView(view);
				mode.iState.getState(0, null);
			}
		}
	}

	/** 保存方法 */
	@Override
	public void saveMyBitmap(String url, String filename, byte[] data) {
		// Writes data to url + filename, creating a single directory level and the file if
		// missing, and replaces any existing contents. url is joined directly to filename, so it
		// must end with a separator, for example "/x/Snapshot/" + "a.png". Any exception is
		// printed and swallowed, and the stream is flushed and closed in finally whenever it was
		// opened.
		FileOutputStream fos = null;
		try {
			File imgpath = new File(url);
			if (!imgpath.exists())
				imgpath.mkdir();
			File f = new File(url + filename);
			if (!f.exists())
				f.createNewFile();
			fos = new FileOutputStream(f);
			fos.write(data);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Inflates one card and starts its loading animation. It also looks up the activity-wide
	 * loading overlay and its text and hides the overlay, so those fields are set only once a card
	 * has been built.
	 */
	private View getViewFone(int pos, final MyCamera mode, final DeviceInfo device) {
		View itemView = mInflater.inflate(R.layout.item_cam_list, null);
		AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) itemView
				.findViewById(R.id.animationIV)).getBackground();
		animationDrawable.start();

		LinearLayout notline = (LinearLayout) itemView.findViewById(R.id.rl_notline);
		LinearLayout loadll = (LinearLayout) itemView.findViewById(R.id.ll_loading);
		layout_loading = (RelativeLayout) this.findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.GONE);
		progress_txt = (TextView) this.findViewById(R.id.progress_txt);
		ImageView share = (ImageView) itemView.findViewById(R.id.img_dev_share);
		// Card height is width × 9 / 16 in integer maths, for example 1080 → 607. The same params
		// object is then shared by the offline panel, the loading panel and the image.
		notline.getLayoutParams().width = screenWidth;
		notline.getLayoutParams().height = screenWidth * 9 / 16;
		notline.setLayoutParams(notline.getLayoutParams());
		loadll.setLayoutParams(notline.getLayoutParams());
		ImageView img_bg = (ImageView) itemView.findViewById(R.id.bg_image);
		ImageView img_content = (ImageView) itemView.findViewById(R.id.item_image);
		img_content.setLayoutParams(notline.getLayoutParams());
		// One click listener serves both the image and the share icon and dispatches on view id.
		// The touch listener on the image only drives the long-press removal.
		img_content.setOnClickListener(new OnBtnClickListener(mode, device));
		img_content.setOnTouchListener(new OnBtnTouch_Listener(mode, device));
		share.setOnClickListener(new OnBtnClickListener(mode, device));
		return itemView;
	}

	/**
	 * Dismisses the given dialog; used by every add-device dialog button.
	 */
	public void deletView(final Dialog dialog) {
		dialog.dismiss();
	}

	/**
	 * Removes a device everywhere. Video and connection are stopped before the camera is dropped
	 * from the lists. The device then leaves the database, its card and map entry go, the empty
	 * state is rechecked and the snapshot file is deleted. The push tag for its UID is removed,
	 * and its SPUtil flag is set to false with the "_passwd" and "_role" entries removed.
	 */
	private void deleteOneMonitor(MyCamera mCamera, DeviceInfo mDevice) {
		mCamera.TK_stopShow(arrSelectedChannel[0]);
		mCamera.TK_stop(0);
		mCamera.TK_disconnect();
		// For multi-channel devices (type 2), only the first channel record with this UID is
		// removed.
		if (mDevice.Type == 2) {
			for (int i = 0; i < AllChannelArrayList.size(); i++) {
				if (mCamera.getUID().equals(AllChannelArrayList.get(i).devUid)) {
					AllChannelArrayList.remove(i);
					break;
				}
			}
		}
		CameraList.remove(mCamera);
		AllChannelArrayList.remove(mCamera);
		DatabaseManager dbManager = new DatabaseManager(NewMultiViewActivity.this);
		if (mDevice.Type == 2) {
			dbManager.removeAllChannelByUID(mDevice.UID);
			// Also for type 2: the channels are cleared from the database and view mode 1 is
			// stored under the UID.
			getSharedPreferences("viewmode", Context.MODE_PRIVATE).edit().putInt(mDevice.UID, 1).commit();
		}
		dbManager.removeDeviceByUID(mDevice.UID);
		DeviceList.remove(mDevice);
		// The map lookup uses the UUID stored by setupView or the add result; removeView on a
		// missing view leaves the list unchanged.
		this.cam_list_ll.removeView(maps.get(mDevice.UUID));
		maps.remove(mDevice.UUID);
		refreshLayout();
		reMoveSnapshot(mDevice.UID);
		Debug_Log.d(TAG, "jpush_devuid=" + mDevice.UID + ",uuid=" + mDevice.UUID);
		JpushUtil.deleteTags(getApplicationContext(), mDevice.UID);
		String dev_uid = mDevice.UID;
		SPUtil.put(this, dev_uid, false);
		SPUtil.remove(this, dev_uid + "_passwd");
		SPUtil.remove(this, dev_uid + "_role");
		Toast.makeText(NewMultiViewActivity.this, this.getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Shows the empty-state panel and disables the photo button when there are no cameras, and
	 * does the reverse otherwise.
	 */
	private void refreshLayout() {
		Debug_Log.i(TAG, "CameraList.size() = " + CameraList.size());
		if (CameraList.size() == 0) {
			layout_no_device.setVisibility(View.VISIBLE);
			btn_more_photo.setEnabled(false);
		} else {
			layout_no_device.setVisibility(View.GONE);
			btn_more_photo.setEnabled(true);
		}
	}

	/**
	 * Deletes the same Thumbnail/<uid>/Snapshot/Snapshot.png that MyIstate reads. After a
	 * successful delete it broadcasts a media scan for that path so gallery apps drop the image.
	 * Exceptions are ignored.
	 */
	private void reMoveSnapshot(String dev_uid) {
		Debug_Log.i(TAG, "========= reMoveSnapshot =============");
		File file = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + dev_uid + "/Snapshot/" + "Snapshot.png");
		if (file.exists()) {
			try {
				if (file.delete()) {
					getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/"
							+ dev_uid + "/Snapshot/" + "Snapshot.png")));
				}
			} catch (Exception e) {

			}

		}

	}

	private void toGallery() {
		try {
			// API 15 and above use a selector intent for the gallery category in a new task; older
			// versions start an intent with the category string as its action. A missing gallery
			// app is only logged.
			if (android.os.Build.VERSION.SDK_INT >= 15) {
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.CATEGORY_APP_GALLERY);
				startActivity(intent);

			}
		} catch (ActivityNotFoundException ex) {
			LogUtils.E(TAG, "\u6253\u5f00\u76f8\u518c\u5931\u8d25!");
		}
	}

	/**
	 * The three-argument constructor also stores a Monitor, which onClick does not read.
	 */
	public class OnBtnClickListener implements View.OnClickListener {

		private MyCamera cam;
		private DeviceInfo dev;
		private Monitor lMonitor;

		public OnBtnClickListener(final MyCamera cam, final DeviceInfo dev) {
			this.cam = cam;
			this.dev = dev;
		}

		public OnBtnClickListener(final MyCamera cam, final DeviceInfo dev, Monitor lMonitor) {
			this.cam = cam;
			this.dev = dev;
			this.lMonitor = lMonitor;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_image:
				// False once a long press has opened the removal prompt, so the click that follows
				// the lift does nothing.
				if (NewMultiViewActivity.this.mToNext) {
					if (dev.Type == 2) {
						NewMultiViewActivity.this.intentDvrView(cam, dev);
					} else if (dev.Type == 3) {
						NewMultiViewActivity.this.intentFisheyeLiveViewActivity(cam, dev);
					} else {
						NewMultiViewActivity.this.intentLiveView(cam, dev);
					}
				}
				break;
			case R.id.img_dev_share:
				// The share payload is uid + "/" + password + "/client", encrypted by AesUtil and
				// encoded as a 230 × 230 QR code.
				QRCodeWriter writer = new QRCodeWriter();
				try {
					String uid = cam.getUID();
					String password = cam.getPassword();
					String createdata = new AesUtil().encrypt("AES_KEY_16_BYTES", "AES_IV_16_BYTES_", uid + "/" + password + "/client");
					int QR_WIDTH = 230;
					int QR_HEIGHT = 230;
					BitMatrix bitMatrix = writer.encode(createdata, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
					// Recycles the previous image before replacing it, so repeated shares hold at
					// most one QR bitmap.
					if(bitmapQRCODE != null) {
						if(!bitmapQRCODE.isRecycled()) {
							bitmapQRCODE.recycle();
							bitmapQRCODE = null;
						}
					}
					bitmapQRCODE = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
					// Copies the matrix pixel by pixel, black for set modules and white otherwise:
					// 230 × 230 = 52,900 setPixel calls.
					for (int x = 0; x < QR_WIDTH; x++) {
						for (int y = 0; y < QR_HEIGHT; y++) {
							if (bitMatrix.get(x, y)) {
								bitmapQRCODE.setPixel(x, y, 0xff000000);
							} else {
								bitmapQRCODE.setPixel(x, y, 0xffffffff);
							}
						}
					}
					View view = getLayoutInflater().inflate(R.layout.dialog_corner, null);
					ImageView qrimg = (ImageView)view.findViewById(R.id.imgView);
					qrimg.setImageBitmap(bitmapQRCODE);
					DialogCorner qrCodeDialog = new DialogCorner(NewMultiViewActivity.this, view, R.style.dialog_corner);
					qrCodeDialog.setCanceledOnTouchOutside(true);
					qrCodeDialog.show();
				} catch (WriterException e) {
					e.printStackTrace();
				}

				break;
			}

		}

	}

	/**
	 * Returns false for every event, so the image's click listener still receives the gesture.
	 * Pressing for 300 ms cancels the runnable on ACTION_UP, and the click opens the live view.
	 * Holding for 800 ms lets the prompt open at 660 ms; mToNext is then false, so the click does
	 * nothing, and ACTION_UP only resets mIsClick.
	 */
	public class OnBtnTouch_Listener implements View.OnTouchListener {

		private MyCamera cam;
		private DeviceInfo dev;

		public OnBtnTouch_Listener(final MyCamera cam, final DeviceInfo dev) {
			this.cam = cam;
			this.dev = dev;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIsClick = false;
				mToNext = true;
				// The pressed camera is recorded now, since the prompt's buttons run later and
				// look it up by these values.
				lastClickUID = cam.getUID();
				lastClickUUID = cam.getUUID();
				// 长按后弹出删除确认框
				handler.postDelayed(longClickdelayRun, 660);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (mIsClick) {
					mIsClick = false;
				} else {

					reMoveLongClickdelayRun();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				reMoveLongClickdelayRun();
				break;
			}
			return false;
		}
	}

	/**
	 * Shows the removal prompt once per press. The right button looks up the device and the camera
	 * by both UUID and UID and deletes them only when both are found; either button clears the
	 * recorded identifiers.
	 */
	private Runnable longClickdelayRun = new Runnable() {
		@Override
		public void run() {
			if (!mIsClick) {
				mIsClick = true;
				final Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(NewMultiViewActivity.this,
						getText(R.string.tips_remove_camera_confirm).toString(), getText(R.string.btnNo).toString(),
						getText(R.string.btnYes).toString(), false);
				dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
					@Override
					public void right_click() {
						dlg.dismiss();
						MyCamera mCameraItem = null;
						DeviceInfo deviceItem = null;
						Iterator deviceIterator = DeviceList.iterator();
						while (deviceIterator.hasNext()) {
							DeviceInfo device = (DeviceInfo) deviceIterator.next();
							if (lastClickUUID.equalsIgnoreCase(device.UUID) && lastClickUID.equalsIgnoreCase(device.UID)) {
								deviceItem = device;
								break;
							}
						}
						Iterator cameraIterator = CameraList.iterator();
						while (cameraIterator.hasNext()) {
							MyCamera mCam = (MyCamera) cameraIterator.next();
							if (lastClickUUID.equalsIgnoreCase(mCam.getUUID()) && lastClickUID.equalsIgnoreCase(mCam.getUID())) {
								mCameraItem = mCam;
								break;
							}
						}
						if (mCameraItem != null && deviceItem != null) {
							deleteOneMonitor(mCameraItem, deviceItem);
						}
						lastClickUID = "";
						lastClickUUID = "";
					}

					@Override
					public void left_click() {
						lastClickUID = "";
						lastClickUUID = "";
						dlg.dismiss();
					}
				});
				// Stops the click that follows the lift from opening a live view.
				mToNext = false;
				dlg.show();
			}
		}
	};

	/**
	 * Packs the device fields, plus "OriginallyUID" and "OriginallyChannelIndex", for the
	 * single-view screen. It starts the screen with REQUEST_CODE_CAMERA_VIEW so onActivityResult
	 * can check mCustomURL_CmdID on return. A null device does nothing.
	 */
	private void intentLiveView(MyCamera cam, DeviceInfo dev) {
		if (dev == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", dev.UID);
		bundle.putString("dev_uuid", dev.UUID);
		bundle.putString("dev_nickname", dev.NickName);
		bundle.putString("conn_status", dev.Status);
		bundle.putString("view_acc", dev.View_Account);
		bundle.putString("view_pwd", dev.View_Password);
		bundle.putInt("camera_channel", dev.ChannelIndex);
		bundle.putString("OriginallyUID", dev.UID);
		bundle.putInt("OriginallyChannelIndex", dev.ChannelIndex);
		com.bradalin.iot.fragment.HomeFragment.isAutoRunLive = false;

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, LiveViewNewActivity.class);

		startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);

	}

	/**
	 * Same bundle as intentLiveView, but opens the fisheye viewer.
	 */
	private void intentFisheyeLiveViewActivity(MyCamera cam, DeviceInfo dev) {
		if (dev == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", dev.UID);
		bundle.putString("dev_uuid", dev.UUID);
		bundle.putString("dev_nickname", dev.NickName);
		bundle.putString("conn_status", dev.Status);
		bundle.putString("view_acc", dev.View_Account);
		bundle.putString("view_pwd", dev.View_Password);
		bundle.putInt("camera_channel", dev.ChannelIndex);
		bundle.putString("OriginallyUID", dev.UID);
		bundle.putInt("OriginallyChannelIndex", dev.ChannelIndex);
		Log.e("Dewarp", "IntentFisheyeLiveViewActivity" + "---Dewarp---Type:" + dev.Type);
		com.bradalin.iot.fragment.HomeFragment.isAutoRunLive = false;

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, FisheyeLiveViewActivity.class);

		startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);

	}

	/**
	 * Sends a smaller bundle, with no connection status and no "Originally" keys, and leaves
	 * HomeFragment.isAutoRunLive unchanged.
	 */
	private void intentDvrView(MyCamera cam, DeviceInfo dev) {
		if (dev == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", dev.UID);
		bundle.putString("dev_uuid", dev.UUID);
		bundle.putString("dev_nickname", dev.NickName);
		bundle.putString("view_acc", dev.View_Account);
		bundle.putString("view_pwd", dev.View_Password);
		bundle.putInt("camera_channel", dev.ChannelIndex);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, ChannelViewActivity.class);

		startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);

	}

	@Override
	public void onRefresh() {
	}

	// left menu
	private void setupSlideMenu() {
		// While the drawer slides, the main content moves by drawer width × offset; a 300 px
		// drawer at offset 0.5 shifts it 150 px.
		drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View view, float v) {
				int moveFactor = (int) (view.getWidth() * v);
				drawer_layout.getChildAt(0).setTranslationX(moveFactor);
			}

			@Override
			public void onDrawerOpened(@NonNull View view) {
				isDrawerOpen = true;
			}

			@Override
			public void onDrawerClosed(@NonNull View view) {
				isDrawerOpen = false;
			}

			@Override
			public void onDrawerStateChanged(int i) {
			}
		});
		btnAbout = (Button) findViewById(R.id.btnAbout);
		btnTerms = (Button) findViewById(R.id.btnTerms);
		btnAbout.setOnClickListener(this);
		btnTerms.setOnClickListener(this);
	}

	/**
	 * Ensures mainReceiver is registered only once; onDestroy unregisters only when this is set.
	 */
	private boolean mainReceiverFlag = false;

	/**
	 * Handles two local broadcasts. "pushReceiver" opens the call screen when a known device UID
	 * sends event type "2000". "deleteReceiver" removes the device matching both UUID and UID, or
	 * logs when either record is missing.
	 */
	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "mainReceiver action = " + action);
			if (action.equals("pushReceiver")) {

				String dev_uid = intent.getExtras().getString("push_dev_uid");
				String event_alert = intent.getExtras().getString("push_dev_alert");
				String event_type = intent.getExtras().getString("push_event_type");
				String event_sound = intent.getExtras().getString("push_sound");
				Iterator it = DeviceList.iterator();
				while (it.hasNext()) {
					DeviceInfo device = (DeviceInfo) it.next();
					if (device.UID.equalsIgnoreCase(dev_uid)) {
						Debug_Log.d("vincentTPNS", "dev_uid = " + dev_uid + " dev_alert = " + event_alert
								+ " event_type = " + event_type + " dev_sound = " + event_sound);
						// The call screen opens only for "2000", compared ignoring case; other
						// event types are logged and dropped.
						if (event_type.equalsIgnoreCase("2000")) {
							eventToCallActivity(intent);
						}
						Debug_Log.d("vincent", "pushReceiver");
					}
				}

			} else if (action.equals("deleteReceiver")) {
				String dev_uuid = intent.getExtras().getString("dev_uuid");
				String dev_uid = intent.getExtras().getString("dev_uid");
				DeviceInfo mDevice = null;
				Iterator deviceIterator = DeviceList.iterator();
				while (deviceIterator.hasNext()) {
					DeviceInfo device = (DeviceInfo) deviceIterator.next();
					if (dev_uuid.equalsIgnoreCase(device.UUID) && dev_uid.equalsIgnoreCase(device.UID)) {
						mDevice = device;
						break;
					}
				}
				MyCamera mCamera = null;
				Iterator cameraIterator = CameraList.iterator();
				while (cameraIterator.hasNext()) {
					MyCamera mCam = (MyCamera) cameraIterator.next();
					if (dev_uuid.equalsIgnoreCase(mCam.getUUID()) && dev_uid.equalsIgnoreCase(mCam.getUID())) {
						mCamera = mCam;
						break;
					}
				}
				if (mDevice != null && mCamera != null) {
					deleteOneMonitor(mCamera, mDevice);
				} else {
					Log.e(TAG, "Device = " + mDevice + ", mCamera = " + mCamera);
				}
			}
		}
	};

	/**
	 * Cancels notification ids 0 and 1.
	 */
	private void stopOnGoingNotification() {
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mgr.cancel(0);
		mgr.cancel(1);
	}

	/**
	 * Static helper that shows a warning-icon dialog whose single button only closes it.
	 */
	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence alertString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(alertString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == REQUEST_CODE_XMCALL) {

			Intent mIntent = new Intent();
			mIntent.setClass(NewMultiViewActivity.this, NewMultiViewActivity.class);
			startActivity(mIntent);

		} else if (requestCode == REQUEST_CODE_CAMERA_EVENT_LIST) {

			if (RESULT_OK == resultCode) {

			}

		} else if (requestCode == REQUEST_CODE_CAMERA_ADD) {
			// Builds the new camera and its DeviceInfo from the add screen's extras. DeviceList
			// and CameraList each gain one entry, keeping them paired by index, so the new card's
			// position is CameraList.size() - 1; with 3 existing cameras, the new card is position
			// 3.
			if (RESULT_OK == resultCode) {
				Bundle extra = intent.getExtras();
				if (null == extra)
					return;
				long id = extra.getLong("db_id");
				String name = extra.getString("dev_nickname");
				String uid = extra.getString("dev_uid");
				String acc = extra.getString("view_acc");
				String pwd = extra.getString("view_pwd");
				int channel = extra.getInt("camera_channel");
				int dev_tmptype = extra.getInt("dev_type");

				Debug_Log.i(TAG, "==== dev_nickname ==== " + name);
				MyCamera mCameraItem = new MyCamera(name, uid, acc, pwd);
				mCameraItem.LastAudioMode = 1;
				DeviceInfo mDevice = new DeviceInfo(id, mCameraItem.getUUID(), name, uid, acc, pwd, "", 3, channel, null,
						0, dev_tmptype, 0, 1, 2, 1);
				DeviceList.add(mDevice);

				// Stored only when both SSID and password are present. Each key is committed in
				// its own edit.
				if (extra.getString("wifi_ssid") != null && extra.getString("wifi_password") != null) {
					SharedPreferences mWiFiPref = this.getApplicationContext()
							.getSharedPreferences("WiFi Setting", Context.MODE_PRIVATE);
					mWiFiPref.edit().putString("wifi_uid", uid).commit();
					mWiFiPref.edit().putString("wifi_ssid", extra.getString("wifi_ssid")).commit();
					mWiFiPref.edit().putString("wifi_password", extra.getString("wifi_password")).commit();
					mWiFiPref.edit().putInt("wifi_enc", extra.getInt("wifi_enc")).commit();
				}

				CameraList.add(mCameraItem);
				// For type 2, any earlier channel record for this UID is replaced, so each UID
				// keeps one record.
				if (dev_tmptype == 2) {
					for (int i = 0; i < AllChannelArrayList.size(); i++) {
						if (uid.equals(AllChannelArrayList.get(i).devUid)) {
							AllChannelArrayList.remove(i);
							break;
						}
					}
					AllChannelArrayList.add(new CameraAllChannel(uid));
				}
				View view = getViewFone(CameraList.size() - 1, mCameraItem, mDevice);
				mCameraItem.iState = new MyIstate(CameraList.size() - 1, view, mDevice, mCameraItem);
				cam_list_ll.addView(view);
				maps.put(mDevice.UUID, view);
				mCameraItem.iState.getState(0, null);
				refreshLayout();

				// Registered last, after the card and its state exist.
				mCameraItem.TK_registerIOTCListener(getSimpleIRegisterIOTCListener());
			}

		} else if (requestCode == REQUEST_CODE_CAMERA_VIEW) {
			// Finishes this screen after a live view only when a custom URL command id has been
			// set.
			if (mCustomURL_CmdID != -1) {
				finish();
				return;
			}
		} else if (requestCode == REQUEST_CODE_CAMERA_SELECT_MONITOR) {
		}

		else if (requestCode == REQUEST_CODE_CAMERA_EDIT) {

			if (resultCode == REQUEST_CODE_CAMERA_EDIT_DATA_OK) {
				final Bundle extra = intent.getExtras();
				Boolean PWDChanged = Boolean.valueOf(extra.getBoolean("PWDChange"));
				if (PWDChanged) {
					String dev_uuid = extra.getString("dev_uuid");
					String dev_uid = extra.getString("dev_uid");

					DeviceInfo mDevice = null;
					Iterator deviceIterator = DeviceList.iterator();
					while (deviceIterator.hasNext()) {
						DeviceInfo device = (DeviceInfo) deviceIterator.next();
						if (dev_uuid.equalsIgnoreCase(device.UUID) && dev_uid.equalsIgnoreCase(device.UID)) {
							mDevice = device;
							break;
						}
					}
					MyCamera mCamera = null;
					Iterator cameraIterator = CameraList.iterator();
					while (cameraIterator.hasNext()) {
						MyCamera mCam = (MyCamera) cameraIterator.next();
						if (dev_uuid.equalsIgnoreCase(mCam.getUUID()) && dev_uid.equalsIgnoreCase(mCam.getUID())) {
							mCamera = mCam;
							break;
						}
					}

					if (mDevice != null && mCamera != null) {
						return;
					}
					return;
				}
			}
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			// A quit result from the login screen shuts down the whole app.
			if (resultCode == REQUEST_CODE_LOGIN_QUIT) {
				quit();
			}
		}
	}

	/**
	 * Cancels the notifications, disconnects every camera and unregisters the shared listener, and
	 * only then uninitialises IOTC. It finishes, sends the user to the home screen and ends the
	 * process with System.exit(0), so nothing after it runs.
	 */
	private void quit() {
		stopOnGoingNotification();
		for (MyCamera camera : CameraList) {
			camera.TK_disconnect();
			camera.TK_unregisterIOTCListener(getSimpleIRegisterIOTCListener());
		}
		MyCamera.TK_unInitIOTC();
		setResult(RESULT_OK);
		finish();
		Debug_Log.i(TAG, "==== quit() finish(); ===== " + "run");
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		System.exit(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug_Log.i(TAG, "onDestroy----");
		// The timeout is removed and the receiver unregistered before quit, since quit ends the
		// process.
		reMoveDelayRunOK();
		if (mainReceiverFlag)
			unregisterReceiver(mainReceiver);
		quit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered once for the life of the activity. From API 33 it is registered as not
		// exported, so only broadcasts from within this app reach it.
		if (!mainReceiverFlag) {
			mainReceiverFlag = true;
			filter.addAction("pushReceiver");
			filter.addAction("deleteReceiver");
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mainReceiver, filter);
			}
		}
		// Every return to this screen re-attaches the listener and refreshes each card's image
		// from its snapshot file.
		for (MyCamera camera : CameraList) {
			camera.SetCameraListener(this);
			camera.iState.getState(0, null);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extra = intent.getExtras();
		if (extra != null) {
			// A missing event type defaults to "", so only intents with a non-empty type are
			// routed to a viewer.
			String eventType = extra.getString("event_type", "");
			Boolean mIsOnNew = false;
			mIsOnNew = "".equalsIgnoreCase(eventType);
			Log.i(TAG, " onNewIntent mIsOnNew = " + mIsOnNew + " eventType = " + eventType);
			if (!mIsOnNew)
				eventToActivity(intent);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open drawer, otherwise finishes; in both cases it returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDrawerOpen) {
				drawer_layout.closeDrawers();
			} else {
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_more_photo:
			Debug_Log.i(TAG, "==== toGallery()111 ====");
			toGallery();
			break;
		// The plus button and the empty-state button both start adding type 1.
		case R.id.btn_plus:
			btn_AddDevice(1);
			break;
		case R.id.btnEmp:
			btn_AddDevice(1);
			break;
		case R.id.bar_btn:// left menu

			if (!isDrawerOpen) {
				drawer_layout.openDrawer(Gravity.START);
			} else {
				drawer_layout.closeDrawers();
			}
			break;
		case R.id.btnTerms: // left menu
			// Opens the drawer and also starts the terms screen.
			drawer_layout.openDrawer(Gravity.START);
			Intent intent = new Intent(this, TermsActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The type picker is created once and reused. Each choice closes it and starts an add with
	 * type 0 for ipc, 1 for bell, 3 for fisheye or 2 for dvr.
	 */
	private void select_DeviceType() {
		if (devicetype_dialog == null) {
			devicetype_dialog = new SelectDeviceTypeDialog(NewMultiViewActivity.this);
			devicetype_dialog.setSelectOnClickListener(new SelectDeviceTypeDialog.SelectOnClickListener() {
				@Override
				public void onClckIpc() {
					deletView(devicetype_dialog);
					btn_AddDevice(0);
				}

				@Override
				public void onClckBell() {
					deletView(devicetype_dialog);
					btn_AddDevice(1);
				}

				@Override
				public void onClckFisheye() {
					deletView(devicetype_dialog);
					btn_AddDevice(3);
				}

				@Override
				public void onClckDvr() {
					deletView(devicetype_dialog);
					btn_AddDevice(2);
				}

				@Override
				public void onClckCancel() {
					deletView(devicetype_dialog);
				}
			});
		}
		devicetype_dialog.show();
	}

	/**
	 * Refuses once CAMERA_MAX_LIMITS is reached. Type 2 goes straight to LAN search; other types
	 * get a dialog offering setup or LAN search. The chosen type travels as "dev_tmptype", and
	 * both paths report back with REQUEST_CODE_CAMERA_ADD.
	 */
	private void btn_AddDevice(final int dev_tmptype) {
		if (CameraList.size() >= CAMERA_MAX_LIMITS) {

			Custom_Ok_Dialog ExceedMaxDeviceDlg = new Custom_Ok_Dialog(NewMultiViewActivity.this,
					getText(R.string.txt_ExceedMaxDevice).toString(), getText(R.string.ok).toString());
			ExceedMaxDeviceDlg.setCanceledOnTouchOutside(false);
			ExceedMaxDeviceDlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			ExceedMaxDeviceDlg.show();

			return;
		}
		if (dev_tmptype == 2) {
			Intent intent = new Intent();
			intent.putExtra("dev_tmptype", dev_tmptype);
			intent.setClass(NewMultiViewActivity.this, LanSerchActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
		} else {
			final Add_Device_Dialog deviceDialog = new Add_Device_Dialog(NewMultiViewActivity.this);
			deviceDialog.show();
			// Buttons are looked up after show(), once the dialog's content view exists.
			btn_Nbcttr = (Button) deviceDialog.findViewById(R.id.btn_Nbcttr);
			btn_Bcttr = (Button) deviceDialog.findViewById(R.id.btn_Bcttr);
			btn_cancel = (Button) deviceDialog.findViewById(R.id.btn_cancel);
			btn_Nbcttr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deletView(deviceDialog);
					Intent intent = new Intent();
					intent.putExtra("dev_tmptype", dev_tmptype);
					intent.setClass(NewMultiViewActivity.this, SetUpDeviceActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
				}

			});
			btn_Bcttr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deletView(deviceDialog);
					Intent intent = new Intent();
					intent.putExtra("dev_tmptype", dev_tmptype);
					intent.setClass(NewMultiViewActivity.this, LanSerchActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
				}

			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletView(deviceDialog);
				}
			});
		}
	}

	/**
	 * Handles the camera's reply only while a change is pending (mIsSetting) and a command was
	 * sent (isModifyPassword). The first 4 bytes hold a little-endian int: bytes 00 00 00 00 give
	 * 0, which is success, and 01 00 00 00 gives 1, a failure. data must hold at least 4 bytes.
	 */
	@Override
	protected void getIotypeUserIpcamSetPasswordResp(final MyCamera mCamera, final DeviceInfo mDeviceInfo,
			final byte[] data) {
		if (mIsSetting) {
			reMoveDelayRunOK();
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			if (isModifyPassword) {
				byte[] arrayResult = new byte[4];
				System.arraycopy(data, 0, arrayResult, 0, 4);
				int result = Packet.byteArrayToInt_Little(arrayResult);
				Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + result);
				if (0 == result) {
					// On success the new password goes into the in-memory record and the database,
					// and the dialog's OK button opens the live view.
					mDeviceInfo.View_Password = tmp_newpw;
					DatabaseManager dbManager = new DatabaseManager(NewMultiViewActivity.this);
					dbManager.updateDeviceLocalPW(mDeviceInfo.UID, tmp_newpw);
					final Custom_Ok_Dialog PasswChanged = new Custom_Ok_Dialog(NewMultiViewActivity.this,
							getText(R.string.txt_Change_Password_Success).toString(),
							getText(R.string.ok).toString());
					PasswChanged.setCanceledOnTouchOutside(false);
					PasswChanged.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					PasswChanged.show();
					Button ok = (Button) PasswChanged.findViewById(R.id.btnSingle);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PasswChanged.dismiss();
							// run Liveview
							intentLiveView(mCamera, mDeviceInfo);
						}
					});
				} else {
					// On failure the pending password is dropped by resetting it to the old one.
					tmp_newpw = tmp_oldpw;
					Custom_Ok_Dialog newpsw_wrong = new Custom_Ok_Dialog(NewMultiViewActivity.this,
							getText(R.string.tips_new_passwords_do_not_match).toString(),
							getText(R.string.ok).toString());
					newpsw_wrong.setCanceledOnTouchOutside(false);
					newpsw_wrong.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
					newpsw_wrong.show();
				}

			}
		}
	}

	/**
	 * Toggles mRemoving, disabling the menu button while it is true and enabling it again when it
	 * is cleared.
	 */
	private void showHideDelelteLayout() {
		if (!mRemoving) {
			mRemoving = !mRemoving;
			btn_menu.setEnabled(false);
		} else {
			mRemoving = !mRemoving;
			btn_menu.setEnabled(true);
		}
	}

	/**
	 * Refreshes one card from the device's snapshot file. Fisheye devices (type 3) wait 1500 ms
	 * and others run on the next loop pass. The image always comes from the file, whatever
	 * channelId and bitmap are passed.
	 */
	class MyIstate implements IState {

		private View view;
		private DeviceInfo device;
		private int position;
		private MyCamera camera;

		public MyIstate(int position, View view, DeviceInfo device, MyCamera camera) {
			this.view = view;
			this.device = device;
			this.position = position;
			this.camera = camera;
		}

		@Override
		public void getState(int channelId, Bitmap bitmap) {
			// 鱼眼设备延迟刷新
			int _time = 0;
			if (device != null && device.Type == 3) {
				_time = 1500;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (view != null) {
						ImageView imageView = ((ImageView) view.findViewById(R.id.item_image));
						Button nameBtn = ((Button) view.findViewById(R.id.btn_left));
						nameBtn.setText(device.NickName);
						ImageView image_bg = (ImageView) view.findViewById(R.id.bg_image);
						Bitmap newbit = BitmapFactory.decodeFile(
								Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + device.UID
										+ "/Snapshot/" + "Snapshot.png");

						// When a snapshot exists, the placeholder is hidden and the image shown.
						// The placeholder is shown again only if it is not already gone, so once a
						// snapshot has appeared, a later missing file leaves the old image and
						// isGetSnapshot as they were.
						if (newbit != null) {// add the jpg
							device.isGetSnapshot = true;
							image_bg.setVisibility(View.GONE);
							imageView.setImageBitmap(newbit);
						} else {
							if (image_bg.getVisibility() != View.GONE) {
								device.isGetSnapshot = false;
								image_bg.setVisibility(View.VISIBLE);
							}
						}
					}

				}
			}, _time);
		}

	}

	/**
	 * Returns false for every event, so the scroll view keeps its normal scrolling.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}

			return false;
		}
	}

}
