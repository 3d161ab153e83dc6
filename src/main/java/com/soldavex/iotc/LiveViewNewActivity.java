package com.soldavex.iotc;

import android.os.Bundle;

/**
 * The live view of a single camera (IP camera, doorbell): DvrLiveViewNewActivity, which shows one
 * channel, on the camera's only channel. A DVR learns its channels from the device; a single camera's
 * channel is added here, under the camera's name, before the view looks it up.
 */
public class LiveViewNewActivity extends DvrLiveViewNewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        String uid = bundle.getString("dev_uid");
        boolean known = false;
        for (CameraAllChannel allChannel : InitCamActivity.AllChannelArrayList) {
            known |= allChannel.devUid.equals(uid);
        }
        if (!known) {
            CameraAllChannel allChannel = new CameraAllChannel(uid);
            allChannel.mChannelInfoList.add(new ChannelInfo(-1L, uid, bundle.getString("dev_nickname"),
                    bundle.getInt("camera_channel"), -1));
            InitCamActivity.AllChannelArrayList.add(allChannel);
        }
        super.onCreate(savedInstanceState);
    }
}
