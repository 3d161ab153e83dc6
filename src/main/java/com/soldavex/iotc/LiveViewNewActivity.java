package com.soldavex.iotc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The live view of a single camera (IP camera, doorbell): DvrLiveViewNewActivity, which shows one
 * channel, on the camera's only channel. A DVR learns its channels from the device; a single camera's
 * channel is added here, under the camera's name, before the view looks it up. With no channels to
 * switch, the title button opens the camera's settings, as the fisheye live view's does.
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
        View settings = findViewById(R.id.bar_right_imgBtn);
        settings.setBackgroundResource(R.drawable.btn_seting_switch);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 2: a removal in the settings closes this view (onActivityResult).
                startActivityForResult(new Intent(LiveViewNewActivity.this, EditDeviceActivity.class)
                        .putExtras(getIntent().getExtras()), 2);
            }
        });
    }
}
