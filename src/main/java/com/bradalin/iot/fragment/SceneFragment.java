/*
 * Shows a paged list of alarm and detection records for the signed-in user, filtered by device,
 * alarm type and day, and lets the user view, check and delete them. Creating the view runs
 * initView, which binds the widgets and then calls initData; initData wires the filters and the
 * calendar and sends the first list request. Each onResume asks for the days that have records,
 * marks messages read and reloads the device list. All list loads go through
 * requestMotionDetectionListData, which reads the shared filter fields (startTime, alarmType,
 * mdeviceNo or deviceDetailVo) and the paging fields page and lastId, so every handler that
 * changes a filter sets page to 1 before calling it. In login mode, as DataUtil.getLoginMode
 * reports it, the network methods return early and a panel that leads to the login screen is shown
 * instead.
 */
package com.bradalin.iot.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.soldavex.iotc.R;
import com.bradalin.common.dto.BaseListVo;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.fragment.base.BaseFragment;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.SnapshotLocalActivity;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.adapter.DetectionAllImageAdapter;
import com.bradalin.iot.adapter.RlSearchAlarmTypeAdapter;
import com.bradalin.iot.adapter.RlSearchDeviceAdapter;
import com.bradalin.iot.bean.CloudHaveVideoDateBean;
import com.bradalin.iot.bean.CloudHistoryPlayBackBean;
import com.bradalin.iot.bean.MotionDetectionVideoBean;
import com.bradalin.iot.bean.Snapshot;
import com.bradalin.iot.model.AlarmType;
import com.bradalin.iot.model.DeviceDetailVo;
import com.bradalin.iot.model.DeviceVo;
import com.bradalin.iot.model.MsgUnreadVo;
import com.bradalin.iot.util.DataUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Holds three filter popups (device list, alarm-type list, calendar); opening any one from its
 * header closes the other two. Edit mode is not a separate field: it lives in the selected state
 * of wTvRight, and the select-all state lives in the selected state of wTvBack.
 */
public class SceneFragment extends BaseFragment {
    private static final String TAG = "MainFragment";
    private View rootView;
    private CalendarView wCalendar;
    private LayoutInflater inflater;

    private RelativeLayout wRlNoMsg;
    private TextView wTvTitle;
    private LinearLayout wLyDeviceFilter;
    private View wViewLine;
    private LinearLayout wLyFilter;
    private TextView wTvDeviceFilter;
    private TextView wTvTypeFilter;
    private RelativeLayout wLyListSearch;
    private RelativeLayout wLyListAlarm;
    private TextView wTvTiemFilter;
    private TextView wTvVideoNull;
    private RelativeLayout wLyCalendar;
    private ImageView wImCalenderPrevious;
    private TextView wTvCalenderTitle;
    private ImageView wImCalenderNext;
    private RecyclerView wListSearchDevice;
    private RecyclerView wListSearchAlarm;
    private ImageView wTvRight;
    private ImageView wTvBack;
    private ImageView wImFilterDeviceTitle;
    private ImageView wImFilterTypeTitle;
    private ImageView wImFilterTiemTitle;
    private LinearLayout wLyNoLogin;
    private LinearLayout wLyCalenderTitle;
    private LinearLayout wLyTypeTitle;
    private RelativeLayout wLyDelete;

    private DetectionAllImageAdapter adapter;
    private RlSearchDeviceAdapter rlSearchDeviceAdapter;
    private RlSearchAlarmTypeAdapter rlSearchAlarmTypeAdapter;
    /**
     * Rebuilt from scratch in initData and again in loadDataDevice. It holds mType values "0", "1"
     * and "3", plus "2" only when some device matched the pid check, so a row index is not the
     * same as its type number.
     */
    private List<AlarmType> alarmTypes = new ArrayList<>();
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    /**
     * Rows shown by the detection adapter. The code only changes this list in place (clear,
     * addAll, removeAll, per-item flags) and then calls notifyDataSetChanged, so the adapter and
     * the fragment keep working on one list.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists = new ArrayList<>();

    public static SceneFragment newInstance() {
        return new SceneFragment();
    }

    /**
     * Today as yyyyMMdd, fixed when the view is created; date holds the chosen day in the same
     * form, so a plain string compare tells whether the filter is on today.
     */
    private String currentDate;
    private String date;
    private RefreshLayout refreshLayout;
    /**
     * Server alarm-type filter. The value 0 means no alarmType parameter is sent at all.
     */
    private int alarmType;
    /**
     * Set to true when any device's pid equals the fixed value checked in initData and
     * loadDataDevice. No code here sets it back to false, so once set it stays true for the life
     * of the fragment.
     */
    private boolean isMenLin;

    /**
     * Last RecyclerView scroll state, recorded by the scroll listener; the calendar popup opens
     * only while this is SCROLL_STATE_IDLE.
     */
    private int mNewState;
    /**
     * selectorYear and selectorMonth track the month shown in the calendar header by hand, because
     * the header text is built from them and not read back from the calendar.
     */
    private int selectorYear;
    private int selectorMonth;
    /**
     * Position relative to the starting month, which counts as 1. The next arrow hides at 2 and
     * the previous arrow hides at 0, so the user can move between the month before and the month
     * after the current one.
     */
    private int clickTag = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_scene, container, false);
        }
        // Uses the default locale and time zone; month 3 and day 7 give "0307" at the end of the
        // string, which matches the form onCalendarSelect builds for date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        currentDate=simpleDateFormat.format(new Date(System.currentTimeMillis()));
        date=currentDate;

        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //设备
    List<DeviceVo> deviceDataLists = new ArrayList<>();


    /**
     * Sends three independent requests with no set order between their replies. loadDataDevice
     * also resets the device list to its "all" entry and rebuilds the alarm types each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestHaveImageDate();
        messagAllRead();
        loadDataDevice();//加载设备
    }

    @Override
    public void initData() {
        wTvTitle.setText(R.string.str_detect_alarm_records);
        rlSearchDeviceAdapter = new RlSearchDeviceAdapter(getActivity(), deviceDataLists);
        wListSearchDevice.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        wListSearchDevice.setAdapter(rlSearchDeviceAdapter);
        // If any device in the list has this pid, the doorbell alarm type is kept in the filter
        // below.
        for (int j = 0; j < deviceDataLists.size(); j++) {
            if ("00230001".equals(deviceDataLists.get(j).getPid())) {
                isMenLin = true;
            }
        }

        alarmTypes.clear();
        // Builds type rows "0" to "3" with "0" preselected. Without the pid match, index 2 is
        // skipped, so the list holds three rows with types "0", "1" and "3"; with the match it
        // holds all four.
        for (int i = 0; i < 4; i++) {
            AlarmType item = new AlarmType();
            item.setmType(i + "");
            if (i == 0) {
                item.setIsSelect(true);
            } else {
                item.setIsSelect(false);
            }
            if (isMenLin) {
                alarmTypes.add(item);
            } else {
                if (i != 2) {
                    alarmTypes.add(item);
                }
            }

        }


        // Single-column grid, which lays the type rows out as a vertical list like the device list
        // above.
        rlSearchAlarmTypeAdapter = new RlSearchAlarmTypeAdapter(getActivity(), alarmTypes);
        wListSearchAlarm.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        wListSearchAlarm.setAdapter(rlSearchAlarmTypeAdapter);


        //选择
        adapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (motionDetectionVideolists.get(i).isChecked()) {
                    motionDetectionVideolists.get(i).setChecked(false);
                } else {
                    motionDetectionVideolists.get(i).setChecked(true);
                }

                adapter.notifyDataSetChanged();
            }

        });
        //点击查看详情
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ArrayList<Snapshot> snapshots = new ArrayList<>();
                int position = 0;
                for (int j = 0; j < motionDetectionVideolists.size(); j++) {
                    MotionDetectionVideoBean bean = motionDetectionVideolists.get(j);

                    if (motionDetectionVideolists.get(j).getTid() == motionDetectionVideolists.get(i).getTid()) {
                        position = j;
                    }
                    Snapshot sp = new Snapshot();
                    // createDate is in milliseconds and the snapshot takes whole seconds as a
                    // string; for example 1700000000123 becomes "1700000000".
                    sp.setDateTime(bean.getCreateDate()/1000+"");//时间
                    sp.setUid(null);
                    sp.setFileName(null);
                    sp.setPath(bean.getAttach());
                    sp.setTid(bean.getTid());
                    sp.setRemark(bean.getRemark());
                    snapshots.add(sp);
                }

                String attach = motionDetectionVideolists.get(i).getAttach();
                // Only records whose attachment type is "jpg" open the snapshot viewer. Other
                // records show a toast when their attachment is empty and do nothing here
                // otherwise.
                if ("jpg".equals(motionDetectionVideolists.get(i).getAttachType())) {
                    SnapshotLocalActivity.start(getActivity(), snapshots, position, 1, 16);
                } else if (!StringUtils.isNotEmpty(attach)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.str_no_video_tip));
                }
            }
        });
        //删除单个
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                //显示警告框
                new AlertDialog.Builder(getActivity()).setTitle(R.string.str_tip)
                        .setMessage(getString(R.string.str_del_all_image)).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //删除提交到服务器
                        messageDel(motionDetectionVideolists.get(i).getTid(), i);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
                return false;
            }
        });

        rlSearchDeviceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //隐藏列表
                oldDeviceNo = mdeviceNo;
                wLyListSearch.setVisibility(View.GONE);


                //重置所有为false
                for (int j = 0; j < deviceDataLists.size(); j++) {
                    deviceDataLists.get(j).setSelect(false);
                }
                //选中的为true
                deviceDataLists.get(i).setSelect(true);
                //刷新列表。
                rlSearchDeviceAdapter.notifyDataSetChanged();

                //改变图标
                wImFilterDeviceTitle.setSelected(false);

                mdeviceNo = deviceDataLists.get(i).getDeviceNo();

                // Reloads when the new number is null or differs from the previous one. Picking
                // the device that is already active closes the popup without a request, while
                // choosing an entry with a null number always reloads.
                if (mdeviceNo == null || !mdeviceNo.equals(oldDeviceNo)) {
                    // TextUtils.isEmpty treats null and "" alike, so an entry without a device
                    // number is labelled as all devices.
                    if (TextUtils.isEmpty(mdeviceNo)) {
                        wTvDeviceFilter.setText(getString(R.string.str_all_device));
                    } else {
                        wTvDeviceFilter.setText(deviceDataLists.get(i).getDeviceName());
                    }
                    page = 1;
                    //请求数据
                    requestMotionDetectionListData(null);
                }
            }
        });

        //报警类型筛选回调
        rlSearchAlarmTypeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                wLyListAlarm.setVisibility(View.GONE);
                alarmType = Integer.parseInt(alarmTypes.get(i).getmType());

                for (int j = 0; j < alarmTypes.size(); j++) {
                    alarmTypes.get(j).setIsSelect(false);
                }
                alarmTypes.get(i).setIsSelect(true);
                //刷新列表。
                rlSearchAlarmTypeAdapter.notifyDataSetChanged();

                //改变图标
                wImFilterTypeTitle.setSelected(false);


                // Sets the header label from the same mType string, so the label always matches
                // the request's alarmType.
                switch (alarmTypes.get(i).getmType()) {
                    case "0":
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_all));
                        break;
                    case "1":
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_jingguo));
                        break;
                    case "2":
                        wTvTypeFilter.setText(getString(R.string.str_alarm_type_anmenlig));
                        break;
                    case "3":
                        wTvTypeFilter.setText(getString(R.string.str_motion_detection));
                        break;
                    default:
                        break;
                }

                page = 1;
                //请求数据
                requestMotionDetectionListData(null);
            }
        });
        //日历
        wCalendar.setCalendarItemHeight(90);
        //禁止手势滑动切换月份
        wCalendar.setMonthViewScrollable(false);
        //选中日期监听
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                String month;
                if (calendar.getMonth() < 10) {
                    month = "0" + calendar.getMonth();
                } else {
                    month = "" + calendar.getMonth();
                }
                String day;
                if (calendar.getDay() < 10) {
                    day = "0" + calendar.getDay();
                } else {
                    day = "" + calendar.getDay();
                }


                date = calendar.getYear() + month + day;


                // Closes the calendar popup and resets its header state before loading, so the new
                // list is not hidden behind the popup.
                wLyCalendar.setVisibility(View.GONE);
                wLyCalenderTitle.setSelected(false);
                mCloudVideoDataList.clear();
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_video_loading_tips));

                // Shows the today label when the chosen day equals the creation day; otherwise it
                // shows the day as year-month-day with the padded parts.
                if (currentDate.equals(date)) {
                    wTvTiemFilter.setText(R.string.str_today);
                } else {

                    int year = calendar.getYear();
                    wTvTiemFilter.setText(year + "-" + month + "-" + day);
                }

                startTime = calendar.getYear() + "-" + month + "-" + day;
                // A new day is a new filter, so paging restarts at page 1 and lastId will be reset
                // to 0.
                page = 1;
                //请求数据
                requestMotionDetectionListData(null);
            }
        });
        //禁止选择当前时间之后的日期
        wCalendar.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
                    return true;

                } else {
                    return false;
                }

            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

            }
        });

        // The month number is not zero-padded here, unlike the request dates.
        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year) + wCalendar.getCurMonth() + getString(R.string.calendar_month));

        // Seeds the manual month tracking with the month the calendar first shows, matching
        // clickTag's starting value of 1.
        selectorYear = wCalendar.getCurYear();
        selectorMonth = wCalendar.getCurMonth();

        //指定了设备时锁定设备筛选
        if (deviceDetailVo != null) {
            wTvDeviceFilter.setText(deviceDetailVo.getDeviceName());
            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
            wLyDeviceFilter.setEnabled(false);
            wImFilterDeviceTitle.setVisibility(View.GONE);
        }
        // Defaults the day filter to today's date, so the first list request asks only for today's
        // records.
        String curMonth = wCalendar.getCurMonth() < 10 ? "0" + wCalendar.getCurMonth() : wCalendar.getCurMonth() + "";
        String curDay = wCalendar.getCurDay() < 10 ? "0" + wCalendar.getCurDay() : wCalendar.getCurDay() + "";
        startTime = wCalendar.getCurYear() + "-" + curMonth + "-" + curDay;

        page = 1;
        //请求数据
        requestMotionDetectionListData(null);

        wLyNoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().finish();
                AppManager.finishActivity(getActivity());
                DataUtil.setLoginMode(getActivity(), false);

                LoginActivityFirst.start(getActivity());
            }
        });
    }

    /**
     * True when the last page came back full (10 rows). Leaving edit mode and finishing a batch
     * delete restore load-more from this value.
     */
    private boolean enableLoadMore;//是否可以加载更多


    //点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.im_calender_next:
                    // Moves the calendar one month ahead and mirrors that in the header. Month 12
                    // plus 1 gives 13, which wraps to month 1 of the next year.
                    wCalendar.scrollToNext(true);
                    selectorMonth = selectorMonth + 1;

                    if (selectorMonth == 13) {
                        selectorYear = selectorYear + 1;
                        selectorMonth = 1;
                    }
                    wTvCalenderTitle.setText(
                            selectorYear +
                                    getString(R.string.calendar_year) +
                                    selectorMonth +
                                    getString(R.string.calendar_month)
                    );
                    // Reaching 2 means the month after the starting one, so the next arrow hides;
                    // the previous arrow always comes back.
                    clickTag = clickTag + 1;
                    if (clickTag == 2) {
                        wImCalenderNext.setVisibility(View.GONE);
                    }
                    wImCalenderPrevious.setVisibility(View.VISIBLE);
                    break;
                case R.id.im_calender_previous:

                    wCalendar.scrollToPre(true);
                    // Moves one month back; month 1 minus 1 gives 0, which wraps to month 12 of
                    // the previous year.
                    selectorMonth = selectorMonth - 1;
                    if (selectorMonth == 0) {
                        selectorYear = selectorYear - 1;
                        selectorMonth = 12;
                    }
                    wTvCalenderTitle.setText(
                            selectorYear +
                                    getString(R.string.calendar_year) +
                                    selectorMonth +
                                    getString(R.string.calendar_month)
                    );
                    // Reaching 0 means the month before the starting one, so the previous arrow
                    // hides; the next arrow always comes back.
                    clickTag = clickTag - 1;
                    if (clickTag == 0) {
                        wImCalenderPrevious.setVisibility(View.GONE);
                    }

                    wImCalenderNext.setVisibility(View.VISIBLE);
                    break;

                // A tap on the calendar overlay outside the calendar closes it.
                case R.id.ly_calendar:
                    wLyCalenderTitle.setSelected(false);
                    wLyCalendar.setVisibility(View.GONE);
                    break;
                case R.id.ly_calendar_title:
                    // Toggles the calendar popup. Opening it is refused with a toast while the
                    // list is still scrolling, so the popup cannot open over a moving list.
                    boolean isChecked = wLyCalenderTitle.isSelected();
                    if (isChecked) {
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    } else {
                        if (mNewState == RecyclerView.SCROLL_STATE_IDLE) {
                            //弹框显示
                            wLyCalenderTitle.setSelected(true);
                            wImFilterTiemTitle.setSelected(true);
                            wLyCalendar.setVisibility(View.VISIBLE);

                            // Limits selection to the span from the first day of 2010 through
                            // today.
                            wCalendar.setSelectCalendarRange(2010, 1, 1, wCalendar.getCurYear(), wCalendar.getCurMonth(), wCalendar.getCurDay());

                            // Closes the device and type popups so only the calendar is open.
                            wLyListSearch.setVisibility(View.GONE);
                            wImFilterDeviceTitle.setSelected(false);

                            wLyListAlarm.setVisibility(View.GONE);
                            wImFilterTypeTitle.setSelected(false);


                        } else {
                            ToastUtil.showToast(getActivity(), getString(R.string.sliding_prompt));
                        }
                    }
                    break;
                case R.id.ly_device_filter:
                    // Toggles the device popup; opening it closes the calendar and the type popup.
                    if (wLyListSearch.getVisibility() == View.VISIBLE) {
                        wLyListSearch.setVisibility(View.GONE);


                        //改变图标
                        wImFilterDeviceTitle.setSelected(false);

                    } else {
                        wLyListSearch.setVisibility(View.VISIBLE);

                        //改变图标
                        wImFilterDeviceTitle.setSelected(true);


                        //隐藏时间列表
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);

                        //隐藏报警类型列表
                        wLyListAlarm.setVisibility(View.GONE);
                        wImFilterTypeTitle.setSelected(false);

                    }
                    break;

                case R.id.ly_type_title:
                    // Toggles the type popup; opening it closes the calendar and the device popup.
                    if (wLyListAlarm.getVisibility() == View.VISIBLE) {
                        wLyListAlarm.setVisibility(View.GONE);


                        //改变图标
                        wImFilterTypeTitle.setSelected(false);

                    } else {
                        wLyListAlarm.setVisibility(View.VISIBLE);

                        //改变图标
                        wImFilterTypeTitle.setSelected(true);


                        //隐藏时间列表
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);

                        //隐藏设备类型
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);

                    }
                    break;
                case R.id.iv_right://右
                    // The selected state of this button is the edit-mode flag. This branch leaves
                    // edit mode: it clears the edit flags, turns refresh back on, sets load-more
                    // from the last page size and re-enables the filters.
                    if (wTvRight.isSelected()) {//true为删除
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        wTvRight.setSelected(false);
                        wTvRight.setImageResource(R.mipmap.im_edit_normal);

                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadMore(enableLoadMore);

                        // The device filter is enabled again only when no device is fixed by the
                        // intent and the list holds more than the synthetic "all" entry.
                        if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                            wLyDeviceFilter.setEnabled(true);
                            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        } else {
                            wLyDeviceFilter.setEnabled(false);
                        }
                        wLyCalenderTitle.setEnabled(true);
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_373737));

                        wLyDelete.setVisibility(View.GONE);

                        wTvBack.setVisibility(View.GONE);
                        wTvBack.setSelected(false);
                        wTvBack.setImageResource(R.mipmap.im_cancel_select_all);
                        // Tells other screens over EventBus, with this plain string, to show the
                        // bottom tabs again.
                        EventBus.getDefault().post("bottom_tab_visible");

                    } else {//false 为编辑
                        // Entering edit mode unchecks every row, so an earlier selection never
                        // carries into a new batch.
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(true);
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        // Refresh and load-more stay off while editing, so the list cannot change
                        // under the user's selection.
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);

                        wLyDeviceFilter.setEnabled(false);
                        wLyCalenderTitle.setEnabled(false);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wLyDelete.setVisibility(View.VISIBLE);
                        wTvRight.setSelected(true);
                        wTvRight.setImageResource(R.mipmap.im_edit);


                        // Closes the device and calendar popups and disables their headers; the
                        // type popup and its header are left as they are.
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);

                        wTvBack.setVisibility(View.VISIBLE);
                        // Asks other screens over EventBus to hide the bottom tabs while the
                        // delete bar is shown.
                        EventBus.getDefault().post("bottom_tab_gone");
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case R.id.im_left:
                    // Select-all toggle: its selected state records whether every row is currently
                    // checked; the icon is switched to match.
                    if (wTvBack.isSelected()) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        wTvBack.setSelected(false);
                        wTvBack.setImageResource(R.mipmap.im_cancel_select_all);

                    } else {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(true);
                        }
                        wTvBack.setSelected(true);
                        wTvBack.setImageResource(R.mipmap.im_select_all);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.ly_delete:
                    // Collects the checked rows' tids into the ids array and the same beans into a
                    // fresh removeMsg list, so dels can remove exactly these beans once the server
                    // confirms.
                    JSONArray ja = new JSONArray();
                    removeMsg = new ArrayList<>();
                    for (MotionDetectionVideoBean model : motionDetectionVideolists) {
                        if (model.isChecked()) {
                            ja.put(model.getTid());
                            removeMsg.add(model);
                        }
                    }
                    // With nothing checked, no dialog or request is made; a toast is shown
                    // instead.
                    if (ja.length() > 0) {
                        showDelDialog(ja);
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.str_no_data);
                    }
                    break;
            }
        }
    };


    /**
     * One-based page number; page 1 tells requestMotionDetectionListData to reset lastId and
     * replace the list rather than append.
     */
    private int page = 1;

    @Override
    public void initView() {
        rootView.findViewById(R.id.tv_left).setVisibility(View.GONE);
        wTvBack = rootView.findViewById(R.id.im_left);
        // Starts with the not-all-selected icon; the view itself stays hidden until edit mode.
        wTvBack.setImageResource(R.mipmap.im_cancel_select_all);
        wTvBack.setOnClickListener(onClickListener);

        wTvTitle = rootView.findViewById(R.id.tv_title);

        // Set only when the host activity was started with a DeviceDetailVo in "EXTRA_DATA";
        // MainActivity.start(Context, int) puts a tab index there instead.
        Object extra = getActivity().getIntent().getSerializableExtra("EXTRA_DATA");
        deviceDetailVo = extra instanceof DeviceDetailVo ? (DeviceDetailVo) extra : null;


        wLyDeviceFilter = rootView.findViewById(R.id.ly_device_filter);
        wViewLine = rootView.findViewById(R.id.view_line);
        wLyFilter = rootView.findViewById(R.id.ly_filter);
        wLyTypeTitle = rootView.findViewById(R.id.ly_type_title);
        wLyDeviceFilter.setOnClickListener(onClickListener);
        wLyTypeTitle.setOnClickListener(onClickListener);
        wTvDeviceFilter = rootView.findViewById(R.id.tv_device_filter);
        wTvTypeFilter = rootView.findViewById(R.id.tv_type_filter);
        wLyListSearch = rootView.findViewById(R.id.ly_list_search);
        wLyListAlarm = rootView.findViewById(R.id.ly_list_alarm);
        wTvTiemFilter = rootView.findViewById(R.id.tv_tiem_filter);
        wTvVideoNull = rootView.findViewById(R.id.tv_video_null);
        wLyCalendar = rootView.findViewById(R.id.ly_calendar);
        wLyCalendar.setOnClickListener(onClickListener);
        wLyCalenderTitle = rootView.findViewById(R.id.ly_calendar_title);
        wLyCalenderTitle.setOnClickListener(onClickListener);
        wCalendar = (CalendarView) rootView.findViewById(R.id.calendar);
        wImCalenderPrevious = rootView.findViewById(R.id.im_calender_previous);
        wImCalenderPrevious.setOnClickListener(onClickListener);
        wTvCalenderTitle = rootView.findViewById(R.id.tv_calender_title);
        wImCalenderNext = rootView.findViewById(R.id.im_calender_next);
        wImFilterTiemTitle = rootView.findViewById(R.id.im_filter_tiem_title);
        wImFilterDeviceTitle = rootView.findViewById(R.id.im_filter_device_title);
        wImFilterTypeTitle = rootView.findViewById(R.id.im_filter_type_title);

        wLyDelete = rootView.findViewById(R.id.ly_delete);
        wLyDelete.setOnClickListener(onClickListener);
        wImCalenderNext.setOnClickListener(onClickListener);


        // The record list and its adapter share motionDetectionVideolists, which the request
        // callbacks fill.
        RecyclerView wRecyclerView = rootView.findViewById(R.id.recyclerView);
        wRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DetectionAllImageAdapter(getActivity(), motionDetectionVideolists);
        wRecyclerView.setAdapter(adapter);
        wRlNoMsg = rootView.findViewById(R.id.rl_no_msg);


        wListSearchDevice = rootView.findViewById(R.id.list_search_device);
        wListSearchAlarm = rootView.findViewById(R.id.list_search_alarm);
        //刷新加载
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.color_f7f7f7);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // A pull to refresh restarts at page 1 and passes the layout, so the callback closes
            // the refresh animation and no progress dialog is shown.
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                page = 1;
                requestMotionDetectionListData(refreshLayout);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page = page + 1;
                requestMotionDetectionListData(refreshLayout);
            }
        });

        wRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;
            }
        });


        wLyListSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏
                wLyListSearch.setVisibility(View.GONE);
                //改变图标
                wImFilterDeviceTitle.setSelected(false);
                return true;
            }
        });
        wLyListAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏
                wLyListAlarm.setVisibility(View.GONE);
                //改变图标
                wImFilterTypeTitle.setSelected(false);
                return true;
            }
        });

        wLyNoLogin = rootView.findViewById(R.id.ly_no_login);
        // In login mode only the login panel is shown; the edit button is looked up and wired only
        // outside login mode.
        if (DataUtil.getLoginMode(getActivity())) {
            wLyNoLogin.setVisibility(View.VISIBLE);

        } else {
            wTvRight = rootView.findViewById(R.id.iv_right);
            wTvRight.setVisibility(View.VISIBLE);
            wTvRight.setImageResource(R.mipmap.im_edit_normal);
            wTvRight.setOnClickListener(onClickListener);
        }


        initData();
    }

    //点中的图片列表
    private List<MotionDetectionVideoBean> removeMsg = new ArrayList<>();

    /**
     * Tid of the last record loaded, sent with pageNo; it is set to 0 whenever page is 1.
     */
    long lastId = 0;
    /**
     * Device chosen in the device filter. It is sent only when deviceDetailVo supplies no device
     * number.
     */
    private String mdeviceNo;
    private String oldDeviceNo;
    /**
     * Device passed in through the intent, or null; when set it locks the device filter.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Day filter sent to the server as yyyy-MM-dd; when empty it is left out of the request.
     */
    private String startTime;

    public void requestMotionDetectionListData(final RefreshLayout refreshLayout) {
        // Makes no request in login mode, so no progress dialog appears either.
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }

        // A null refreshLayout means the call came from a filter, delete or first load rather than
        // a pull gesture, so a progress dialog is shown instead.
        if (refreshLayout == null) {
            DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_video_loading_tips));
        }

        RequestDataBase map = new RequestDataBase(getActivity());
        if (page == 1) {
            lastId = 0;
        }

        if (!TextUtils.isEmpty(startTime)) {
            map.put("startTime", startTime);
        }

        // Reads the stored account for the user id; the request is built from the account that is
        // current at call time.
        map.put("userId", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
        map.put("pageSize", 10);

        map.put("pageNo", page);//请求的页面
        map.put("lastId", lastId);//上一页最后一条id
        // Type 0 means all types, so the parameter is left out rather than sent as 0.
        if (alarmType != 0) {
            map.put("alarmType", alarmType); //0全部，1进入，2按门铃，3移动侦测
        }

        // Message type 3, the same value messagAllRead marks as read.
        map.put("type", "3");
        map.put("pageSize", 10);
        // The device fixed by the intent takes precedence over the filter choice; with neither, no
        // deviceNo is sent.
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            map.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else if (!TextUtils.isEmpty(mdeviceNo)) {
            map.put("deviceNo", mdeviceNo);
        }
        // The anonymous TypeToken subclass keeps the nested generic type, so the reply is parsed
        // into a page of MotionDetectionVideoBean rows.
        Type historyType = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.example:443/api/message/list", map, historyType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo entity = (BaseVo) obj;
                // The list is changed only when the reply's code is 2000.
                if (2000 == entity.getCode()) {
                    // Page 1 replaces the list and closes a pull refresh; later pages append and
                    // close load-more.
                    if (page == 1) {
                        motionDetectionVideolists.clear();
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadMore();
                        }

                    }

                    if (entity.getResult() != null) {
                        // Appends this page, then moves lastId to the tid of the new last row. For
                        // example, 10 rows ending with tid 57 set lastId to 57 and turn load-more
                        // on; a page of 4 rows turns it off.
                        motionDetectionVideolists.addAll((Collection) ((BaseListVo) entity.getResult()).getResult());
                        if (((List) ((BaseListVo) entity.getResult()).getResult()).size() > 0) {
                            lastId = motionDetectionVideolists.get(motionDetectionVideolists.size() - 1).getTid();
                        }
                        if (((List) ((BaseListVo) entity.getResult()).getResult()).size() < 10) {

                            enableLoadMore = false;

                        } else {
                            enableLoadMore = true;
                        }
                        // Shows the empty view and hides the edit button when nothing is loaded;
                        // otherwise it shows the edit button.
                        if (motionDetectionVideolists.size() > 0) {
                            wRlNoMsg.setVisibility(View.GONE);
                            wTvRight.setVisibility(View.VISIBLE);
                        } else {
                            wTvRight.setVisibility(View.GONE);
                            wRlNoMsg.setVisibility(View.VISIBLE);
                        }
                        // Uses the fragment's own refreshLayout field because the parameter is
                        // null for non-gesture loads.
                        SceneFragment.this.refreshLayout.setEnableLoadMore(enableLoadMore);
                    } else {
                        // A success code with no result shows the server's message and leaves the
                        // list as it was.
                        ToastUtil.showToast(getActivity(), entity.getMessage());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // Failures only close the gesture animations that were started. A failed load-more
                // steps page back by one so the next attempt asks for the same page.
                DialogMaker.dismissProgressDialog();
                if (refreshLayout != null) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        page = page - 1;
                        refreshLayout.finishLoadMore(false);
                    }
                }
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.str_phone_connection_failed));

            }
        });
    }


    /**
     * Fetches the days that have records and marks them on the calendar; when a device is fixed by
     * the intent, only that device's days are counted.
     */
    public void requestHaveImageDate() {
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        RequestDataBase base = new RequestDataBase(getActivity());

        if (deviceDetailVo != null) {
            if (deviceDetailVo.getDeviceNo() != null) {
                base.put("deviceNo", deviceDetailVo.getDeviceNo());
            }

        }

        Type historyType = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.example:443/api/device/detection/count", base, historyType, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object obj) {

                // Ends any running pull-refresh after a 1000 ms delay, reported as a success.
                refreshLayout.finishRefresh(1000, true, false);
                BaseVo entity = (BaseVo) obj;
                if (2000 == entity.getCode()) {//获取成功

                    HashMap<String, Calendar> map = new HashMap<>();
                    // Each day string is read by position: characters 0–3 are the year, 5–6 the
                    // month and 8–9 the day, so "yyyy-MM-dd" with month "03" and day "07" gives
                    // month 3 and day 7.
                    for (int i = 0; i < ((ArrayList) entity.getResult()).size(); i++) {
                        String date1 = ((CloudHaveVideoDateBean) ((ArrayList) entity.getResult()).get(i)).getDay();

                        int year = Integer.parseInt(date1.substring(0, 4));
                        int month = Integer.parseInt(date1.substring(5, 7));
                        int day = Integer.parseInt(date1.substring(8, 10));
                        // The key is the Calendar's own toString, so a day the server lists twice
                        // is marked only once.
                        map.put(getSchemeCalendar(year, month, day, 0xFF40db25, "").toString(),
                                getSchemeCalendar(year, month, day, 0xFF40db25, ""));
                    }
                    // Replaces all earlier marks with this reply's days.
                    wCalendar.setSchemeDate(map);
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.str_phone_connection_failed));
            }
        });

    }


    /**
     * 批量删除
     */
    private void dels(JSONArray ja) {
        // Sends the checked tids in one request. Local removal and leaving edit mode happen only
        // after the server answers with code 2000.
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        RequestDataBase map = new RequestDataBase(getActivity());
        map.put("ids", ja);

        Type mDeleteType = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        HttpUtil.getInstance().post("https://api.example:443/api/message/batch/delete", map, mDeleteType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();

                BaseVo entity = (BaseVo) obj;
                if (2000 == entity.getCode()) {
                    // Removes exactly the beans collected when delete was pressed, not whatever
                    // happens to be checked now.
                    if (removeMsg != null) {
                        motionDetectionVideolists.removeAll(removeMsg);
                    }

                    // If rows remain, they are shown again without edit controls. If the list is
                    // now empty, page 1 is reloaded from the server so later records fill the
                    // screen.
                    if (motionDetectionVideolists.size() > 0) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page = 1;
                        requestMotionDetectionListData(null);
                    }
                    // Leaves edit mode the same way the edit button's exit branch does, resetting
                    // the header icons and hiding the delete bar.
                    wTvRight.setSelected(false);
                    wTvRight.setImageResource(R.mipmap.im_edit_normal);

                    wTvBack.setSelected(false);
                    wTvBack.setImageResource(R.mipmap.im_cancel_select_all);
                    wTvBack.setVisibility(View.GONE);

                    wLyDelete.setVisibility(View.GONE);
                    wLyFilter.setVisibility(View.VISIBLE);

                    //设置能下拉刷新
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(enableLoadMore);

                    // Same rule as on leaving edit mode: the device filter is enabled only with no
                    // fixed device and at least one real device in the list.
                    if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                        wLyDeviceFilter.setEnabled(true);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                    } else {
                        wLyDeviceFilter.setEnabled(false);
                    }

                    wLyCalenderTitle.setEnabled(true);
                    EventBus.getDefault().post("bottom_tab_visible");
                    ToastUtil.showToast(getActivity(), R.string.str_del_success);
                } else {
                    ToastUtil.showToast(getActivity(), entity.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });


    }


    //加载设备
    private void loadDataDevice() {
        // Builds the device filter list: a synthetic "all" entry first, marked selected, followed
        // by the user's devices from the server.
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        // The list is cleared and refilled with only the "all" entry right away; the devices are
        // appended when the reply arrives.
        deviceDataLists.clear();
        DeviceVo item1 = new DeviceVo();
        item1.setDeviceName(getString(R.string.str_all));
        item1.setSelect(true);
        deviceDataLists.add(item1);

        Type homesType = new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType();
        HttpUtil.getInstance().get(String.format("https://api.example:443/api/device/user/%s", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId()), homesType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                BaseVo entity = (BaseVo) obj;

                // The reply code is not checked; any non-null result list is appended.
                List<DeviceVo> list = (List<DeviceVo>) entity.getResult();
                if (list != null) {
                    deviceDataLists.addAll(list);

                    //更新adapter
                    rlSearchDeviceAdapter.notifyDataSetChanged();

                    // Fewer than 2 entries means only the "all" entry, so the device filter is
                    // greyed out, disabled and its arrow hidden.
                    if (deviceDataLists.size() < 2) {
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));

                        wLyDeviceFilter.setEnabled(false);
                        wImFilterDeviceTitle.setVisibility(View.GONE);
                    }

                    // Rebuilds the alarm types using the real device list, so type "2" appears
                    // once a device with the matching pid is loaded.
                    alarmTypes.clear();
                    for (int j = 0; j < deviceDataLists.size(); j++) {
                        if ("00230001".equals(deviceDataLists.get(j).getPid())) {
                            isMenLin = true;
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        AlarmType item = new AlarmType();
                        item.setmType(i + "");
                        if (i == 0) {
                            item.setIsSelect(true);
                        } else {
                            item.setIsSelect(false);
                        }
                        if (isMenLin) {
                            alarmTypes.add(item);
                        } else {
                            if (i != 2) {
                                alarmTypes.add(item);
                            }
                        }

                    }

                    rlSearchAlarmTypeAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(String tag, Exception e) {

                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);

            }
        });
    }

    //将所有的消息设置成已读消息
    private void messagAllRead() {
        // Marks all type-3 messages as read, for the fixed device only when one was passed in,
        // then refreshes the unread count.
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        RequestDataBase map = new RequestDataBase(getActivity());
        map.put("type", 3);

        if (deviceDetailVo != null) {
            map.put("deviceNo", deviceDetailVo.getDeviceNo());//设备编号
        }


        Type mDeleteType = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.example:443/api/message/type/read", map, mDeleteType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();

                BaseVo entity = (BaseVo) obj;
                // Only a 2000 reply leads to the unread-count request; other codes show the
                // server's message.
                if (2000 == entity.getCode()) {
                    Log.d("消息已读--------》", "成功");
                    loadNewMessageData();
                } else {
                    ToastUtil.showToast(getActivity(), entity.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });


    }

    /**
     * 询问是否删除
     */
    private void showDelDialog(JSONArray ja) {

        //显示警告框
        new AlertDialog.Builder(getActivity()).setTitle(R.string.str_tip)
                .setMessage(getString(R.string.str_del_all_image)).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //删除提交到服务器
                dels(ja);
            }
        }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * Builds a calendar day carrying a mark colour and text, used both as the scheme map value
     * and, through toString, as its key.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);

        return calendar;
    }

    private void loadNewMessageData() {
        // Asks for the user's unread message count and stores its string form through AccountUtil;
        // failures and exceptions are ignored, so the stored value simply stays as it was.
        Type mType = new TypeToken<BaseVo<MsgUnreadVo>>() {
        }.getType();
        RequestDataBase base = new RequestDataBase(getActivity());
        base.put("userId", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
        base.put("read", 0);
        HttpUtil.getInstance().post("https://api.example:443/api/message/getMsgCount", base, mType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                if (obj != null) {
                    BaseVo<MsgUnreadVo> result = (BaseVo) obj;
                    if (2000 == result.getCode()) {
                        MsgUnreadVo msg = result.getResult();
                        if (msg != null) {
                            try {
                                AccountUtil.getInstance().saveUnreadMsg(getActivity(), msg.toString());
                            } catch (Exception e) {

                            }
                        }
                    }
                }

            }

            @Override
            public void onError(String tag, Exception e) {

            }
        });

    }


    //删除单个
    private void messageDel(long id, final int position) {
        // Deletes one record by tid. On success it reloads page 1 from the server instead of
        // removing the row locally.
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        RequestDataBase map = new RequestDataBase(getActivity());
        map.put("id", id);

        Type mDeleteType = new TypeToken<BaseVo>() {
        }.getType();
        if (DataUtil.getLoginMode(getActivity())) {
            return;
        }
        HttpUtil.getInstance().post("https://api.example:443/api/message/delete", map, mDeleteType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();

                BaseVo entity = (BaseVo) obj;
                if (2000 == entity.getCode()) {
                    // A reload from page 1 resets lastId, so the list is rebuilt from the newest
                    // records.
                    page = 1;
                    requestMotionDetectionListData(null);

                    ToastUtil.showToast(getActivity(), R.string.str_del_success);
                } else {
                    ToastUtil.showToast(getActivity(), entity.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again with a day other than the creation day selected, this
        // resets the filter to today, clears the calendar selection and reloads from page 1.
        // Nothing happens if today is already selected.
        if (!hidden) {//显示
            if (!currentDate.equals(date)) {
                date = currentDate;
                wCalendar.clearMultiSelect();
                wCalendar.clearSingleSelect();

                wTvTiemFilter.setText(R.string.str_today);


                // Pads month and day the same way initData does, so startTime keeps the yyyy-MM-dd
                // form.
                String month = wCalendar.getCurMonth() < 10 ? "0" + wCalendar.getCurMonth() : wCalendar.getCurMonth() + "";
                String day = wCalendar.getCurDay() < 10 ? "0" + wCalendar.getCurDay() : wCalendar.getCurDay() + "";
                startTime = wCalendar.getCurYear() + "-" + month + "-" + day;

                page = 1;
                //请求数据
                requestMotionDetectionListData(null);

            }
        }
    }
}
