/*
 * Shows the outcome of a payment on a result screen. start() passes a type string in the
 * ALIPAY_TYPE extra, and onCreate inflates the layout and calls initView, which binds the views
 * and the close button and then calls initData to read that extra. A type of "-1" shows the
 * failure image and text, "0" shows the success image and text, and any other value leaves the
 * layout's defaults in place.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;

//购买成功界面
public class CloudCameraSaveBuySuccessActivity extends BaseActivity {

    private ImageView wIvPayFinish; // 取消或完成
    private ImageView wIvPayStatus;
    private TextView wTvPayStatus;
    private String mType;

    /**
     * Clear-top plus single-top means that if this screen is already in the task, the activities
     * above it are cleared and that instance is reused instead of a second one being stacked.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, CloudCameraSaveBuySuccessActivity.class);
        intent.putExtra("ALIPAY_TYPE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        initView();
    }

    @Override
    public void initView() {
        wIvPayFinish = (ImageView) findViewById(R.id.iv_pay_finish);
        wIvPayStatus = (ImageView) findViewById(R.id.iv_pay_status);
        wTvPayStatus = (TextView) findViewById(R.id.tv_pay_status);
        wIvPayFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two known types close the screen; for any other value the tap does
                // nothing.
                if (mType.equals("-1")){
                    finish();
                }else if(mType.equals("0")){
                    finish();
                }
            }
        });
        initData();
    }

    @Override
    public void initData() {
        // mType is set here, after the close listener is installed, so the listener's comparisons
        // depend on this line having run before any tap.
        mType = getIntent().getStringExtra("ALIPAY_TYPE");
        if (mType.equals("-1")) {
            wIvPayStatus.setBackground(getResources().getDrawable(R.mipmap.im_pay_defeated));
            wTvPayStatus.setText(R.string.payment_failed);
        } else if (mType.equals("0")) {
            wIvPayStatus.setBackground(getResources().getDrawable(R.mipmap.im_pay_succes));
            wTvPayStatus.setText(R.string.payment_successful);
        }
    }

}
