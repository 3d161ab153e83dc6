/*
 * Lets the user change a camera's view password. onCreate finds the camera and its DeviceInfo in
 * HomeFragment's lists by the dev_uuid and dev_uid extras, and registers the activity as the
 * camera's listener. The title-bar check button arms a 20 s timeout, sets mIsSetting and runs
 * quit(), which checks the fields and sends the change request. The reply (type 819) reaches
 * handleMessage through receiveIOCtrlData. On success, the new password is saved to the database
 * and SPUtil and returned to the caller as the "new" extra with RESULT_OK.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.SPUtil;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class SecurityPasswordActivity extends Activity implements IRegisterIOTCListener{
	private static final String TAG = "SPasswordActivity";
	private RelativeLayout layout_loading;
	private MyCamera mCamera = null;
	private DeviceInfo   mDevice = null;
	private EditText etOld,etNew,etConfirm;
	/**
	 * Set on each confirm tap and cleared by the reply, the timeout or onDestroy. handleMessage
	 * acts on a 819 reply only while this is true.
	 */
	private boolean   mIsSetting = false;
	/**
	 * Kept in fields because the success path stores and returns newPwd after quit() has finished.
	 */
	private String oldPwd = "", newPwd = "", confirmPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* show title bar's right icon */
		ActionBar actionBar =this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		((TextView) this.findViewById(R.id.bar_text)).setText(this.getText(R.string.txtSecuritySetting));

		ImageButton ibRight = (ImageButton)this.findViewById(R.id.bar_right_imgBtn);
		ibRight.setBackground(this.getResources().getDrawable(R.drawable.btn_check));
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setOnClickListener(clickOK);

		setContentView(R.layout.security_pwd);

		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.GONE);
		etOld = (EditText)findViewById(R.id.edtOldPwd);
		etNew = (EditText)findViewById(R.id.edtNewPwd);
		etConfirm = (EditText)findViewById(R.id.edtConfirmPwd);
		saveChannel();
	}

	private View.OnClickListener clickOK = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etOld.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etNew.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etConfirm.getWindowToken(), 0);
			layout_loading.setVisibility(View.VISIBLE);

			reMoveDelayRun();
			// reMoveDelayRun runs first, so repeated taps leave only one timeout pending.
			handler.postDelayed(delayRun, 20 * 1000);

			mIsSetting = true;
			// When a check fails, quit() removes this timeout again and hides the overlay.
			quit();
		}
	};

	private View.OnClickListener clickCancel = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * Validation order: all three fields filled, old matches the stored View_Password, new equals
	 * confirmation, new differs from old, then length and Util.isMuxCharNum. The first failure
	 * shows one dialog and returns. All comparisons except new against confirmation ignore case.
	 */
	private void quit() {

		oldPwd = etOld.getText().toString();
		newPwd = etNew.getText().toString();
		confirmPwd = etConfirm.getText().toString();

		Debug_Log.i(TAG,"==== oldPwd length ="+oldPwd.length() +"==== newPwd length ="+newPwd.length() +"==== confirmPwd length ="+confirmPwd.length());
		// The non-short-circuit | evaluates all three checks, but the result is the same as with
		// ||.
		if(oldPwd.length()==0|newPwd.length()==0|confirmPwd.length()==0){
			Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(this, getText(
					R.string.tips_all_field_can_not_empty).toString(),
					getText(R.string.ok).toString());
			check_dlg.setCanceledOnTouchOutside(false);
			check_dlg.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			check_dlg.show();
			reMoveDelayRun();
			layout_loading.setVisibility(View.GONE);
			return;
		}

		// The old password is checked against the stored DeviceInfo value, not against the camera.
		if(!oldPwd.equalsIgnoreCase(mDevice.View_Password)){
			Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(this, getText(
					R.string.tips_old_password_is_wrong).toString(),
					getText(R.string.ok).toString());
			check_dlg.setCanceledOnTouchOutside(false);
			check_dlg.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			check_dlg.show();
			reMoveDelayRun();
			layout_loading.setVisibility(View.GONE);
			return;
		}

		if(!newPwd.equals(confirmPwd)){
			Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(this, getText(
					R.string.tips_new_passwords_do_not_match).toString(),
					getText(R.string.ok).toString());
			check_dlg.setCanceledOnTouchOutside(false);
			check_dlg.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			check_dlg.show();
			reMoveDelayRun();
			layout_loading.setVisibility(View.GONE);
			return;
		}

		if(oldPwd.equalsIgnoreCase(newPwd)){
			Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(this, getText(
					R.string.tips_old_password_is_sametonewpwd).toString(),
					getText(R.string.ok).toString());
			check_dlg.setCanceledOnTouchOutside(false);
			check_dlg.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			check_dlg.show();
			reMoveDelayRun();
			layout_loading.setVisibility(View.GONE);
			return;
		}

		// For example, a 7- or 21-character password fails here. Lengths from 8 to 20 pass the
		// length test and must then also satisfy Util.isMuxCharNum.
		if (newPwd.length() < 8 || newPwd.length() > 20
				|| !Util.isMuxCharNum(newPwd)) {
			Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(
					this,
					getText(R.string.txt_Change_Password).toString(),
					getText(R.string.ok).toString());
			check_dlg.setCanceledOnTouchOutside(false);
			check_dlg.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			check_dlg.show();
			reMoveDelayRun();
			layout_loading.setVisibility(View.GONE);
			return;
		}

		// If no camera matched, the checks can pass with nothing sent, and the overlay stays until
		// the 20 s timeout fires.
		if(mCamera != null) {
			mCamera.commandSetPasswordWithOld(oldPwd,newPwd);
			Debug_Log.i(TAG,"==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ  ==== send");
		}
	}

	private void reMoveDelayRun() {
		if (delayRun != null)
			handler.removeCallbacks(delayRun);
	}

	/**
	 * Clears mIsSetting so that a reply arriving after the timeout is ignored, hides the overlay,
	 * and shows a timeout dialog.
	 */
	private Runnable delayRun = new Runnable() {
		public void run() {
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(
					SecurityPasswordActivity.this,
					getText(R.string.txtTimeout).toString(),
					getText(R.string.ok).toString());
			check_dlg.setCanceledOnTouchOutside(false);
			check_dlg.getWindow().setWindowAnimations(
					R.style.setting_dailog_animstyle);
			check_dlg.show();
		}
	};

	/**
	 * Created while the activity is constructed, so it handles messages on that thread's looper.
	 * receiveIOCtrlData forwards every reply from the camera here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch(msg.what){
				case 819:// IOTYPE_USER_IPCAM_SETPASSWORD_RESP
					if (mIsSetting) {
					mIsSetting = false;
					reMoveDelayRun();

					byte[] byRet = new byte[4];
					// The first 4 bytes of the reply hold the result as a little-endian int, and 0
					// means the camera accepted the change.
					System.arraycopy(data, 0, byRet, 0, 4);

					int result = Packet.byteArrayToInt_Little(byRet);
					Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_RESP ==== result ="
							+ result);
					if (result == 0) {
						// The listener is removed first, so no further camera replies reach this
						// activity while the success dialog is open.
						mCamera.unregisterIOTCListener(SecurityPasswordActivity.this);
						new DatabaseManager(SecurityPasswordActivity.this).updateDeviceLocalPW(mDevice.UID, newPwd);
						// The key is the UID followed by "_passwd"; for example, UID ABC gives
						// ABC_passwd.
						SPUtil.put(SecurityPasswordActivity.this, mDevice.UID + "_passwd", newPwd);
						layout_loading.setVisibility(View.GONE);
						final Custom_Ok_Dialog check_dlg = new Custom_Ok_Dialog(
								SecurityPasswordActivity.this, getText(
								R.string.txt_Change_Password_Success).toString(),
								getText(R.string.ok).toString());
						check_dlg.setCanceledOnTouchOutside(false);
						check_dlg.getWindow().setWindowAnimations(
								R.style.setting_dailog_animstyle);
						// Its btnSingle button gets a listener that dismisses it and finishes with
						// RESULT_OK, with the new password in the "new" extra.
						check_dlg.show();
						((Button) check_dlg.findViewById(R.id.btnSingle))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										check_dlg.dismiss();
										Intent results = new Intent();
										results.putExtra("new",newPwd);
										setResult(RESULT_OK, results);
										finish();
									}
								});
					} else {
						// On a nonzero result, the listener stays registered and the fields are
						// kept, so the user can confirm again.
						layout_loading.setVisibility(View.GONE);
						Toast.makeText(SecurityPasswordActivity.this, getText(R.string.tips_edit_camera_fail).toString(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * The camera lookup and the device lookup run separately, so either mCamera or mDevice can
	 * stay null.
	 */
	private void saveChannel(){
		String  uuid = getIntent().getStringExtra("dev_uuid");
		String  uid = getIntent().getStringExtra("dev_uid");
		for(MyCamera camera : HomeFragment.CameraList){
			if(uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())){
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		for(DeviceInfo device : HomeFragment.DeviceList){
			if(uuid.equalsIgnoreCase(device.UUID) && uid.equalsIgnoreCase(device.UID)){
				mDevice = device;
				break;
			}
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int avFrameId,int count,boolean isIframe) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
											  byte[] buf, int offset, int length, byte[] frameinfo,
											  boolean isIframe, int codecId) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			final int avIOCtrlMsgType, byte[] data) {
		// Every message type from the matched camera is forwarded. handleMessage acts only on 819
		// and ignores the rest.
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

	@Override
	public void retStartListen(Camera camera, int sid, Boolean devices) {
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int closeReason) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int cmd, int seqCmd, int seqNo,
			byte[] data) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int closeReason) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	protected void onDestroy() {
		// Cleared before the timeout is removed, so a reply still queued on the handler is
		// dropped.
		mIsSetting = false;
		reMoveDelayRun();
		if (mCamera != null) {
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

}
