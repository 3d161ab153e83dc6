/*
 * Collects feedback text, a contact string and photos, and posts them as one request. The two text
 * fields share a watcher that enables submit only when the feedback has at least 10 characters and
 * the contact is non-empty. Photos come from the camera (request code 1) or the album (request
 * code 2). onActivityResult hands them to doPhoto, which resolves a file path, compresses the
 * image on a pool thread and then, through the handler, appends the output path to images and
 * rebuilds the grid. Permission requests use codes 3 (camera plus storage) and 4 (storage) and
 * retry the original action when granted. initData must run before initView, because building the
 * grid needs the inflater, widths and list it creates.
 */
package com.bradalin.iot.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.config.FileConfig;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.util.PictureUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.StrUtil;
import com.bradalin.common.util.ThreadPoolUtil;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.ClearableEditText;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.util.DataUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    private GridLayout glyPics;

    private ClearableEditText etFeedback;
    private ClearableEditText etContact;
    private TextView tvSubmit;

    private int screenWidth;
    /**
     * Side length of each thumbnail in pixels: a quarter of the screen width minus 30dp, e.g. a
     * 1080 px screen where 30dp is 90 px gives 270 - 90 = 180.
     */
    private int picWidth;
    /**
     * Paths of the compressed images currently attached, in the order they were added; both the
     * grid and the upload follow this order.
     */
    private List<String> images;
    private LayoutInflater inflater;
    /**
     * URI the camera writes to; for album results doPhoto replaces it with the picked URI before
     * querying it.
     */
    private Uri photoUri;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_left) {
                finish();
            } else if (id == R.id.tv_submit) {
                submit();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after either field changes and checks both each time, e.g. 9 feedback
            // characters keep the button disabled whatever the contact holds.
            boolean result = etFeedback.getText().length() >= 10 && etContact.getText().length() > 0;
            tvSubmit.setEnabled(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_any_feedback);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        etFeedback = (ClearableEditText) findView(R.id.et_feedback);
        // Caps feedback at 400 characters, so together with the watcher's minimum the accepted
        // length is 10 to 400.
        etFeedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
        etFeedback.addTextChangedListener(textWatcher);
        glyPics = (GridLayout) findViewById(R.id.gridLayout);
        etContact = (ClearableEditText) findView(R.id.et_contact);
        etContact.addTextChangedListener(textWatcher);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        // Starts disabled because both fields begin empty and the watcher only fires on a change.
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(onClickListener);
        initPicsLayout();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        screenWidth = AppUtil.getScreenWidth(this);
        picWidth = screenWidth / 4 - AppUtil.dip2px(this, 30);
        images = new ArrayList<>();
    }

    /**
     * 初始化图片列表布局
     */
    private void initPicsLayout() {

        // The grid is rebuilt from scratch on every add or delete, so its cells always match the
        // images list.
        glyPics.removeAllViews();
        int i;
        for (i = 0; i < images.size(); i++) {
            GridLayout.LayoutParams lp = getImageLayoutParams(i);
            View view = inflater.inflate(R.layout.item_feedback_image, null);
            glyPics.addView(view, lp);
            String image = images.get(i);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_icon);
            ivPic.getLayoutParams().width = picWidth;
            ivPic.getLayoutParams().height = picWidth;
            ImageView ivDel = (ImageView) view.findViewById(R.id.iv_del);
            ivDel.setVisibility(View.VISIBLE);
            // The tag carries the image path, so the shared delete handler knows which entry to
            // remove.
            ivDel.setTag(image);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delImage((String) view.getTag());
                }
            });
            ImageLoader.getInstance().displayImage(AppUtil.pathToUri(image), ivPic);
        }
        // After the loop i equals images.size(), so the add tile appears only while fewer than
        // three images are attached: two images give a third cell with the add icon, three give
        // none.
        if (i < 3) {
            GridLayout.LayoutParams lp = getImageLayoutParams(i);
            View view = inflater.inflate(R.layout.item_feedback_image, null);
            glyPics.addView(view, lp);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_icon);
            ivPic.setImageResource(R.mipmap.ic_add2);
            ivPic.getLayoutParams().width = picWidth;
            ivPic.getLayoutParams().height = picWidth;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicSelector();

                }
            });
        }
    }

    /**
     * Every cell is a quarter of the screen wide and filled; the index argument does not affect
     * the result.
     */
    private GridLayout.LayoutParams getImageLayoutParams(int index) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.width = screenWidth / 4;
        lp.setGravity(Gravity.FILL);
        return lp;
    }

    /**
     * List.remove removes the first entry equal to the path, so if two entries share a path, only
     * one goes per tap.
     */
    private void delImage(String key) {

        images.remove(key);
        initPicsLayout();
    }

    /**
     * Builds the images field by Base64-encoding each file and joining the results with '@', e.g.
     * two images give "A@B" once the trailing separator is trimmed; no images give an empty
     * string.
     */
    private String getImageDatas() {

        if (images.size() == 0) {
            return "";
        }
        StringBuilder imageDatas = new StringBuilder();
        for (String image : images) {
            imageDatas.append(PictureUtil.imageToBase64(image));
            imageDatas.append("@");
        }
        if (imageDatas.length() > 0) imageDatas.setLength(imageDatas.length() - 1);
        return imageDatas.toString();
    }

    private void submit() {
        RequestDataBase request = new RequestDataBase(this);
        request.put("content", etFeedback.getText().toString());
        request.put("contact", etContact.getText().toString());
        request.put("images", getImageDatas());
        submit(request);
    }

    /**
     * The post is made only when DataUtil.getLoginMode returns false; otherwise the method returns
     * with no request, dialog or message.
     */
    private void submit(RequestDataBase request) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (!DataUtil.getLoginMode(this)) {
            DialogMaker.showProgressDialog(this, this.getString(R.string.str_submitting));
            // The BaseVo type token tells the HTTP helper how to parse the response, which is why
            // the callback can cast the result to BaseVo.
            HttpUtil.getInstance().post("http://api.feedback.example:443/api/feed/save", request, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object result) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo vo = (BaseVo) result;
                    // A response code of 2000 closes the screen and shows the success toast; any
                    // other code shows the server's own message.
                    if (2000 == vo.getCode()) {
                        finish();
                        ToastUtil.showToast(FeedbackActivity.this, R.string.str_submit_success);
                    } else {
                        ToastUtil.showToast(FeedbackActivity.this, vo.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception error) {
                    // The progress dialog is dismissed on both outcomes, so it never stays up
                    // after a failure.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(FeedbackActivity.this, R.string.str_submit_failure);
                }
            });
        }
    }

    private void showPicSelector() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setItems(getResources().getStringArray(R.array.photo_sources), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        // The first entry of photo_sources opens the camera; any other entry opens
                        // the album.
                        if (position == 0) takephoto();
                        else album();
                    }
                })
                .show();
    }

    /**
     * 拍照
     **/
    private void takephoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Inserts an empty MediaStore row for the camera to write into; photoUri keeps that
            // row for doPhoto to query later.
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            initCameraPermission();
        }
    }

    /**
     * 打开相册
     **/
    private void album() {

        // Runtime permission checks apply from API 23; below that, or once the permission is
        // granted, the album opens with request code 2.
        if ((android.os.Build.VERSION.SDK_INT >= 23) && !AppUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestAlbumPermission();
        } else {
            AppUtil.openAlbum(this, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Cancelled or failed results are ignored for both sources.
                if (resultCode == RESULT_OK) doPhoto(requestCode, data);
                break;
            case 2:
                if (resultCode == RESULT_OK) doPhoto(requestCode, data);
                break;
        }
    }

    private void showCameraAlertDialog(String text) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(Html.fromHtml(text))
                .setPositiveButton(R.string.str_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends the user to the app's permission settings; the negative button
                        // only closes the dialog.
                        AppUtil.toPermissionManager(FeedbackActivity.this);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * 初始化相机权限
     **/
    private void initCameraPermission() {
        // If either permission is missing, they are requested; if both are already granted, the
        // no-camera-permission dialog is shown instead.
        if (android.os.Build.VERSION.SDK_INT >= 23 &&
                (!AppUtil.selfPermissionGranted(this, Manifest.permission.CAMERA)
                        || !AppUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            requestPermission();
        } else {
            showCameraAlertDialog(getString(R.string.str_not_camera_permission));
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(FeedbackActivity.this,
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
    }

    private void requestAlbumPermission() {
        ActivityCompat.requestPermissions(FeedbackActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            // Both camera and storage must be granted, in the order requested, before takephoto is
            // retried; any denial shows the settings dialog.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takephoto();
            } else {
                showCameraAlertDialog(getString(R.string.str_not_camera_permission));
            }
        } else if (requestCode == 4) {

            // The retry goes through album(), which checks the permission again before opening.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                album();
            } else {
                showCameraAlertDialog(getString(R.string.str_not_album_permission));
            }
        }
    }

    private void doPhoto(int requestCode, Intent data) {

        // For the album, the picked URI comes from the result intent and replaces photoUri; for
        // the camera, the URI created in takephoto is used as it is.
        if (requestCode == 2) {

            if (data != null) {
                photoUri = data.getData();
                if (photoUri == null) return;
            } else return;
        }
        // Resolves the content URI to a file path through the DATA column; a null or empty cursor
        // leaves imagePath null and the method stops.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
        String imagePath = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            imagePath = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Paths that StrUtil.isImagePath rejects are dropped without any message.
        if ((imagePath == null) || !StrUtil.isImagePath(imagePath)) return;
        final String fileName = imagePath;
        // The output path is read on the calling thread and captured for the worker.
        final String imagePath2 = FileConfig.getImagePath();
        // Compression runs on a pool thread; the list and grid are only changed inside the post to
        // getHandler(), not on the worker itself.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If compression returns false, nothing is added and no message is shown.
                if (PictureUtil.compressBitmap(fileName, imagePath2)) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            images.add(imagePath2);
                            initPicsLayout();
                        }
                    });
                }
            }
        });
    }
}
