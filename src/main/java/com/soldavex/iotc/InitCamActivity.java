package com.soldavex.iotc;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bradalin.iot.fragment.InitCamFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity twin of InitCamFragment, the base of NewMultiViewActivity. It keeps no device lists of
 * its own: the lists are InitCamFragment's, and a headless InitCamFragment sets up the SDK, fills them
 * from the database and hands the camera replies on to this activity.
 */
public abstract class InitCamActivity extends FragmentActivity {

	public static List<MyCamera> CameraList = InitCamFragment.CameraList;
	public static List<DeviceInfo> DeviceList = InitCamFragment.DeviceList;
	public static ArrayList<CameraAllChannel> AllChannelArrayList = InitCamFragment.AllChannelArrayList;

	private InitCam mInitCam;

	/** The InitCamFragment this activity hosts; it passes the replies it gets on to the activity. */
	public static class InitCam extends InitCamFragment {
		@Override
		protected void getIotypeUserIpcamSetPasswordResp(MyCamera camera, DeviceInfo devInfo, byte[] data) {
			((InitCamActivity) getActivity()).getIotypeUserIpcamSetPasswordResp(camera, devInfo, data);
		}

		/**
		 * Connects each camera of the read list, as HomeFragment does when its view is set up, and
		 * starts its channel 0: the multi view opens a live view without asking it to reconnect.
		 */
		@Override
		protected void initCameraListOk() {
			for (int i = 0; i < CameraList.size(); i++) {
				final MyCamera camera = CameraList.get(i);
				final DeviceInfo device = DeviceList.get(i);
				ThreadPoolProxy.schedule(new Runnable() {
					@Override
					public void run() {
						camera.TK_registerIOTCListener(getSimpleIRegisterIOTCListener());
						camera.TK_removeAllCmd();
						camera.TK_disconnect();
						camera.TK_connect(device.UID, device.View_Account, device.View_Password);
						camera.TK_start(0);
					}
				}, 500);
			}
		}

		/** Headless: there is no view whose bar BaseFragment could pad. */
		@Override
		public boolean isTranslucent() {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInitCam = (InitCam) getSupportFragmentManager().findFragmentByTag("InitCam");
		if (mInitCam == null) {
			mInitCam = new InitCam();
			getSupportFragmentManager().beginTransaction().add(mInitCam, "InitCam").commitNow();
		}
	}

	public InterfaceCtrl.SimpleIRegisterIOTCListener getSimpleIRegisterIOTCListener() {
		return mInitCam.getSimpleIRegisterIOTCListener();
	}

	public void saveMyBitmap(String path, String file, byte[] bitmap) {
		mInitCam.saveMyBitmap(path, file, bitmap);
	}

	protected abstract void getIotypeUserIpcamSetPasswordResp(MyCamera camera, DeviceInfo devInfo, byte[] data);
}
