/*
 * Shows one of two help panels under a shared title bar, chosen by the JUMP_ACTIVITY_TYPE string
 * extra that start puts in the intent. initView finds the views and then calls initData. initData
 * reads the extra, makes either the cloud service guide or the ordering instructions panel
 * visible, and sets the matching title.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;

/**
 * 云相机服务指南界面
 */
public class CloudCameraHelpActivity extends BaseActivity {
    private TextView wTvTitle;
    private LinearLayout wLyCloudHelp;
    private LinearLayout wLyFlowBuyHelp;
    private String jumpAvtivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_help);
        initView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_left) {
                finish();
            }
        }
    };


    @Override
    public void initView() {
        TextView back = (TextView) findViewById(R.id.tv_left);
        back.setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wLyCloudHelp = (LinearLayout) findViewById(R.id.ly_cloud_help);
        wLyFlowBuyHelp = (LinearLayout) findViewById(R.id.ly_flow_buy_help);
        initData();
    }

    @Override
    public void initData() {
        jumpAvtivity = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Only the exact string "0" selects the guide; any other value, such as "1", selects the
        // ordering instructions. The extra must be present, because equals is called on it.
        if (jumpAvtivity.equals("0")) {
            //说明界面
            wTvTitle.setText(R.string.help_context);
            wLyCloudHelp.setVisibility(View.VISIBLE);
        } else {
            //购买流量界面
            wTvTitle.setText(getString(R.string.ordering_instructions));
            wLyFlowBuyHelp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task; the string given here
     * decides which panel shows.
     */
    public static void start(Context context, String jumpAvtivity) {
        Intent starter = new Intent(context, CloudCameraHelpActivity.class);
        starter.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("JUMP_ACTIVITY_TYPE", jumpAvtivity);
        context.startActivity(starter);
    }
}
