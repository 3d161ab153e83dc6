/*
 * Lets the user pick one of four motion-detection sensitivity levels for the camera passed in
 * through the intent, and saves it. Each level is written into the shared deviceDetailVo as 99,
 * 66, 33 or 0. Saving builds the request params, shows a progress dialog and runs SetMotionTask on
 * a background pool, which sends the level to each camera in the list whose UID matches. The task
 * then posts message 1 to MyHandle, which on the main thread either closes the dialog for AP
 * devices or posts the params to the server. On server code 2000 the updated device goes back to
 * the caller as RESULT_OK.
 */
package com.bradalin.iot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.soldavex.iotc.camera.MyCamera;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.model.DeviceDetailVo;
import com.bradalin.iot.util.DataUtil;
import com.bradalin.iot.util.NotificationUtils;
import com.bradalin.iot.view.BorderRelativeLayout;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModifyMotionDetectionActivity extends BaseActivity {

    private DeviceDetailVo deviceDetailVo;
    /**
     * Layout ids of the four levels, from high to off; changeModel walks this array so that
     * exactly one of them is selected.
     */
    private int[] modelIds = new int[] { R.id.rly_model1, R.id.rly_model2, R.id.rly_model3, R.id.rly_model4 };

    /**
     * Static, so it is shared by every instance; executeOnExecutor with this pool runs the task at
     * once instead of queueing it behind other AsyncTasks on the default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Built during construction on the main thread, so the no-arg Handler binds to the main Looper
     * and handleMessage may touch dialogs and toasts.
     */
    MyHandle myHandle = new MyHandle();

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                case R.id.rly_model1:
                case R.id.rly_model2:
                case R.id.rly_model3:
                case R.id.rly_model4:
                    changeModel(v.getId());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The context is cast to Activity, so it must be one; the result reaches that activity's
     * onActivityResult with the same requestCode.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, ModifyMotionDetectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_motion_detection);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_motion_detection);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        TextView tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);

        BorderRelativeLayout middleView = (BorderRelativeLayout) findView(R.id.rly_model2);
        BorderRelativeLayout lowView = (BorderRelativeLayout) findView(R.id.rly_model3);
        BorderRelativeLayout offView = (BorderRelativeLayout) findView(R.id.rly_model4);
        BorderRelativeLayout highView = (BorderRelativeLayout) findView(R.id.rly_model1);

        highView.setOnClickListener(onClickListener);
        middleView.setOnClickListener(onClickListener);
        lowView.setOnClickListener(onClickListener);
        offView.setOnClickListener(onClickListener);

        // Maps the stored value to a level: 0 is off, 67 and above is high, 34 to 66 is middle,
        // anything else is low. For example 50 selects middle, and changeModel then rewrites it to
        // 66.
        if (deviceDetailVo.getSensitivity() == 0) {
            changeModel(R.id.rly_model4);
        } else if (deviceDetailVo.getSensitivity() > 66) {
            changeModel(R.id.rly_model1);
        } else if (deviceDetailVo.getSensitivity() > 33) {
            changeModel(R.id.rly_model2);
        } else {
            changeModel(R.id.rly_model3);
        }
    }

    @Override
    public void initData() {
        // Must run before initView, which reads deviceDetailVo without a null check.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Snaps sensitivity to one fixed value per level, so any loaded value is normalised as soon as
     * initView runs; any id other than models 1 to 3 means off.
     */
    private void changeModel(int viewId) {
        if (viewId == R.id.rly_model1) {
            deviceDetailVo.setSensitivity(99);
        } else if (viewId == R.id.rly_model2) {
            deviceDetailVo.setSensitivity(66);
        } else if (viewId == R.id.rly_model3) {
            deviceDetailVo.setSensitivity(33);
        } else {
            deviceDetailVo.setSensitivity(0);
        }
        for (int modelId : modelIds) {
            findView(modelId).setSelected(viewId == modelId);
        }
    }

    private void submit() {
        // Kept in a field because MyHandle adds the p2P flag and posts these params after the
        // background task finishes.
        param = new RequestDataBase(this);

        param.put("deviceNo", deviceDetailVo.getDeviceNo());
        param.put("sensitivity", deviceDetailVo.getSensitivity());
        // Off is sent straight away; any other level first goes through
        // NotificationUtils.OpenNotificationSetting, and the request only starts in its onNext
        // callback.
        if (deviceDetailVo.getSensitivity() == 0) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
            setMotionDerectReq(deviceDetailVo.getSensitivity());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                NotificationUtils.OpenNotificationSetting(this, new NotificationUtils.OnNextLitener() {
                    @Override
                    public void onNext() {
                        DialogMaker.showProgressDialog(ModifyMotionDetectionActivity.this, getString(R.string.str_submitting));
                        setMotionDerectReq(deviceDetailVo.getSensitivity());
                    }
                });
            }
        }

    }

    /**
     * Shared by submit() and MyHandle; it is null until submit() runs, so message 1 must only
     * arrive after that.
     */
    RequestDataBase param = null;

    private void submit(RequestDataBase param) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // When this check is true no request is sent: the dialog closes, no result is set and the
        // screen stays open.
        if(DataUtil.getLoginMode(this))//游客模式
        {
            DialogMaker.dismissProgressDialog();
            return;
        }
        HttpUtil.getInstance().post("https://www.camera-cloud.example:443/api/device/camera/setting/detection", param, type, new HttpCallback() {
            @Override
            public void onSuccess(String xml, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                // On 2000 the caller gets deviceDetailVo with the new sensitivity; any other code
                // shows the server's message and leaves the screen open so the user can try again.
                if (2000 == baseVo.getCode()) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(Activity.RESULT_OK, intent);
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, R.string.str_modify_success);
                    finish();
                } else {
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String xml, Exception e) {
                // The dialog is dismissed on both paths, so a failed request never leaves it
                // spinning.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyMotionDetectionActivity.this, R.string.str_submit_failure);

            }
        });

    }

    private void setMotionDerectReq(int sensitivity) {
        new SetMotionTask(sensitivity).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Always returns true, and nothing reads the result; the work that follows is driven by the
     * handler message.
     */
    private class SetMotionTask extends AsyncTask<Void, Integer, Boolean> {

        int sensitivity = 0;

        public SetMotionTask(int sensitivity) {
            this.sensitivity = sensitivity;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Sets the connected camera over P2P; MyHandle then tells the server.
            for (MyCamera camera : InitCamFragment.CameraList) {
                // If no camera matches the UID nothing is sent over P2P, but message 1 is still
                // posted, so the server request goes out anyway.
                if (camera.getUID().equals(deviceDetailVo.getDeviceNo())) {
                    camera.TK_start(0);
                    camera.commandSetMotionDetectReq(0, sensitivity);
                }
            }
            // Sent from the worker thread; the handler moves the next step back onto the main
            // thread.
            myHandle.sendEmptyMessage(1);
            return true;
        }
    }

    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // AP devices stop after the P2P step: the dialog closes, but no result is set
                    // and the activity stays open.
                    if (deviceDetailVo.isAp()) {
                        DialogMaker.dismissProgressDialog();

                    } else {
                        // Added only on this path, so every server request made from this screen
                        // carries p2P=true.
                        param.put("p2P", true);
                        submit(param);
                    }
                    break;
                case 2:
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, getString(R.string.edit_error));
                    break;
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK replaces the device, and data must then be non-null.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }
}
