/*
 * Shows the signed-in account's QR code screen. initView wires the title bar, back and share
 * buttons and then calls initData, which reads the account, renders its qrcode string into a
 * 240x240 bitmap with createQRCode and loads the portrait. Save and share both snapshot the
 * ly_qr_bitmap layout through getViewBitmap. saveBitmap writes a PNG under DCIM/Camera and
 * registers it with the media store, while shareBitmap writes MyShareQr.png under
 * Config.RECORD_FILE_PATH and passes its path to shareQr for an ACTION_SEND chooser. onResume
 * deletes any leftover MyShareQr.png each time the screen resumes.
 */
package com.bradalin.iot.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.model.AccountInfo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.ImageLoaderUtil;
import com.bradalin.common.util.StrUtil;
import com.bradalin.common.view.CircleImageView;
import com.bradalin.iot.util.Config;
import com.bradalin.iot.util.CustomToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 名称：MyQrActivity</br>
 * 描述：我的二维码</br>
 */
public class MyQrActivity extends BaseActivity {
    private ImageView wImQr;
    private TextView wIvBack;
    private ImageView wTvRight;
    private CircleImageView wIvIcon;
    private LinearLayout wLyQrBitmap;
    private TextView wDeviceQrNumber;
    private TextView wTvNickTime;
    /**
     * Loaded once in initData and read by no other method here.
     */
    private AccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        initView();
    }

    @Override
    public void initView() {
        TextView wTvTitle = (TextView) findView(R.id.tv_title);
        wTvTitle.setText(R.string.my_qr);
        wImQr = (ImageView) findViewById(R.id.im_qr);
        wIvBack = (TextView) findViewById(R.id.tv_left);
        wTvRight = (ImageView) findViewById(R.id.iv_right);
        wTvRight.setVisibility(View.VISIBLE);
        wTvRight.setImageDrawable(this.getResources().getDrawable(R.mipmap.im_my_qr_share));
        wIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyQrActivity.this.onBackPressed();
            }
        });
        wTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the whole ly_qr_bitmap container rather than wImQr alone, so whatever
                // that layout holds around the code ends up in the shared image.
                shareBitmap(getViewBitmap(wLyQrBitmap), "MyShareQr.png");
            }
        });
        // These lookups run after the listeners are attached, which works because the listeners
        // read wLyQrBitmap only at click time; they must stay before initData, which writes to
        // these views.
        wIvIcon = findViewById(R.id.iv_icon);
        wLyQrBitmap = findViewById(R.id.ly_qr_bitmap);
        wDeviceQrNumber = findViewById(R.id.device_qr_number);
        wTvNickTime = findViewById(R.id.tv_nick_time);
        initData();
    }

    @Override
    public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        wTvNickTime.setText(accountInfo.getNickName());
        //生成QR码图片

        if (accountInfo.getQrcode() != null) {

            // A null logo skips the overlay branch, so every pixel is plain black or white.
            Bitmap qrImage = createQRCode(accountInfo.getQrcode(), 240, 240, null);
            wImQr.setImageBitmap(qrImage);
            wDeviceQrNumber.setText(accountInfo.getQrcode());
        } else {
            CustomToast.showToast(this, R.string.get_myqr_fail);
        }

        /**
         * 二维码保存到本地
         */
        Button wBtnSave = findViewById(R.id.btn_download_qr_image);

        wBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each getViewBitmap call builds a fresh snapshot, so a click renders the layout
                // twice: once for the null check and once for the saved copy.
                if (getViewBitmap(wLyQrBitmap) != null) {
                    saveBitmap(getViewBitmap(wLyQrBitmap), System.currentTimeMillis() + "bradalin.png");
                }
            }
        });

        // The view's tag, as a string, is compared with the portrait URL, and the image is loaded
        // only when they differ.
        String imgUrl = StrUtil.nullToStr(wIvIcon.getTag());
        String wPortrait = accountInfo.getPortrait();
        if (!imgUrl.equals(wPortrait)) {
            ImageLoader.getInstance().displayImage(wPortrait, wIvIcon, ImageLoaderUtil.getPortraitImageOption());
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyQrActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * Returns null for an empty url or when ZXing throws WriterException; otherwise it returns an
     * opaque ARGB_8888 bitmap of exactly widthPix by heightPix.
     */
    public Bitmap createQRCode(String url, int widthPix, int heightPix, Bitmap logoBm) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Without a logo these hold the centre, but logoW and logoH stay 0, so the logo-region
        // test in the loop never matches.
        int halfW = widthPix / 2;
        int halfH = heightPix / 2;

        Bitmap logo = null;
        if (logoBm != null) {
            Matrix mMatrix = new Matrix();
            // Shrinks the logo to at most a fifth of each side. For example, a 240 px code with a
            // 120x120 logo gives min(48/120, 48/120) = 0.4, which yields a 48x48 logo.
            float scaleFactor = Math.min(widthPix * 1.0f / 5 / logoBm.getWidth(), heightPix * 1.0f / 5
                    / logoBm.getHeight());
            mMatrix.postScale(scaleFactor, scaleFactor);
            logo = Bitmap.createBitmap(logoBm, 0, 0, logoBm.getWidth(), logoBm.getHeight(), mMatrix, true);
        }

        // 中心 logo 的尺寸，无 logo 时为 0
        int logoW = 0;
        int logoH = 0;
        if (logo != null) {
            logoW = logo.getWidth();
            logoH = logo.getHeight();
            // Turns halfW and halfH into the logo's top-left offset. With 240 and 48, (240-48)/2 =
            // 96, so the logo covers columns and rows 96 to 143.
            halfW = (widthPix - logoW) / 2;
            halfH = (heightPix - logoH) / 2;
        }

        Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
        // Level H gives the most error correction, which lets the code still scan with its centre
        // covered by a logo.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 设置二维码容错性
        hst.put(EncodeHintType.MARGIN, 0); // 设置空白边距的宽度

        BitMatrix mBitMatrix; // 像素信息矩阵
        try {
            mBitMatrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            // Row-major buffer: pixel (col, row) lives at row * widthPix + col, the layout
            // setPixels expects with stride widthPix.
            int[] mPixels = new int[widthPix * heightPix];

            for (int row = 0; row < heightPix; row++) {
                for (int col = 0; col < widthPix; col++) {
                    if (col >= halfW && col < halfW + logoW && row >= halfH && row < halfH + logoH) {
                        int pixel = logo.getPixel(col - halfW, row - halfH);
                        // A value of 0 is fully transparent, so transparent logo pixels fall back
                        // to the QR module colour underneath.
                        if (pixel == 0) {
                            if (mBitMatrix.get(col, row)) {
                                pixel = 0xff000000;
                            } else {
                                pixel = 0xffffffff;
                            }
                        }
                        mPixels[row * widthPix + col] = pixel;
                    } else {
                        if (mBitMatrix.get(col, row)) {
                            mPixels[row * widthPix + col] = 0xff000000;
                        } else {
                            mPixels[row * widthPix + col] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap mBitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(mPixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return mBitmap;
        } catch (WriterException e) {
            System.out.print(e);
        }
        return null;
    }

    /**
     * 保存二维码到本地
     */
    public void saveBitmap(Bitmap bitmap, String bitName) {
        String fileName;

        // mkdir creates only the last level, Camera, so this relies on DCIM already existing.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }

        // bitName must be at least 18 characters. With a 13-digit millisecond time plus
        // "bradalin.png" (23 characters), this keeps the last 8 digits and the suffix.
        fileName = bitName.substring(bitName.length() - 18, bitName.length());
        // An earlier file with the same trimmed name is deleted and replaced.
        File dest = new File(file, fileName);
        if (dest.exists()) {
            dest.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            // The finally block also closes the stream, which covers the paths where an exception
            // skips this line.
            out.close();
            Snackbar.make(findViewById(android.R.id.content), "2131690717" + dest.getAbsolutePath(), Snackbar.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Snackbar.make(findViewById(android.R.id.content), e.getLocalizedMessage(), Snackbar.LENGTH_SHORT).show();
            // A missing file returns early, so the gallery insert and scan below are skipped; an
            // IOException falls through and still runs them.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // 其次把文件插入到系统图库
        try {
            // Inserts the written file into the media store under the title fileName; a
            // FileNotFoundException is only logged.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    dest.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(dest);
        i.setData(uri);
        sendBroadcast(i);

    }

    /**
     * 生成分享的二维码并跳转到分享列表
     *
     * @param bitmap  要分享的图片
     * @param bitName 图片名称
     */
    public void shareBitmap(Bitmap bitmap, String bitName) {
        String fileName;
        // mkdir creates only the final directory of RECORD_FILE_PATH.
        File file = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        // Unlike saveBitmap, the name is used as given, so repeated shares overwrite one file.
        fileName = bitName;
        File dest = new File(file, fileName);
        if (dest.exists()) {
            dest.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            // The path is rebuilt from the literal name, so it points at dest only when bitName is
            // "MyShareQr.png", as the one caller passes.
            shareQr(Config.RECORD_FILE_PATH + File.separator + "MyShareQr.png");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * 获取需要保存的带背景的图片
     *
     * @return bitmap
     */
    private Bitmap getViewBitmap(View view) {

        // Clearing focus and pressed state keeps highlight drawing out of the snapshot. Caching is
        // forced on and the cache background set to 0; a cache built with a non-zero background is
        // discarded first so the rebuild uses the new setting.
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // Copies the cache, because destroyDrawingCache below releases the cached bitmap that the
        // caller would otherwise hold.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        // Restore the view
        view.destroyDrawingCache();
        // Restores the flags saved above so later drawing behaves as before the snapshot.
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }


    /**
     * 分享二维码
     *
     * @param qrPath 要分享的二维码图片路径
     */
    private void shareQr(String qrPath) {
        File file = new File(qrPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The authority string must match a FileProvider declared in the app manifest, and the
        // file must lie under that provider's configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "com.bradalin.iot.fileprovider", file);

        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_SEND);
        // From API 23 a content URI with read and write grants is sent; older versions get a plain
        // file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // A chooser is shown so the user picks the receiving app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }


    /**
     * 判断分享的二维码是否存在，有则删除，不要留到手机里只管
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mkdir creates only the final directory of RECORD_FILE_PATH.
        File file = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        String bitName = "MyShareQr.png";
        // The name must match the one the share button passes to shareBitmap, or the copy written
        // for sharing is never removed.
        File dest = new File(file, bitName);
        if (dest.exists()) {
            Log.d("MyShareQr----》", "删除成功");
            dest.delete();
        }
    }
}
