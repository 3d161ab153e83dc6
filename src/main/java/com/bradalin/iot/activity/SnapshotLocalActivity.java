/*
 * Shows a swipeable full-screen gallery of the Snapshot list passed in the launching intent,
 * starting at a given index, with share and delete buttons and time and detection text for the
 * current page. initData reads the list, start index and jump type, and initView then builds a
 * ViewPager whose adapter inflates one page per snapshot and loads its image with Glide.
 * onPageSelected keeps mPosition in step with the visible page, and delete, share and the caption
 * all act on mPosition. The jump type decides whether delete calls the server and whether sharing
 * reads Glide's disk cache or a file path.
 */
package com.bradalin.iot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.EmptySignature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.R;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.DateUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.bean.DataCacheKey;
import com.bradalin.iot.bean.MotionDetectionImageContextBean;
import com.bradalin.iot.bean.Snapshot;
import com.bradalin.iot.util.Config;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SnapshotLocalActivity extends BaseActivity {

    private ImageView wImDel, wImBack, wImShare;
    private ImageView imageView;
    private TextView wTvTime, wTvContext;
    private ViewPager picViewPager;
    /**
     * Snapshot list from the EXTRA_DATA extra. It stays null if the extra is missing, and the
     * adapter then reports zero pages.
     */
    private List<Snapshot> infos;
    private String path;
    /**
     * picIndex is the starting page and mPosition is the page now shown. mJumpActivityType picks
     * the delete and share behaviour: 1, 2, or anything else.
     */
    private int picIndex, mJumpActivityType, mPosition;

    /**
     * context must be an Activity because the result is requested through startActivityForResult;
     * any other Context throws ClassCastException.
     */
    public static void start(Context context, ArrayList<Snapshot> infos, int picIndex, int action, int requestCode) {
        Intent intent = new Intent(context, SnapshotLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", infos);
        intent.putExtra("EXTRA_DATA_SECONDARY", picIndex);
        intent.putExtra("JUMP_ACTIVITY_TYPE", action);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
    /**
     * Builds the same intent with the same extras and request code handling as start.
     */
    public static void startInfo(Context context, ArrayList<Snapshot> infos, int picIndex, int action, int requestCode) {
        Intent intent = new Intent(context, SnapshotLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", infos);
        intent.putExtra("EXTRA_DATA_SECONDARY", picIndex);
        intent.putExtra("JUMP_ACTIVITY_TYPE", action);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot_local);
        // initData must run first, because initView reads infos, picIndex and mPosition to set the
        // start page and caption.
        initData();
        initView();
    }

    @Override
    public void initView() {
        wImDel = (ImageView) findViewById(R.id.im_del);
        wImBack = (ImageView) findViewById(R.id.im_back);
        wImShare = (ImageView) findViewById(R.id.im_share);
        wTvTime = (TextView) findViewById(R.id.tv_time);
        wTvContext = (TextView) findViewById(R.id.tv_context);
        picViewPager = (ViewPager) findViewById(R.id.picViewPager);
        // Keeps two pages on each side alive, so up to five pages can exist at once. Each one that
        // is built overwrites path and imageView in turn.
        picViewPager.setOffscreenPageLimit(2);
        picViewPager.setAdapter(picAdapter);
        picViewPager.setCurrentItem(picIndex);

        wImDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog();
            }
        });
        wImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wImShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 shares the image Glide has already cached for the snapshot URL; no new
                // download is made.
                if (mJumpActivityType == 1) {
                    // path holds the last loaded page, which may not be the one shown
                    sharePicture(getCacheFile2(infos.get(mPosition).getPath()));
                } else {
                    // The first seven characters of the path are dropped and the rest is used as a
                    // file path. For example, a 20-character path gives a 13-character file path,
                    // and a path shorter than seven characters throws
                    // StringIndexOutOfBoundsException.
                    sharePicture(new File(infos.get(mPosition).getPath().substring(7,infos.get(mPosition).getPath().length())));
                }
            }
        });
        picViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("position2-------》", position + "");
                // mPosition is updated before the caption refresh, and delete and share read it
                // later, so they act on the page now selected.
                mPosition = position;
                setTvText(mPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Fills the caption for the starting page, because onPageSelected is not called for the
        // page set up in initView.
        setTvText(mPosition);

    }

    @Override
    public void initData() {
        // The list arrives as a Serializable extra and is cast back to ArrayList. picIndex
        // defaults to 0 and the jump type to 0 when missing.
        infos = (ArrayList<Snapshot>) getIntent().getSerializableExtra("EXTRA_DATA");
        picIndex = getIntent().getIntExtra("EXTRA_DATA_SECONDARY", 0);
        mJumpActivityType = getIntent().getIntExtra("JUMP_ACTIVITY_TYPE", 0);
        mPosition = picIndex;
    }

    /**
     * Each page is a fresh item_snapshot_big view tagged with its position. The view itself is the
     * page key, which is why isViewFromObject compares by identity.
     */
    private PagerAdapter picAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return infos == null ? 0 : infos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(SnapshotLocalActivity.this).inflate(R.layout.item_snapshot_big, null);

            itemView.setBackgroundColor(Color.BLACK);
            container.addView(itemView);
            // The Integer tag lets onViewPagerSelected find this page later through
            // findViewWithTag, which matches tags with equals.
            itemView.setTag(position);
            onViewPagerSelected(position);
            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager drop and rebuild every page whenever the
            // data set changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };


    private void onViewPagerSelected(final int position) {
        final View itemView = picViewPager.findViewWithTag(position);
        // If no view with this tag is attached yet, the load is retried on the next animation
        // frame, and this repeats until the view is found.
        if (itemView == null) {
            ViewCompat.postOnAnimation(picViewPager, new Runnable() {
                @Override
                public void run() {
                    onViewPagerSelected(position);
                }
            });
            return;
        }
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.im_loading);
        // The Glide load goes into this page's iv_multi view, with im_loading shown until the
        // image arrives.
        path = infos.get(position).getPath();
        imageView = (ImageView) itemView.findViewById(R.id.iv_multi);
        Glide.with(this).setDefaultRequestOptions(requestOptions).load(path).into(imageView);
    }

    private void showDelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.delete_picture)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 1 deletes on the server. Type 2 logs the path, shows a success
                        // toast and closes the screen. Any other type does nothing after confirm.
                        if (mJumpActivityType == 1) {
                            messageDel();
                        } else if (mJumpActivityType == 2) {
                            Log.d("图片路径", infos.get(mPosition).getPath());
                            CustomToast.showToast(SnapshotLocalActivity.this, SnapshotLocalActivity.this.getString(R.string.str_del_success));
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * Sends the current snapshot's tid as id. A code of 2000 returns RESULT_OK (-1) to the caller
     * before this screen closes; other codes show the server message.
     */
    private void messageDel() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("id", infos.get(mPosition).getTid());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        if (!DataUtil.getLoginMode(SnapshotLocalActivity.this)) {
            HttpUtil.getInstance().post("https://www.iot-cloud.example:443/api/message/delete", dataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object response) {
                    DialogMaker.dismissProgressDialog();
                    BaseVo user = (BaseVo) response;
                    if (2000 == user.getCode()) {
                        setResult(-1, new Intent());
                        SnapshotLocalActivity.this.finish();
                        ToastUtil.showToast(SnapshotLocalActivity.this, R.string.str_del_success);
                    } else {
                        ToastUtil.showToast(SnapshotLocalActivity.this, user.getMessage());
                    }
                }

                @Override
                public void onError(String url, Exception e) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(SnapshotLocalActivity.this, R.string.str_submit_failure);
                }
            });
        } else {
            // When getLoginMode is true, no request is made and only the progress dialog is
            // closed.
            DialogMaker.dismissProgressDialog();
        }
    }


    private void setTvText(int position) {
        // The remark decides whether the time and detection lines are shown. It is parsed as JSON
        // into MotionDetectionImageContextBean, and the count and gender are put after a fixed
        // label. Callers pass mPosition, so the checked index and the parsed index are the same.
        if(infos.get(mPosition).getRemark()!=null){
            MotionDetectionImageContextBean info = new Gson().fromJson(infos.get(position).getRemark(), MotionDetectionImageContextBean.class);
            wTvTime.setVisibility(View.VISIBLE);
            wTvContext.setVisibility(View.VISIBLE);
            wTvTime.setText(DateUtil.timeStamp2Date(infos.get(position).getDateTime(), "yyyy/MM/dd HH:mm"));
            wTvContext.setText("智能侦测-" + info.getCount() + "人 " + info.getGender());
        }
        else {
            wTvTime.setVisibility(View.GONE);
            wTvContext.setVisibility(View.GONE);
        }
    }


    private void sharePicture(File mFile) {
        // the image is not in Glide's disk cache
        if (mFile == null) {
            return;
        }
        if (!mFile.exists()) {
            return;
        }

        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(this, "com.bradalin.iot.fileprovider", mFile);
        Intent shareIntent = new Intent();
        shareIntent.setType("image/jpeg");
        shareIntent.setAction(Intent.ACTION_SEND);
        // On API 23 and above, a content URI with read and write grants is sent. Below that, a
        // plain file URI of the same file is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // mkdir creates only the last directory level. Any leftover SnapshotTemporaryShare.png in
        // that directory is deleted each time the screen resumes.
        File file = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        File picFile = new File(file, "SnapshotTemporaryShare.png");
        if (picFile.exists()) {
            Log.d("MyShareQr----》", "删除成功");
            picFile.delete();
        }
    }

    /**
     * Looks up the file Glide stored on disk for a URL. It returns null when the entry is absent
     * or opening the cache throws IOException.
     */
    public File getCacheFile2(String url) {
        File userFile = null;
        // Builds the key the same way Glide keys source data for a GlideUrl with an empty
        // signature, so it only finds images loaded with no custom signature.
        String cacheKey = new SafeKeyGenerator().getSafeKey(new DataCacheKey(new GlideUrl(url), EmptySignature.obtain()));
        try {
            File cacheDir = new File(this.getCacheDir(), "image_manager_disk_cache");
            // Opens the cache directory with app version 1, one value per entry and a size limit
            // of 100000000 bytes; value 0 is the image file.
            DiskLruCache diskLruCache = DiskLruCache.open(cacheDir, 1, 1, 100000000);
            try {
                DiskLruCache.Value value = diskLruCache.get(cacheKey);
                if (null != value) {
                    userFile = value.getFile(0);
                }
            } finally {
                // The cache is closed in finally, so it is released even when get throws.
                diskLruCache.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userFile;
    }
}
