/*
 * Shows a camera's SD card total and free capacity and lets the user format the card. The activity
 * finds its camera in HomeFragment.CameraList by the dev_uuid and dev_uid extras, registers a
 * listener, and asks for device info. A capacity reply (type 817) is parsed in the listener and
 * its view updates are posted with runOnUiThread. A format reply (type 897) is wrapped in a
 * Message and handled by the BaseHandler callback. Each request arms a delayed Runnable on
 * mHandler that shows a timeout unless the matching reply removes it first, and hasSDCard, set
 * only by capacity replies, decides whether tapping the format row opens the confirmation dialog.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

public class SDCardInfoActivity extends Activity implements View.OnClickListener {
	private final String TAG = SDCardInfoActivity.class.getSimpleName();
	/**
	 * In the total-capacity field of a capacity reply, -1 and 0 both mean there is no usable card;
	 * any other value is shown as megabytes.
	 */
	private final int UNKNOW_SDCARD = -1, NO_SDCARD = 0;
	/**
	 * Starts false, so tapping the format row only shows a toast until a capacity reply reports a
	 * total other than -1 or 0.
	 */
	private boolean hasSDCard = false;

	private static final int MSG_DELAYED = 1;
	private static final int MSG_GET_INFO = 2;
	private final int GET_TIME_OUT = 10 * 1000;
	/**
	 * Milliseconds the format request may run before delayRunFormatSDCard hides the progress
	 * overlay and reports a timeout.
	 */
	private final int ERASE_TIME_OUT = 20 * 1000;

	private RelativeLayout layoutLoading;
	private ProgressBar mProgressBar;
	private ImageView imgStatus;
	private TextView statusLoading;
	private Dialog dialog;

	private MyCamera mCamera;
	private Handler mHandler = null;
	private TextView txtTotalCapacity, txtFree;
	private RelativeLayout layout_format_sdcard;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar =this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		((TextView) this.findViewById(R.id.bar_text)).setText(this
				.getText(R.string.txtSDCardInformation));

		setContentView(R.layout.sd_card_info);
		// Every message goes to mHandlerCallBack. The handler must exist before initView runs,
		// because initSDCardInfo posts its timeout on it.
		mHandler = new BaseHandler<>(mHandlerCallBack);
		initView();
	}

	private void initView() {
		layoutLoading = (RelativeLayout) findViewById(R.id.layout_sdcard_loading);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar_sdcard);
		imgStatus = (ImageView) findViewById(R.id.img_status);
		statusLoading = (TextView) findViewById(R.id.tv_status);
		
		txtTotalCapacity = (TextView) findViewById(R.id.txtTotalCapacity);
		txtFree = (TextView) findViewById(R.id.txtFree);
		layout_format_sdcard = (RelativeLayout) findViewById(R.id.layout_format_sdcard);
		layout_format_sdcard.setOnClickListener(this);

		String uuid = getIntent().getStringExtra("dev_uuid");
		String uid = getIntent().getStringExtra("dev_uid");
		// Both ids are matched without regard to case. If no camera matches, mCamera stays null,
		// no request is sent, and both fields keep the processing text.
		for(MyCamera camera : HomeFragment.CameraList){
			if(uuid.equalsIgnoreCase(camera.getUUID()) && uid.equalsIgnoreCase(camera.getUID())){
				mCamera = camera;
				mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
				break;
			}
		}

		initSDCardInfo();
	}
	
	private void initSDCardInfo(){
		txtTotalCapacity.setText(getText(R.string.txt_processing));
		txtFree.setText(getText(R.string.txt_processing));
		if(mCamera != null){
			mCamera.TK_commandGetDeviceInfo();
			// A capacity reply removes this Runnable. If no reply comes within 20 s, a toast says
			// the card info could not be obtained, while the fields keep the processing text.
			mHandler.postDelayed(delayRunSDCardInfo, 20 * 1000);
		}
	}

	private void reMoveDelayRunSDCardInfo() {
		if (delayRunSDCardInfo != null)
			mHandler.removeCallbacks(delayRunSDCardInfo);
	}

	private void reMoveDelayRunFormatSDCard() {
		if (delayRunFormatSDCard != null)
			mHandler.removeCallbacks(delayRunFormatSDCard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_format_sdcard:
			// hasSDCard reflects only the latest capacity reply; until one arrives, a tap only
			// shows the no-card toast.
			if (hasSDCard) {
				formatSDCard();
			} else {
				Toast.makeText(SDCardInfoActivity.this, getResources()
						.getString(R.string.txtNoSDCard), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// This is the confirm button of the dialog built in formatSDCard. It swaps the dialog for
		// the spinner overlay with the formatting text, arms the 20 s timeout and sends the format
		// request.
		case R.id.btn_format:
			dialog.dismiss();
			layoutLoading.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			imgStatus.setVisibility(View.GONE);
			statusLoading.setVisibility(View.VISIBLE);
			statusLoading.setText(getString(R.string.txt_formating_SDcard));
			mHandler.postDelayed(delayRunFormatSDCard, ERASE_TIME_OUT);
			mCamera.TK_commandFormatSDCardReq();
			Log.i(TAG, "格式化SD卡");
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	public void formatSDCard() {
		// A new Dialog is built on every tap. This activity listens to both of its buttons, and
		// onClick dismisses it through the dialog field.
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		// 填充对话框的布局
		View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_format_sdcard, null);
		inflate.findViewById(R.id.btn_format).setOnClickListener(this);
		inflate.findViewById(R.id.btn_cancel).setOnClickListener(this);
		dialog.setContentView(inflate);

		Window dialogWindow = dialog.getWindow();
		// If there is no window, the dialog is never shown, and its buttons cannot be reached.
		if (dialogWindow == null) {
			return;
		}
		// 设置dialog显示位置
		dialogWindow.setGravity(Gravity.BOTTOM);

		// 设置dialog的宽高
		WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		// With bottom gravity, this raises the full-width sheet 20 px above the bottom edge.
		attributes.y = 20;
		// 将属性设置给窗体
		dialogWindow.setAttributes(attributes);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Without this, pending timeouts would still show toasts after the activity is destroyed.
		reMoveDelayRunSDCardInfo();
		reMoveDelayRunFormatSDCard();
		if(mCamera != null){
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
		super.onDestroy();
	}

	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
		
		@Override
		public void callBack(Message msg) {
			// Only format replies carry a data bundle. For MSG_GET_INFO and MSG_DELAYED this is
			// null and never read.
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case MSG_GET_INFO:
				initSDCardInfo();
				break;
			case MSG_DELAYED:
				// Keeps the success or failure icon on screen for 1.5 s before the whole overlay
				// is hidden.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						layoutLoading.setVisibility(View.GONE);
					}
				}, 1500);
				break;
			case 897:// 格式化sd卡回复
				reMoveDelayRunFormatSDCard();
				// Byte 4 of the reply holds the result: 0 counts as success, and any other value
				// is shown as failure.
				final byte status = data[4];
				if (status == 0) {
					mProgressBar.setVisibility(View.GONE);
					imgStatus.setVisibility(View.VISIBLE);
					imgStatus.setImageResource(R.drawable.ic_success);
					statusLoading.setVisibility(View.GONE);
					mHandler.sendEmptyMessage(MSG_DELAYED);
					// Asks for capacity again so the totals match the formatted card. This resets
					// both fields to the processing text and re-arms the info timeout.
					mHandler.sendEmptyMessage(MSG_GET_INFO);
				} else {
					mProgressBar.setVisibility(View.GONE);
					imgStatus.setVisibility(View.VISIBLE);
					imgStatus.setImageResource(R.drawable.ic_failed);
					statusLoading.setVisibility(View.VISIBLE);
					statusLoading.setText(getString(R.string.txt_formating_SDcard_failed));
					mHandler.sendEmptyMessage(MSG_DELAYED);
				}
				Log.i(TAG, "格式化SD卡：" + (status == 0 ? "成功" : "失败"));
				break;
			default:
				break;
			}
		}
	};

	private Runnable delayRunSDCardInfo = new Runnable() {
		public void run() {
			Toast.makeText(SDCardInfoActivity.this,
					getResources().getString(R.string.txt_Cannot_obtain_SDCard),
					Toast.LENGTH_SHORT).show();
		}
	};
	

	/**
	 * Clears all overlay parts, not only the container, so the next format starts from a hidden
	 * state.
	 */
	private Runnable delayRunFormatSDCard = new Runnable() {
		@Override
		public void run() {
			layoutLoading.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			imgStatus.setVisibility(View.GONE);
			statusLoading.setVisibility(View.GONE);
			Toast.makeText(SDCardInfoActivity.this,
					getResources().getString(R.string.txtTimeout),
					Toast.LENGTH_SHORT).show();
		}
	};

	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		/**
		 * 主要用来接收查询SD卡总容量及可用容量的回复
		 */
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, final int avIOCtrlMsgType, byte[] data) {
			// A format reply from mCamera goes to mHandler as a Message whose bundle holds the
			// channel and the raw payload. Replies from other cameras are dropped.
			if (897 == avIOCtrlMsgType) {// 格式化sd卡回复
				if (mCamera == camera) {
					Bundle bundle = new Bundle();
					bundle.putInt("avChannel", avChannel);
					bundle.putByteArray("data", data);

					// 通知Handler处理
					Message msg = mHandler.obtainMessage();
					msg.what = avIOCtrlMsgType;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			} else if (817 == avIOCtrlMsgType) {//查询SD卡容量回复
				// total at offset 40 and free at offset 44, 4 bytes each
				if (data != null && data.length >= 48) {
					// Both values are little-endian ints. For example, the bytes 00 40 00 00 at
					// offset 40 read as 0x4000 = 16384, which is shown as 16384 MB.
					final int totalSize = Packet.byteArrayToInt_Little(data, 40);
					final int free = Packet.byteArrayToInt_Little(data, 44);
					Log.i(TAG, "总容量：" + totalSize + "，可用：" + free);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reMoveDelayRunSDCardInfo();
							// Both no-card codes clear hasSDCard and show 0 MB, so a later tap on
							// the format row is refused.
							if (UNKNOW_SDCARD == totalSize) {
								hasSDCard = false;
								txtTotalCapacity.setText("0 MB");
								txtFree.setText("0 MB");
							} else if (NO_SDCARD == totalSize) {
								hasSDCard = false;
								txtTotalCapacity.setText("0 MB");
								txtFree.setText("0 MB");
							} else {
								hasSDCard = true;
								txtTotalCapacity.setText(totalSize + " MB");
								txtFree.setText(free + " MB");
							}

						}
					});

				}
			}
		}
	};

}
