/*
 * A fragment that shows one page of a device's channel grid, where each cell holds either a live
 * video monitor for an assigned channel or a "+" placeholder that opens a channel picker. onCreate
 * reads the arguments written by newInstance, finds the device and camera by UID in
 * NewMultiViewActivity's static lists, and maps each ChannelInfo into a page-local slot of fixed
 * 32-entry parallel arrays. onResume rebuilds the asymmetric grid, and binding a cell records its
 * views in those slot arrays. Binding also starts an unconnected channel with a 5-second recheck,
 * and attaches video only while isNowStartShow is set. startCurrentView toggles that flag and
 * rebinds, startshowCurrentView schedules a delayed attach-and-show for every slot, and
 * stopshowAll detaches and stops them on a pool thread. Tapping a live cell snapshots its frame,
 * stops all slots and opens live view.
 */
package com.soldavex.iotc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.iot.fragment.HomeFragment;
import com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerView;
import com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter;
import com.felipecsl.asymmetricgridview.Utils;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.ThreadPoolProxy;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class MyFragment extends Fragment {
    public static final String TAG = "MyFragment";
    private View view;
    /**
     * Combined with mViewCount to convert between page-local slots and global monitor indices
     * (page * mViewCount + slot).
     */
    private int page;//第几页
    private DeviceInfo mDevice;
    private AsymmetricRecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private int views;//总个数
    private int columnCount;
    /**
     * Passed straight through to DemoUtils.moarItems along with sum, views and columnCount.
     */
    private boolean isSame;
    private int sum;//模板View的个数
    private ArrayList<ChannelInfo> list;
    /**
     * Stays null if no camera in NewMultiViewActivity.CameraList matches the UID; binding then
     * logs and skips the video setup.
     */
    private MyCamera mCamera;

    /**
     * Only deviceInfo.UID is stored, and onCreate finds the DeviceInfo again by that UID. ch_count
     * becomes mViewCount (slots per page), View becomes views and moduleViews becomes sum.
     */
    public static MyFragment newInstance(DeviceInfo deviceInfo, ArrayList<ChannelInfo> list, int page, int ch_count, int View, int moduleViews, int columnCount, boolean isSame) {
        MyFragment myFragment = new MyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", deviceInfo.UID);
        bundle.putParcelableArrayList("list", list);
        bundle.putInt("page", page);
        bundle.putInt("count", ch_count);
        bundle.putInt("views", View);
        bundle.putInt("sum", moduleViews);
        bundle.putInt("columnCount", columnCount);
        bundle.putBoolean("isSame", isSame);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "--[onCreateView]--");
        // Kept in a field because the grid is built in onResume, not here.
        view = inflater.inflate(R.layout.my_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "--[onCreate]--");
        // With a retained instance onCreate is not rerun on rotation, so the slot arrays filled
        // below persist.
        setRetainInstance(true);//保存数据即使切换横竖屏
        // Must exist before any binding, since onBindViewHolder posts CHANNEL_NOT_CONNECT checks
        // through it.
        handler = new BaseHandler<>(mHandlerCallBack);

        String uid = null;
        Bundle bundle = getArguments();
        if (null != bundle) {
            uid = bundle.getString("uid");
            list = bundle.getParcelableArrayList("list");
            page = bundle.getInt("page");
            mViewCount = bundle.getInt("count");
            views = bundle.getInt("views");
            sum = bundle.getInt("sum");
            columnCount = bundle.getInt("columnCount");
            isSame = bundle.getBoolean("isSame");
        }

        // Case-insensitive UID match, first hit wins; with no hit mDevice stays null.
        for (DeviceInfo temp : NewMultiViewActivity.DeviceList) {
            if (uid.equalsIgnoreCase(temp.UID)) {
                mDevice = temp;
                break;
            }
        }

        for (MyCamera cam : NewMultiViewActivity.CameraList) {
            if (uid.equalsIgnoreCase(cam.getUID())) {
                mCamera = cam;
                Log.i(TAG, "ChannelFragment: registerIOTCListener");
                break;
            }
        }

        // Slot = MonitorIndex - mViewCount * page; e.g. mViewCount 4, page 2, MonitorIndex 9 gives
        // slot 1. The slot indexes the 32-entry arrays directly, and slots with no ChannelInfo
        // stay null and render as placeholders.
        for (ChannelInfo channelInfo : list) {
            int index = channelInfo.MonitorIndex - mViewCount * page;
            marrChannelInfo[index] = channelInfo;
            mnSelChannelID[index] = channelInfo.ChannelIndex;
            Log.i(TAG, "Size = " + list.size() + "，ChannelIndex = " + channelInfo.ChannelIndex + ", ChannelName = " + channelInfo.ChannelName + "，MonitorIndex = " + channelInfo.MonitorIndex + "，ViewCount = " + mViewCount + "，page = " + page + "，index = " + index);
        }
        // Pool used by stopshowAll to run the stop calls off the calling thread.
        mThreadPoolProxy = new ThreadPoolProxy(2, 3, 10000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and creates a fresh adapter, so all cells are rebound: old monitors
        // are detached and connections rechecked.
        initView(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cells bound while this is false do not attach or start video until
        // startCurrentView(true) or startshowCurrentView.
        isNowStartShow = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Views of one item_monitor cell; viewType is not used.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final VideoMonitor mVideoMonitor;
        private final ImageButton placebtn;
        private final ImageView imageView, hasInfo;
        private final TextView channelName;

        public ViewHolder(ViewGroup parent, int viewType) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_monitor, parent, false));
            mVideoMonitor = (VideoMonitor) itemView.findViewById(R.id.mVideoMonitor);
            placebtn = (ImageButton) itemView.findViewById(R.id.btn_monitor_place);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            hasInfo = (ImageView) itemView.findViewById(R.id.iv_has_info);
        }
    }

    /**
     * Cell count and spans come from DemoUtils.moarItems(sum, views, columnCount - 1, isSame).
     */
    private void initView(View view) {
        Log.i(TAG, "--[initView]--");
        recyclerView = (AsymmetricRecyclerView) view.findViewById(R.id.recyclerView);
        DemoUtils demoUtils = new DemoUtils();
        adapter = new RecyclerViewAdapter(demoUtils.moarItems(sum, views, columnCount - 1, isSame));
        recyclerView.setRequestedColumnCount(columnCount);
        recyclerView.setDebugging(true);
        //格子之间的空隙
        recyclerView.setRequestedHorizontalSpacing(Utils.dpToPx(getActivity(), 3));
        // Decoration is only added when none is present, because this runs on every resume against
        // the same RecyclerView and repeated adds would stack the padding.
        RecyclerView.ItemDecoration itemDecoration =
                recyclerView.getItemDecorationCount() > 0 ?
                        recyclerView.getItemDecorationAt(0) : null;
        if (itemDecoration == null) {
            recyclerView.addItemDecoration(
                    new SpacesItemDecoration(
                            getResources().getDimensionPixelSize(R.dimen.recycler_padding)));
        }
        // The inner adapter stays in the adapter field so startCurrentView can call
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(new AsymmetricRecyclerViewAdapter<>(getActivity(),
                recyclerView, adapter));
    }


    /**
     * Item count comes from the DemoItem list, but cell content is read from the fragment's slot
     * arrays by position, so position is treated as the page-local slot.
     */
    class RecyclerViewAdapter extends AGVRecyclerViewAdapter<ViewHolder> {
        private final List<DemoItem> items;

        RecyclerViewAdapter(List<DemoItem> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The monitor previously recorded for this slot may belong to another holder, so it is
            // detached before the slot is rebound.
            if (null != marrMonitor[position]) {
                marrMonitor[position].TK_deattachCamera();
            }
            final int index = position;
            // Recording the views per slot lets changePlaceBtn, stopshowAll, the handler and
            // delayRunstartshow reach them later.
            mImageViews[position] = holder.imageView;
            marrChannelText[position] = holder.channelName;
            marrPlacebtn[position] = holder.placebtn;
            if (marrChannelInfo[position] != null) {
                if (mCamera != null) {
                    holder.placebtn.setVisibility(View.GONE);
                    holder.mVideoMonitor.setVisibility(View.VISIBLE);
                    holder.hasInfo.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.channelName.setVisibility(View.VISIBLE);

                    marrChannelText[index].setText(marrChannelInfo[index].getChannelName());

                    // The camera's last cached frame is shown as the background until live video
                    // arrives.
                    Bitmap bitmap = mCamera.getLastBitmap(marrChannelInfo[index].ChannelIndex);
                    if (bitmap != null) {
                        mImageViews[position].setBackground(new BitmapDrawable(getResources(), bitmap));
                    }

                    // An unconnected channel is started, and 5000 ms later the handler rechecks it
                    // and stops the show if it is still down.
                    int channelIndex = mnSelChannelID[position];
                    if (mCamera != null && !mCamera.TK_isChannelConnected(channelIndex)) {
                        mCamera.TK_start(channelIndex);
                        Message message = handler.obtainMessage(CHANNEL_NOT_CONNECT);
                        message.arg1 = position;
                        handler.sendMessageDelayed(message, 5000);
                    }

                    marrMonitor[index] = holder.mVideoMonitor;

                    // Tapping the monitor opens live view for this slot.
                    holder.mVideoMonitor.TK_setMonitorListener(new InterfaceCtrl.SimpleMonitorListener() {
                        @Override
                        public void returnScaleLevel(float b) {
                        }

                        @Override
                        public void OnClick() {
                            Log.i(TAG, "--硬解，进入LiveView--");
                            intentLiveView(index);
                        }

                        @Override
                        public void monitorIsReady(int channel, boolean status) {
                        }
                    });
                    // Video is attached and shown only while the fragment is flagged active and
                    // the session is up; otherwise delayRunstartshow does it later.
                    if (isNowStartShow && mCamera.TK_isSessionConnected()) {
                        marrMonitor[index].TK_attachCamera(mCamera, channelIndex);
                        Log.e(TAG, "startShow: mnSelChannelID:" + channelIndex + ", isRunSoft：" + HomeFragment.isRunSoft);
                        mCamera.TK_startShow(channelIndex, true, HomeFragment.isRunSoft, true);
                    }
                } else {
                    Log.e(TAG, "---Camera为null，不显示画面, position = " + position);
                }
            } else {
                // An empty slot shows only the "+" button.
                Log.e(TAG, "---视频信息为null，不显示画面, position = " + position);
                holder.placebtn.setVisibility(View.VISIBLE);
                holder.hasInfo.setVisibility(View.GONE);
                holder.mVideoMonitor.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.channelName.setVisibility(View.GONE);
            }
            // Every cell's button gets a click listener, but intentChannelList and changePlaceBtn
            // act only on empty slots.
            final ImageButton mFbtn = holder.placebtn;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //+按钮的点击事件
                    mFbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intentChannelList(index);
                        }
                    });
                    changePlaceBtn(index);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AsymmetricItem getItem(int position) {
            return items.get(position);
        }
    }

    private final int CHANNEL_NOT_CONNECT = 10;
    private int mViewCount = 0;
    /**
     * Capacity of every per-slot array; slot indices must stay below 32.
     */
    private final int MultiView_NUM = 32;
    private TextView[] marrChannelText = new TextView[MultiView_NUM];
    private SharedPreferences mCodecSettings;
    private VideoMonitor[] marrMonitor = new VideoMonitor[MultiView_NUM];
    private ImageView[] mImageViews = new ImageView[MultiView_NUM];

    private ImageButton[] marrPlacebtn = new ImageButton[MultiView_NUM];

    /**
     * No-op for assigned slots; for empty ones it hides the monitor and name and sets the add
     * icon.
     */
    private void changePlaceBtn(int index) {
        if (marrChannelInfo[index] == null) {
            if (null != marrMonitor[index]) {
                marrMonitor[index].setVisibility(View.GONE);
            }
            if (null != marrChannelText[index]) {
                marrChannelText[index].setVisibility(View.GONE);
            }
            if (null != marrPlacebtn[index]) {
                marrPlacebtn[index].setImageResource(R.drawable.btn_add_dvr_device_switch);
            }
        }
    }

    /**
     * Passes the global monitor index, e.g. page 2, mViewCount 4, slot 1 gives 9. The picker is
     * started from this fragment with request code 0.
     */
    private void intentChannelList(int index) {
        if (marrChannelInfo[index] == null) {
            Log.i(TAG, "addChannel: index=" + (page * mViewCount + index));

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", mDevice.UID);
            bundle.putInt("MonitorIndex", page * mViewCount + index);
            bundle.putString("dev_nickname", mDevice.NickName);

            intent.putExtras(bundle);
            intent.setClass(getActivity(), SelectChannelActivity.class);
            startActivityForResult(intent, 0);
        }
    }


    /**
     * Unlike intentChannelList, MonitorIndex here is the page-local slot. The activity starts
     * DvrLiveViewNewActivity with request code 1, so the result goes to the activity.
     */
    private void intentLiveView(int index) {
        Log.i(TAG, "跳转：index = " + index + ", info = " + marrChannelInfo[index]);

        if (marrChannelInfo[index] == null) {
            return;
        }
        Log.i(TAG, "index = " + index + "，SelChannelID = " + mnSelChannelID[index]);
        // The frame is saved before stopshowAll queues the stops, which run later on the pool
        // thread.
        mStopShowSnapshot(mnSelChannelID[index]);
        stopshowAll();

        Bundle bundle = new Bundle();
        bundle.putString("dev_uid", mDevice.UID);
        bundle.putString("dev_uuid", mDevice.UUID);
        bundle.putString("dev_nickname", mDevice.NickName);
        // The connected status string is passed whatever the actual session state.
        bundle.putString("conn_status", getString(R.string.connstus_connected));
        bundle.putString("view_acc", mDevice.View_Account);
        bundle.putString("view_pwd", mDevice.View_Password);
        bundle.putInt("camera_channel", mnSelChannelID[index]);
        bundle.putInt("MonitorIndex", index);
        bundle.putString("OriginallyUID", mDevice.UID);
        bundle.putInt("OriginallyChannelIndex", mnSelChannelID[index]);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), DvrLiveViewNewActivity.class);
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * A null entry marks an empty slot.
     */
    private ChannelInfo[] marrChannelInfo = new ChannelInfo[MultiView_NUM];
    /**
     * Camera channel per slot; empty slots keep the default 0.
     */
    private int[] mnSelChannelID = new int[MultiView_NUM];

    /*
     * Saves the channel's current frame as Thumbnail/<uid>/CH<n>/Snapshot/Snapshot.png
     */
    public void mStopShowSnapshot(int mSelectedChannel) {

        String SDCardRoot = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/";
        File snapshot_pic = null;
        File fst_dir = new File(SDCardRoot + "Thumbnail" + "/");
        File f_dir = new File(fst_dir.getAbsolutePath() + File.separator
                + mCamera.getUID());
        File d1 = new File(f_dir.getAbsolutePath() + File.separator + "Snapshot");
        File channelDir = new File(f_dir.getAbsolutePath() + File.separator + "CH"
                + (mSelectedChannel + 1));
        File d2 = new File(channelDir.getAbsolutePath() + File.separator + "Snapshot");
        if (!fst_dir.exists()) {
            try {
                fst_dir.mkdir();
            } catch (SecurityException se) {
            }
        }
        if (!f_dir.exists()) {
            try {
                f_dir.mkdir();
            } catch (SecurityException se) {
            }
        }
        if (!channelDir.exists()) {
            try {
                channelDir.mkdir();
            } catch (SecurityException se) {
            }
        }
        if (!d1.exists()) {
            try {
                d1.mkdir();
            } catch (SecurityException se) {
            }
        }
        if (!d2.exists()) {
            try {
                d2.mkdir();
            } catch (SecurityException se) {
            }
        }
        snapshot_pic = new File(d2.getAbsoluteFile() + File.separator
                + "Snapshot.png");
        mCamera.TK_setSnapshotByCurrentBitmap(mSelectedChannel,
                snapshot_pic.getAbsolutePath(), 0);
        Debug_Log.i("channelfrg",
                "==== StopShowSnapshot setSnapshot ==== mViewCount = " + mViewCount
                        + "  mSelectedChannel = " + mSelectedChannel);

    }

    private ThreadPoolProxy mThreadPoolProxy;

    /**
     * Returns at once; the work runs on the pool thread over the first mViewCount slots, skipping
     * empty ones, detaching any bound monitor and stopping the channel. It does nothing before
     * onCreate has created the pool.
     */
    public void stopshowAll() {
        if (null != mThreadPoolProxy) {
            mThreadPoolProxy.submit(new Runnable() {
                @Override
                public void run() {
                    if (null != mCamera) {
                        for (int j = 0; j < mViewCount; j++) {
                            if ((marrChannelInfo[j]) == null || null == mnSelChannelID) {
                                continue;
                            }
                            if (null != marrMonitor[j]) {
                                marrMonitor[j].TK_deattachCamera();
                                Log.i(TAG, "[stopshowAll soft]-mnSelChannel=" + mnSelChannelID[j]);

                            }
                            LogUtils.I("IOTCamera_MyFragment", "stopshowAll    stopShow ");
                            mCamera.TK_stopShow(mnSelChannelID[j]);
                        }
                    } else {
                        Log.i(TAG, "stopshowAll: mCamera==null");
                    }
                }
            });
        }
    }


    /**
     * Pending delayed start from startshowCurrentView, kept so it can be cancelled.
     */
    private ScheduledFuture delayRunstartshowFuture = null;

    /**
     * Rebinding every cell makes the bind path apply the new flag, attaching and starting video
     * when true.
     */
    public void startCurrentView(boolean isStartShow) {
        isNowStartShow = isStartShow;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Any pending run is cancelled first, so at most one delayed start is outstanding.
     */
    public void startshowCurrentView(long delayTime) {
        reMoveDelayRunIframe();
        delayRunstartshowFuture = ThreadPoolProxy.schedule(delayRunstartshow, delayTime);
    }


    public void reMoveDelayRunIframe() {
        if (delayRunstartshowFuture != null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunIframe ====");
            // cancel(true) also interrupts a run already in progress.
            delayRunstartshowFuture.cancel(true);
            delayRunstartshowFuture = null;
        }
    }


    private Handler handler = null;
    @SuppressWarnings("HandlerLeak")
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
        @Override
        public void callBack(Message msg) {
            switch (msg.what) {
                case CHANNEL_NOT_CONNECT:
                    // arg1 carries the slot set in onBindViewHolder; the channel is read from the
                    // slot when the message is handled.
                    final int nMonitorIndex = msg.arg1;
                    final int mChannel = mnSelChannelID[nMonitorIndex];
                    // Skipped once the fragment is detached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Connection is checked again when this runs; a channel that
                                // connected in the meantime is left alone.
                                if (mCamera != null && !mCamera.TK_isChannelConnected(mChannel)) {
                                    if (marrMonitor[nMonitorIndex] != null) {
                                        marrMonitor[nMonitorIndex].TK_deattachCamera();
                                    }
                                    LogUtils.I("IOTCamera_MyFragment", "CHANNEL_NOT_CONNECT    stopShow ");
                                    mCamera.TK_stopShow(mChannel);
                                }
                            }
                        });
                    }
            }
        }
    };

    private boolean isNowStartShow = false;

    /**
     * Attaches and starts every assigned slot among the first mViewCount while the session is
     * connected. Unlike the bind path it does not check isNowStartShow, and it attaches a monitor
     * only when one was recorded for the slot.
     */
    private Runnable delayRunstartshow = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < mViewCount; i++) {
                if (null != mCamera && marrChannelInfo[i] != null) {
                    int channelIndex = mnSelChannelID[i];
                    if (mCamera.TK_isSessionConnected()) {
                        if (marrMonitor[i] != null) {
                            marrMonitor[i].TK_attachCamera(mCamera, channelIndex);
                        }
                        Log.e(TAG, "startShow: mnSelChannelID:" + mnSelChannelID[i] + ", isRunSoft：" + HomeFragment.isRunSoft);
                        mCamera.TK_startShow(mnSelChannelID[i], true, HomeFragment.isRunSoft, true);
                    }
                }
            }

        }
    };
}
