/*
 * Shows an incoming-call screen for one camera. It loops a ringtone chosen by the push extras,
 * shows the device's saved snapshot cropped to a circle, and reconnects the camera. Session,
 * channel and IO-control callbacks from the camera are reposted as Messages to the handler, and
 * mHandlerCallBack tracks connection state and the reply to the call request there. Answering
 * sends a call request and waits up to 10 seconds: an acknowledgement flag of 1 closes the screen
 * with a toast, and any other value opens live view. Without an answer the screen closes itself
 * after 30 seconds, and onDestroy cancels both timers, stops the ringtone and unregisters the
 * listener.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.iot.fragment.InitCamFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.io.File;

public class PhoneCallActivity extends Activity {

	private static final String TAG = "PhoneCallActivity";
	ImageView bgImage;
	TextView tvDeviceName;
	Uri toneUri;

	private RelativeLayout layoutLoading;
	private ImageButton ibtnRingon, ibtnRingOff;

	private String uidPwd = "";
	/**
	 * mConnStatus starts from the intent extra and is later replaced by the localized
	 * connection-state text, so it is compared against string resources, not constants.
	 */
	private String mDevUID, mDevUUID, mNickName = "", mConnStatus = "";
	private int mSelectedChannel = 0;
	private String eventType = "";
	private String sound = "";

	private MyCamera myCamera = null;

	private DeviceInfo mDevice = null;

	private Handler handler = null;

	private boolean mIsSetting = false;

	/**
	 * Answer stops the ringtone, shows the loading overlay, reconnects if the status is not the
	 * "connected" text, swaps the 30-second auto-close for a 10-second reply timeout, then sends
	 * the call request.
	 */
	private View.OnClickListener mClickButton = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibt_ringon:
				ToneListActity.stopPlayRingtong();
				mIsSetting = true;
				layoutLoading.setVisibility(View.VISIBLE);
				// A null status (missing extra) counts as not connected and forces a reconnect.
				if (mConnStatus == null
						|| !mConnStatus
								.equalsIgnoreCase(getString(R.string.connstus_connected))) {

					reconnect();

				}

				// Cancelling the 30-second timer here means only delayRun can end the wait, unless
				// the reply arrives first.
				reMoveDelayRunFinish();
				handler.postDelayed(delayRun, 10000);

				if (myCamera != null)
					myCamera.commandCallReq();
				break;

			case R.id.ibt_ringoff:
				ToneListActity.stopPlayRingtong();
				quit();
				break;
			default:
				break;
			}
		}
	};

	private String dingling = "dingling.mp3";
	private String ring01 = "ring01.mp3";
	private String ring02 = "ring02.mp3";
	private String ring03 = "ring03.wav";

	/**
	 * Only events from myCamera are forwarded; channel events are further limited to
	 * mSelectedChannel. The state or IO type becomes msg.what, so connection states and the call
	 * reply share one switch.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveSessionInfo(Camera camera, int stat) {
			Debug_Log.i(TAG, "==== receiveSessionInfo ==== stat = " + stat);
			if (myCamera == camera) {
				Bundle bundle = new Bundle();

				Message msg = handler.obtainMessage();
				msg.what = stat;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int stat) {
			Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = "
					+ avChannel);
			if (camera == myCamera) {
				if (avChannel == mSelectedChannel) {
					Bundle bundle = new Bundle();
					bundle.putInt("avChannel", avChannel);

					Message msg = handler.obtainMessage();
					msg.what = stat;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void receiveIOCtrlData(final Camera camera, int avChannel,
				int type, byte[] data) {

			Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + type);

			if (myCamera == camera) {
				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				bundle.putByteArray("data", data);

				Message msg = handler.obtainMessage();
				msg.what = type;
				msg.setData(bundle);
				handler.sendMessage(msg);

			}
		}

	};

	/**
	 * Session messages carry an empty bundle, so Channel reads as 0 and data is null for them;
	 * only the IO-control path supplies data.
	 */
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {

			Bundle bundle = msg.getData();
			int Channel = bundle.getInt("avChannel");

			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			case 1:
				Debug_Log
						.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
				// A late "connecting" event does not overwrite the status once both session and
				// channel are connected.
				if (!myCamera.TK_isSessionConnected()
						|| !myCamera.TK_isChannelConnected(mSelectedChannel)) {
					mConnStatus = getText(R.string.connstus_connecting)
							.toString();
				}
				break;

			case 2:
				Debug_Log
						.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== ");
				if (myCamera.TK_isSessionConnected()) {
					// Connected is recorded only when the channel event is for the selected
					// channel and the SDK confirms that channel, not just the session.
					if (Channel == mSelectedChannel) {
						if (myCamera.TK_isChannelConnected(mSelectedChannel)) {

							mConnStatus = getText(R.string.connstus_connected)
									.toString();
						}
					}
				}
				break;

			case 3:
				Debug_Log.i(TAG,
						"==== CONNECTION_STATE_DISCONNECTED run ==== ");
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				break;
			case 4:
				Debug_Log
						.i(TAG,
								"==== CONNECTION_STATE_UNKNOWN_DEVICE run ==== ");
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				break;
			case 6:
				Debug_Log.i(TAG, "==== CONNECTION_STATE_TIMEOUT run ==== ");
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				break;
			case 8:
				Debug_Log.i(TAG,
						"==== CONNECTION_STATE_CONNECT_FAILED run ==== ");
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				break;

			// response to the call request
			case 1794: {

				// The reply arrived, so the 10-second timeout must not fire afterwards.
				reMoveDelayRun();
				// The reply payload must hold at least two bytes; byte 1 is the acknowledgement
				// flag.
				byte ACK_FLAG = data[1];
				Log.i(TAG, "--接听门铃呼叫--" + ACK_FLAG);
				if (ACK_FLAG == 1) {

					Toast.makeText(
							PhoneCallActivity.this,
							getText(R.string.txt_SomeoneResponded).toString(),
							Toast.LENGTH_SHORT).show();

					ToneListActity.stopPlayRingtong();
					finish();

				} else {
					goToLive();
				}
			}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_call);
		handler = new BaseHandler(mHandlerCallBack);
		// The 30-second auto-close is posted before initData, so it also covers the time spent
		// connecting.
		setTimer();
		initView();
		initData();

	}

	private void setTimer() {
		handler.postDelayed(delayRunFinish, 30 * 1000);
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		mDevUID = b.getString("dev_uid");
		mDevUUID = b.getString("dev_uuid");
		uidPwd = b.getString("view_pwd");
		mConnStatus = b.getString("conn_status");
		mSelectedChannel = b.getInt("camera_channel");
		eventType = b.getString("event_type");
		sound = b.getString("push_sound");
		playCallRing(sound);
		// The camera is matched on both UID and UUID, case-insensitively. If none matches,
		// myCamera stays null and every camera action below is skipped.
		for (MyCamera camera : NewMultiViewActivity.CameraList) {
			if (mDevUID.equalsIgnoreCase(camera.getUID())) {
				if (mDevUUID.equalsIgnoreCase(camera.getUUID())) {
					myCamera = camera;
					myCamera.bIsOnCall = true;
					Debug_Log.i(TAG, "==== myCamera.bIsInLive = true; ====");
					myCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
					break;
				}
			}
		}
		// mDevice is dereferenced below without a check, so a DeviceInfo with the same UID and
		// UUID must be in the list.
		for (DeviceInfo deviceInfo : NewMultiViewActivity.DeviceList) {
			if (mDevUID.equalsIgnoreCase(deviceInfo.UID)) {
				if (mDevUUID.equalsIgnoreCase(deviceInfo.UUID)) {
					mDevice = deviceInfo;
					break;
				}
			}
		}
		// For UID "ABC" this reads <external storage>/Thumbnail/ABC/Snapshot/Snapshot.png. If the
		// file exists but fails to decode, bgImage stays INVISIBLE.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Thumbnail/"
				+ mDevice.UID
				+ "/Snapshot/Snapshot.png");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				Debug_Log
						.i(TAG, "mCamera3.iState.getState(ATTACH_IMAGE, bitmap);");
				bgImage.setVisibility(View.VISIBLE);
				bgImage.setImageBitmap(drawCircleView02(bitmap));
			}
		}else {
			bgImage.setVisibility(View.VISIBLE);
			bgImage.setImageResource(R.drawable.ic_push_default_logo);
		}

		tvDeviceName.setText(mDevice.NickName);

		reconnect();
	}

	/**
	 * It always disconnects and then connects with the view credentials, starting channel 0 and
	 * asking for channel 0's audio output format whatever mSelectedChannel is.
	 */
	private void reconnect() {
		if (myCamera != null) {
			Debug_Log.i(TAG, "==== myCamera != null ====");
			Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
			myCamera.TK_disconnect();
			myCamera.TK_connect(mDevUID, mDevice.View_Account,
					mDevice.View_Password);
			myCamera.TK_start(0);
			myCamera.TK_commandGetAudioOutFormatWithChannel(0);
		}
		Debug_Log.i(TAG, "==== reconnect ====");
	}

	private void initView() {
		bgImage = (ImageView) findViewById(R.id.bg_callimage);
		tvDeviceName = (TextView) findViewById(R.id.txt_call);
		ibtnRingon = (ImageButton) findViewById(R.id.ibt_ringon);
		ibtnRingOff = (ImageButton) findViewById(R.id.ibt_ringoff);

		layoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);
		layoutLoading.setVisibility(View.GONE);
		bgImage.setVisibility(View.INVISIBLE);

		ibtnRingon.setOnClickListener(mClickButton);
		ibtnRingOff.setOnClickListener(mClickButton);

	}

	/**
	 * Four file names map case-insensitively to raw resources, and any other name falls back to
	 * audio1. sound must be non-null.
	 */
	private void playCallRing(String sound) {
		if (sound.equalsIgnoreCase(dingling)) {
			toneUri = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/"
					+ R.raw.audio1);
		} else if (sound.equalsIgnoreCase(ring01)) {
			toneUri = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/"
					+ R.raw.audio2);
		} else if (sound.equalsIgnoreCase(ring02)) {
			toneUri = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/"
					+ R.raw.audio3);
		} else if (sound.equalsIgnoreCase(ring03)) {
			toneUri = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/"
					+ R.raw.audio4);
		} else {
			toneUri = Uri.parse("android.resource://"
					+ getApplicationContext().getPackageName() + "/"
					+ R.raw.audio1);
		}
		ToneListActity.playRingtoneLoop(this, toneUri);
	}

	/**
	 * Scales to 600x600 without keeping aspect ratio, paints an opaque circle of radius 300 at the
	 * centre, then draws with SRC_IN so image pixels remain only inside the circle and the corners
	 * stay transparent.
	 */
	private Bitmap drawCircleView02(Bitmap bitmp) {
		bitmp = Bitmap.createScaledBitmap(bitmp, 600, 600, true);
		Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(300, 300, 300, paint2);

		// reset() also clears the anti-alias flag set for the circle before the transfer mode is
		// applied.
		paint2.reset();
		paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmp, 0, 0, paint2);
		return bitmap;
	}

	/**
	 * The live view gets the device's ChannelIndex rather than mSelectedChannel, and isAnswer
	 * true. HomeFragment.isAutoRunLive is set before the activity starts.
	 */
	private void goToLive() {
		Bundle b = new Bundle();
		Intent lvVideo = new Intent();
		b.putString("dev_uid", mDevice.UID);
		b.putString("dev_uuid", mDevice.UUID);
		b.putString("dev_nickname", mDevice.NickName);
		b.putString("conn_status", mConnStatus);
		b.putString("view_acc", mDevice.View_Account);
		b.putString("view_pwd", mDevice.View_Password);
		b.putInt("camera_channel", mDevice.ChannelIndex);
		b.putString("event_type", eventType);
		b.putBoolean("isAnswer", true);
		com.bradalin.iot.fragment.HomeFragment.isAutoRunLive = true;
		Debug_Log.d("vincentTPNS",
				"startActivity TO LiveViewNewActivity dev_uid = " + mDevice.UID
						+ " event_type = " + eventType);
		lvVideo.putExtras(b);
		lvVideo.setClass(PhoneCallActivity.this, LiveViewNewActivity.class);
		startActivity(lvVideo);
		finish();
	}

	/**
	 * The call flags are cleared, and the result is RESULT_OK with an empty Intent.
	 * s_cmd700_in_liveview is reset only when a camera was found.
	 */
	private void quit() {
		if (myCamera != null) {
			myCamera.bIsOnCall = false;
			InitCamFragment.s_cmd700_in_liveview = false;
		}

		Intent itt = new Intent();
		setResult(RESULT_OK, itt);
		finish();
	}

	/**
	 * This is the 30-second unanswered timeout. It does not stop the ringtone itself; onDestroy
	 * does.
	 */
	private Runnable delayRunFinish = new Runnable() {

		public void run() {
			finish();
			overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		}
	};

	/**
	 * This is the 10-second wait for the call reply after answering.
	 */
	private Runnable delayRun = new Runnable() {
		public void run() {
			mIsSetting = false;
			Toast.makeText(PhoneCallActivity.this,
					getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT)
					.show();

			ToneListActity.stopPlayRingtong();
			finish();
		}
	};

	/**
	 * bIsOnCall is cleared whenever the screen leaves the foreground, even if the activity later
	 * resumes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (myCamera != null) {
			myCamera.bIsOnCall = false;
		}
	}

	@Override
	protected void onDestroy() {
		reMoveDelayRunFinish();
		reMoveDelayRun();

		ToneListActity.stopPlayRingtong();
		if (myCamera != null) {
			myCamera.bIsOnCall = false;
			myCamera
					.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
		super.onDestroy();

	}

	private void reMoveDelayRunFinish() {
		if (delayRunFinish != null)
			handler.removeCallbacks(delayRunFinish);
	}

	private void reMoveDelayRun() {
		if (delayRun != null)
			handler.removeCallbacks(delayRun);
	}

}
