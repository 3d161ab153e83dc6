/*
 * Presents one of two informational scroll panels, chosen by a type that start() passes in the
 * JUMP_ACTIVITY_TYPE extra. onCreate inflates the layout and calls initView, which wires the left
 * title-bar view to close the screen, looks up the title and both scroll views, and then calls
 * initData. A type of "0" titles the screen as cloud storage and reveals the cloud-save panel.
 * Every other value, including a missing extra, gives the detection title and reveals the
 * intelligent-detection panel.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;

public class CloudCameraSavePresentationActivity extends BaseActivity {

    private TextView wTvTitle;
    private ScrollView wSlCloudSave;
    private ScrollView wSlIntelligentDetection;

    /**
     * Shared click handler keyed on view id; only the left title-bar view is handled, and it
     * closes the screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_left) {
                finish();
            }
        }
    };

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, CloudCameraSavePresentationActivity.class);
        intent.putExtra("JUMP_ACTIVITY_TYPE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_presentation);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wSlIntelligentDetection = (ScrollView) findViewById(R.id.sl_intelligent_detection);
        wSlCloudSave = (ScrollView) findViewById(R.id.sl_cloud_save);
        initData();
    }

    @Override
    public void initData() {
        String type = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Putting the constant first means a missing extra (null) falls into the else branch
        // instead of throwing.
        if ("0".equals(type)) {
            wTvTitle.setText(getString(R.string.cloud_storage));
            // Only one panel is made visible here; the other keeps whatever visibility the layout
            // gives it.
            wSlCloudSave.setVisibility(View.VISIBLE);
        } else {
            wTvTitle.setText(R.string.hunman_detection_contetext1);
            wSlIntelligentDetection.setVisibility(View.VISIBLE);
        }
    }
}
