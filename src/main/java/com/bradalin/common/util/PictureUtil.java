/*
 * Shrinks photos for upload. Both compress methods first read only the image size, pick a decode
 * sample factor and decode; they then rotate by the EXIF orientation and scale so the upright
 * width is at most MAX_SIZE pixels before writing JPEG. compressBitmap writes once at quality 80,
 * while compress lowers quality in steps of 10 until the bytes fit MAX_FILE_SIZE. Both report
 * success by whether the target file exists afterwards.
 */
package com.bradalin.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片工具辅助类
 */
public class PictureUtil {
    private static final String TAG = "PictureUtil";
    /**最大照片尺寸*/
    private static final int MAX_SIZE = 640;
    /**最大照片体积*/
    private static final int MAX_FILE_SIZE = 500 * 1024;

    //计算图片合适的缩放
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int rotateDegree) {
        //源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // After a 90 or 270 degree rotation the stored height becomes the shown width, so that
        // side is divided. Integer division keeps this coarse, e.g. 4000/640 = 6, and the 0 that
        // images narrower than 640 give is treated by the decoder as 1.
        if (rotateDegree == 90 || rotateDegree == 270) {
            inSampleSize = height / reqWidth;
        } else {
            inSampleSize = width / reqWidth;
        }
        return inSampleSize;
    }

    public static boolean compressBitmap(String pictureFile, String destpath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled for the sample-size step.
        BitmapFactory.decodeFile(pictureFile, options);

        int digree = readPictureDegree(pictureFile);
        // Sampling only gets near the target size; rotateBitmap applies the exact final scale.
        options.inSampleSize = calculateInSampleSize(options, MAX_SIZE, digree);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pictureFile, options);

        if (bitmap == null) {
            return false;
        }

        Bitmap rotateBit = rotateBitmap(bitmap, digree);

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(new File(destpath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // The stream is closed in finally even if compress throws.
            rotateBit.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File file = new File(destpath);
        // Success is judged only by the file existing at destpath.
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // scale is 640 divided by the upright width, capped at 1 so small images are never
        // enlarged, e.g. a sampled 1000-pixel-wide image gets 0.64 and ends 640 wide.
        float scale = MAX_SIZE;
        if (rotateDegree == 90 || rotateDegree == 270) {
            scale /= height;
        } else {
            scale /= width;
        }

        if (scale >= 1) {
            scale = 1;
        }

        matrix.postScale(scale, scale);
        // Rotation and scale are applied in one pass, with filtering for smoother downscaling.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resultBitmap;
    }

    /**
     * 读取照片exif旋转角度
     *
     * @param path
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Only the three pure-rotation tags map to angles; a missing tag, flips or an
            // IOException leave 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    public static boolean compress(String imgPath, String savePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只读取图片尺寸
        BitmapFactory.decodeFile(imgPath, options);
        int rotateDegree = readPictureDegree(imgPath);
        //存储图片消息
        options.inSampleSize = calculateInSampleSize(options, MAX_SIZE, rotateDegree);
        options.inJustDecodeBounds = false;
        //压缩图片
        Bitmap image = BitmapFactory.decodeFile(imgPath, options);
        //原图文件为空或者不存在
        if (image == null) return false;
        //旋转图片（如果有）
        Bitmap rotateImage = rotateBitmap(image, rotateDegree);
        ByteArrayOutputStream byteos = new ByteArrayOutputStream();
        int options2 = 100;
        // Starts at full quality and re-encodes 10 points lower on each pass, e.g. 100, 90, 80,
        // until the output is at most 500 KiB.
        rotateImage.compress(Bitmap.CompressFormat.JPEG, options2, byteos);
        // 循环判断如果压缩后图片是否大于500k, 大于继续压缩
        while (byteos.toByteArray().length > MAX_FILE_SIZE) {
            byteos.reset();//重置
            options2 -= 10;
            //继续压缩
            rotateImage.compress(Bitmap.CompressFormat.JPEG, options2, byteos);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
            fos.write(byteos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            // Write failures are logged, not rethrown, so the result depends only on whether
            // savePath exists.
            LogUtil.e(TAG, e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
        File saveFile = new File(savePath);
        return saveFile.exists() ? true : false;
    }
    /**
     * 将图片转成base64
     */
    public static String imageToBase64(String path) {
        // An empty path, or any exception while reading, returns null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String base64 = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            // available() is taken as the file length, and a single read fills the buffer.
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            // NO_CLOSE is the only flag, so NO_WRAP is not set and the encoded text contains line
            // breaks.
            base64 = Base64.encodeToString(bytes, Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }
}
