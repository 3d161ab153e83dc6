package com.bradalin.iot.zxing.android;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldavex.iotc.AddDeviceActivity;
import com.soldavex.iotc.R;
import com.soldavex.iotc.utils.AesUtil;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.util.ThreadPoolUtil;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.iot.util.PermissionsUtils;

import java.io.IOException;
import java.util.List;

/**
 * Scans a camera's QR code from the camera preview and opens AddDeviceActivity with it. A share
 * code (the AES text of "uid/password/role" that HomeFragment shows) gives SCAN_RESULT,
 * SCAN_PASSWD and SCAN_ROLE; any other text is taken as the UID. AddDeviceActivity's result,
 * the added camera, goes back to the caller, as SetUpDeviceActivity does.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";

    private static final int REQUEST_CODE_PERMISSION_CAMERA = 100;
    private static final int REQUEST_CODE_ADD_DEVICE = 0;

    /**
     * Key and iv of the share code HomeFragment encrypts.
     */
    private static final String SHARE_KEY = "PLACEHOLDER_KEY1";
    private static final String SHARE_IV = "PLACEHOLDER_KEY2";

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private boolean hasSurface;
    private boolean permissionGranted;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.lbl_scan_qr);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        surfaceHolder = ((SurfaceView) findView(R.id.sv_capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void initData() {
        PermissionsUtils.getInstance().chekPermissions(this, new String[]{Manifest.permission.CAMERA},
                permissionsResult, REQUEST_CODE_PERMISSION_CAMERA);
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            permissionGranted = true;
            openCamera();
        }

        @Override
        public void forbitPermissons(int requestCode) {
            ToastUtil.showToast(CaptureActivity.this, getString(R.string.str_not_camera_permission));
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the size the camera opened with.
        Log.d(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    /**
     * Starts the preview once the permission is granted and the surface exists, and asks for one
     * frame to decode.
     */
    private void openCamera() {
        if (!permissionGranted || !hasSurface || camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The screen is portrait and the back camera's sensor lies landscape.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera failed: " + e);
            closeCamera();
            ToastUtil.showToast(this, getString(R.string.str_not_camera_permission));
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes the frame off the main thread. Without a code the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        final Camera.Size size = frameCamera.getParameters().getPreviewSize();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            handleResult(text);
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * The text of a QR code in the YUV preview frame, or null when none is found.
     */
    private String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void handleResult(String text) {
        Log.d(TAG, "scanned " + text);
        Bundle bundle = new Bundle();
        String share = new AesUtil().decrypt(SHARE_KEY, SHARE_IV, text);
        int first = share == null ? -1 : share.indexOf('/');
        int last = share == null ? -1 : share.lastIndexOf('/');
        if (first > 0 && last > first) {
            bundle.putString("SCAN_RESULT", share.substring(0, first));
            bundle.putString("SCAN_PASSWD", share.substring(first + 1, last));
            bundle.putString("SCAN_ROLE", share.substring(last + 1));
        } else {
            bundle.putString("SCAN_RESULT", text.trim());
        }
        bundle.putInt("dev_tmptype", getIntent().getIntExtra("dev_tmptype", 0));
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
    }

    /**
     * A result with data (the added camera, or AddDeviceActivity's code 21) goes back to the
     * caller. Without data the user left AddDeviceActivity and scanning goes on in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
