/*
 * Shows the Wi-Fi networks a camera can see and lets the user move the camera onto one of them.
 * initView finds the camera in HomeFragment.CameraList by the intent's dev_uuid and dev_uid,
 * registers an IOTC listener and asks for the AP list. The listener forwards each control response
 * into the handler, which runs on the thread that created the activity. The handler parses the AP
 * list into list for WifiListAdapter and shows the connected network in a separate top row;
 * tapping a row sends the set-Wi-Fi command, with a password dialog unless enctype is 1. Each
 * request arms a 15-second timeout runnable that its response cancels, and onDestroy unregisters
 * the listener.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.soldavex.iotc.bean.WifiAPInfo;
import com.soldavex.iotc.camera.MyCamera;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.ArrayList;
import java.util.List;

public class WifiSettingActivity extends Activity {
    private static final String TAG = "WifiSettingActivity";

    /**
     * Camera matched in initView; it stays null when no entry matches, and every command path
     * checks for null before sending.
     */
    private MyCamera mCamera;
    private String devUUID;
    private String devUID;

    private RelativeLayout mLayoutSelected;
    private TextView mTvSelected;
    private ImageView mIvSelectedWifi;
    private ImageView mIvSelectedPwd;

    private ListView mListView;
    private WifiListAdapter mAdapter;
    private RelativeLayout mLayoutLoading;

    /**
     * Connected network as last reported by an AP entry with status 1; it keeps its value across
     * refreshes and is compared with every SSID in later lists.
     */
    private String currentSSID = "";
    /**
     * Signal bucket 0 to 3 from getSignal for the connected network, read when
     * MSG_UPDATE_CURRENT_SIGNAL is handled.
     */
    private byte currentSignal;
    /**
     * Encryption type of the connected network; the value 1 hides the lock icon in the top row.
     */
    private byte currentEnctype;

    /**
     * Backing data for WifiListAdapter, rebuilt on each AP-list response; the connected network is
     * kept out of it and shown in the top row instead.
     */
    private List<WifiAPInfo> list = new ArrayList<WifiAPInfo>();

    /**
     * Timeout for both the list and the set request, 15000 ms.
     */
    private final int TIME_OUT = 1000 * 15;
    private Handler handler;
    /**
     * The title bar's refresh button re-requests the AP list, showing loading and arming a new
     * timeout.
     */
    private View.OnClickListener clickRightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commandGetAPWifi();
        }
    };

    /**
     * Local message codes share the handler's switch with the IOTC response types, so they must
     * stay distinct from the types handled there.
     */
    private static final int MSG_UPDATE_CURRENT_SSID = 0;  //更新当前SSID
    private static final int MSG_UPDATE_CURRENT_SIGNAL = 1;  //更新当前信号

    public WifiSettingActivity() {
        // A Handler built without a Looper binds to the thread constructing the activity, so
        // responses posted from the listener are handled there and may touch views.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // For the local codes 0 and 1 the bundle is empty and data is null; those cases
                // never read it.
                byte[] data = bundle.getByteArray("data");
                int channel = bundle.getInt("sessionChannel");

                switch (msg.what) {
                    case 833:  // Wi-Fi AP list response
                        mLayoutLoading.setVisibility(View.GONE);
                        reMoveDelayRunGetWifiAp();
                        // The first four bytes hold the AP count, little-endian; a payload shorter
                        // than four bytes counts as zero.
                        int num = data.length >= 4 ? Packet.byteArrayToInt_Little(data, 0) : 0;

                        int sizeAP = AVIOCTRLDEFs.SWifiAp.getTotalSize();

                        // The list is cleared before the size checks, so an empty or short
                        // response shows an empty list rather than the previous one.
                        list.clear();

                        if (num <= 0 || data.length < 40) {
                            mAdapter.notifyDataSetChanged();
                            break;
                        }

                        for (int i = 0; i < num; ++i) {
                            // Record i starts after the 4-byte count at 4 + i * sizeAP, so record
                            // 2 starts at 4 + 2 * sizeAP. Only its first 36 bytes are read: 32 for
                            // the SSID, then mode, enctype, signal and status.
                            int index = 4 + i * sizeAP;

                            // Stops as soon as a record's 36 bytes would run past the payload, so
                            // a count larger than the data ends the loop early instead of reading
                            // past the array.
                            if (index + 36 > data.length) {
                                break;
                            }

                            byte ssid[] = new byte[32];
                            System.arraycopy(data, 4 + i * sizeAP, ssid, 0, ssid.length);

                            String ss = byte2String(ssid);

                            byte mode = data[4 + i * sizeAP + 32];
                            byte enctype = data[4 + i * sizeAP + 33];
                            byte signal = data[4 + i * sizeAP + 34];
                            byte status = data[4 + i * sizeAP + 35];

                            byte msignal = getSignal(signal);

                            Log.i(TAG, "ssid-2 = " + ss + ", enctype = " + enctype + ", signal = " + signal + ", msignal = " + msignal);
                            // Status 1 marks the network the camera is on; its name and enctype
                            // become current, and the top row is refreshed by a queued message
                            // that runs after this loop finishes.
                            if ((status & 0xFF) == 1) {
                                currentSSID = byte2String(ssid);
                                currentEnctype = enctype;
                                handler.sendEmptyMessage(MSG_UPDATE_CURRENT_SSID);
                            }

                            // The current network's entry only feeds the top row's signal icon and
                            // is never added to list, so it does not appear twice.
                            if (ss.equals(currentSSID)) {
                                currentSignal = getSignal(signal);
                                Log.i(TAG, "当前Wi-Fi信号：signal = " + signal + ", currentSignal = " + currentSignal);
                                handler.sendEmptyMessage(MSG_UPDATE_CURRENT_SIGNAL);
                            } else {
                                //数据不能为空
                                if (!TextUtils.isEmpty(ss)) {
                                    WifiAPInfo wifiAPInfo = new WifiAPInfo();
                                    wifiAPInfo.setName(ss);
                                    wifiAPInfo.setEnctype(enctype);
                                    wifiAPInfo.setSignal(msignal);
                                    wifiAPInfo.setMode(mode);
                                    list.add(wifiAPInfo);
                                }
                            }
                        }

                        // Refreshes the ListView after every entry has been added, whatever the
                        // loop's exit path.
                        mAdapter.notifyDataSetChanged();
                        break;

                    case 835:  // set Wi-Fi response
                        mLayoutLoading.setVisibility(View.GONE);
                        reMoveDelayRunSetWifiAp();
                        // The result is the first four payload bytes, little-endian; 0 counts as
                        // success and closes the activity, any other value leaves it open for
                        // another try.
                        byte[] arr = new byte[4];
                        System.arraycopy(data, 0, arr, 0, 4);
                        int result = Packet.byteArrayToInt_Little(arr);
                        Log.i(TAG, "配网结果：" + result);
                        if (result == 0) {
                            Toast.makeText(WifiSettingActivity.this, getString(R.string.txtSendNetworkSuccess), Toast.LENGTH_LONG).show();
                            Log.i(TAG, "设置Wi-Fi成功");
                            finish();
                        } else {
                            Toast.makeText(WifiSettingActivity.this, getString(R.string.tips_edit_camera_fail), Toast.LENGTH_SHORT).show();
                            Log.i(TAG, "设置Wi-Fi失败");
                        }

                        break;

                    case MSG_UPDATE_CURRENT_SSID:
                        // An empty currentSSID means no entry has reported status 1 yet, so the
                        // top row stays hidden.
                        if (!TextUtils.isEmpty(currentSSID)) {
                            mLayoutSelected.setVisibility(View.VISIBLE);
                            mTvSelected.setText(currentSSID);

                            // Enctype 1 is treated as open here as in the list rows, so only then
                            // is the lock icon hidden.
                            if (1 != currentEnctype) {
                                mIvSelectedPwd.setVisibility(View.VISIBLE);
                            } else {
                                mIvSelectedPwd.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mLayoutSelected.setVisibility(View.GONE);
                        }
                        break;

                    case MSG_UPDATE_CURRENT_SIGNAL:
                        // Buckets from getSignal: 0 shows signal_1, 1 shows signal_2, 2 shows
                        // signal_3, and 3 falls through to signal_4.
                        if (currentSignal == 0) {
                            mIvSelectedWifi.setImageResource(R.drawable.ic_wifi_list_signal_1);
                        } else if (1 == currentSignal) {
                            mIvSelectedWifi.setImageResource(R.drawable.ic_wifi_list_signal_2);
                        } else if (2 == currentSignal) {
                            mIvSelectedWifi.setImageResource(R.drawable.ic_wifi_list_signal_3);
                        } else {
                            mIvSelectedWifi.setImageResource(R.drawable.ic_wifi_list_signal_4);
                        }
                        break;
                }
                return true;
            }
        });
    }

    private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
        @Override
        public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
            // Only responses from the camera matched in initView are forwarded; other cameras'
            // traffic is dropped.
            if (mCamera == camera) {
                Bundle bundle = new Bundle();
                bundle.putInt("sessionChannel", sessionChannel);
                bundle.putByteArray("data", data);

                // The IOTC message type becomes msg.what, so the handler's switch selects on the
                // response type directly.
                Message msg = handler.obtainMessage();
                msg.what = avIOCtrlMsgType;
                msg.setData(bundle);
                handler.sendMessage(msg);

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title text and refresh button are looked up by id from the custom title bar
        // installed here.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.titlebar);

        TextView txt = (TextView) findViewById(R.id.bar_text);
        txt.setText(getText(R.string.txtWiFiSetting));

        ImageButton Btn_Right = (ImageButton) findViewById(R.id.bar_right_imgBtn);

        Btn_Right.setBackground(getResources().getDrawable(R.drawable.btn_refresh_switch));
        Btn_Right.setVisibility(View.VISIBLE);
        Btn_Right.setOnClickListener(clickRightListener);

        setContentView(R.layout.activity_wifi_setting);

        initView();
    }

    private void initView() {
        mLayoutSelected = (RelativeLayout) findViewById(R.id.layout_selected);
        mTvSelected = (TextView) findViewById(R.id.tv_selected);
        mIvSelectedWifi = (ImageView) findViewById(R.id.iv_selected_wifi);
        mIvSelectedPwd = (ImageView) findViewById(R.id.iv_selected_pwd);

        mListView = (ListView) findViewById(R.id.lv_wifi);
        mLayoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);

        // The camera is identified by these two extras, so both must be supplied by the caller.
        devUUID = getIntent().getStringExtra("dev_uuid");
        devUID = getIntent().getStringExtra("dev_uid");

        // Both UUID and UID must match, ignoring case; the first match is used and receives the
        // listener that onDestroy later removes.
        for (MyCamera camera : HomeFragment.CameraList) {
            if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
                this.mCamera = camera;
                this.mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);

                break;
            }
        }

        mAdapter = new WifiListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "点击了：" + position);
                // Position indexes list directly, which lines up with the rows because the adapter
                // reads the same list.
                final String name = list.get(position).getName();
                final byte mode = list.get(position).getMode();
                final byte enctype = list.get(position).getEnctype();

                // Enctype 1 is sent at once with a 32-byte zeroed password; any other type first
                // asks for a password in a dialog.
                if (1 == enctype) {
                    if (null != mCamera && null != name) {
                        Log.i(TAG, "设置Wi-Fi-1：name = " + name + ", mode = " + mode + ", enctype =" + enctype);
                        byte[] password = new byte[32];
                        mLayoutLoading.setVisibility(View.VISIBLE);
                        // The timeout is armed before the command goes out, so even a fast
                        // response finds it there to cancel.
                        handler.postDelayed(delaySetWifiAp, TIME_OUT);
                        mCamera.TK_commandSetWifiWithSSID(name.getBytes(), password, mode, enctype);
                    }
                } else {
                    AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(WifiSettingActivity.this, R.style.HoloAlertDialog)).create();
                    dlg.setIcon(android.R.drawable.ic_menu_more);
                    LayoutInflater inflater = dlg.getLayoutInflater();
                    View dialogV = inflater.inflate(R.layout.set_ap_wifi, null);
                    dlg.setView(dialogV);
                    TextView txtSSID = dialogV.findViewById(R.id.txt_ssid);
                    final EditText mEditText = (EditText) dialogV.findViewById(R.id.edtText);
                    Button btnCancel = (Button) dialogV.findViewById(R.id.btnCancel);
                    Button btnOK = (Button) dialogV.findViewById(R.id.btnOK);

                    txtSSID.setText(name);

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String password = mEditText.getText().toString();

                            // An empty password shows an OK dialog and keeps the input dialog open
                            // with focus back on the field, so nothing is sent.
                            if (password.length() == 0) {
                                Custom_Ok_Dialog m_dialog = new Custom_Ok_Dialog(WifiSettingActivity.this,
                                        getText(R.string.txt_input_password).toString(),
                                        getText(R.string.ok).toString());
                                m_dialog.setCanceledOnTouchOutside(false);
                                m_dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                                m_dialog.show();
                                if (!mEditText.isFocused()) {
                                    mEditText.requestFocus();
                                }
                            } else {
                                // The input dialog closes first; the loading layout and timeout
                                // then cover the wait for the set response.
                                dlg.dismiss();
                                if (null != mCamera && null != name && null != password) {
                                    Log.i(TAG, "设置Wi-Fi-2：name = " + name + ", mode = " + mode + ", enctype =" + enctype);
                                    mLayoutLoading.setVisibility(View.VISIBLE);
                                    handler.postDelayed(delaySetWifiAp, TIME_OUT);
                                    mCamera.TK_commandSetWifiWithSSID(name.getBytes(), password.getBytes(), mode, enctype);
                                }
                            }
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                        }
                    });

                    dlg.show();
                }
            }
        });

        // The top row stays hidden until a status-1 entry arrives, then the first list request is
        // sent.
        mLayoutSelected.setVisibility(View.GONE);
        commandGetAPWifi();
    }

    private void commandGetWifi() {}

    /**
     * Shows loading and arms the 15-second timeout before asking the camera for its AP list;
     * without a matched camera nothing is shown or sent.
     */
    private void commandGetAPWifi() {
        if (null != mCamera) {
            mLayoutLoading.setVisibility(View.VISIBLE);
            handler.postDelayed(delayGetWifiAp, TIME_OUT);
            mCamera.TK_commandGetListWifiApWithChannel();
        }
    }

    // Returns the bytes before the first zero; an array without a zero byte yields all its bytes.
    private static String byte2String(byte[] key) {
        int i = 0;
        for (i = 0; i < key.length; i++) {
            if (key[i] == 0) {
                break;
            }
        }
        return new String(key, 0, i);
    }

    /**
     * Runs only if no AP-list response cancels it within TIME_OUT; it hides loading and shows a
     * timeout toast.
     */
    private Runnable delayGetWifiAp = new Runnable() {
        @Override
        public void run() {
            mLayoutLoading.setVisibility(View.GONE);
            Toast.makeText(WifiSettingActivity.this, getResources().getString(R.string.txtTimeout), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Same as delayGetWifiAp but for the set request, cancelled by the set-Wi-Fi response.
     */
    private Runnable delaySetWifiAp = new Runnable() {
        @Override
        public void run() {
            mLayoutLoading.setVisibility(View.GONE);
            Toast.makeText(WifiSettingActivity.this, getString(R.string.txtTimeout), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * removeCallbacks drops every pending post of this runnable, so several refresh taps are all
     * cancelled by a single response.
     */
    private void reMoveDelayRunGetWifiAp() {
        if (delayGetWifiAp != null) {
            handler.removeCallbacks(this.delayGetWifiAp);
        }
    }

    private void reMoveDelayRunSetWifiAp() {
        if (delaySetWifiAp != null) {
            handler.removeCallbacks(this.delaySetWifiAp);
        }
    }

    /**
     * Row views cached in each convertView's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView mName;
        ImageView mSignal;
        ImageView mEnctype;
    }

    private class WifiListAdapter extends BaseAdapter {
        LayoutInflater mLayoutInflater;

        public WifiListAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_wifi_setting, null);
                viewHolder = new ViewHolder();
                viewHolder.mName = convertView.findViewById(R.id.item_wifi_name);
                viewHolder.mSignal = convertView.findViewById(R.id.item_wifi_signal);
                viewHolder.mEnctype = convertView.findViewById(R.id.item_wifi_enctype);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final WifiAPInfo mWifiAPInfo = list.get(position);
            String name = mWifiAPInfo.getName();
            byte enctype = mWifiAPInfo.getEnctype();
            byte signal = mWifiAPInfo.getSignal();

            viewHolder.mName.setText(name);

            if (1 != enctype) {
                viewHolder.mEnctype.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mEnctype.setVisibility(View.INVISIBLE);
            }

            if (signal == 0) {
                viewHolder.mSignal.setImageResource(R.drawable.ic_wifi_list_signal_1);
            } else if (1 == signal) {
                viewHolder.mSignal.setImageResource(R.drawable.ic_wifi_list_signal_2);
            } else if (2 == signal) {
                viewHolder.mSignal.setImageResource(R.drawable.ic_wifi_list_signal_3);
            } else {
                viewHolder.mSignal.setImageResource(R.drawable.ic_wifi_list_signal_4);
            }
            return convertView;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
        }
    }

    /**
     * Maps the camera's raw signal byte to a bucket 0 to 3 in steps of 25: 60 gives 2, 24 gives 0,
     * 75 gives 3. Bytes are signed, so raw values above 127 arrive negative and also give 3.
     */
    private byte getSignal(byte signal) {
        byte mSignal = 3;

        if (signal >= 0 && signal < 25) {
            mSignal = 0;
        } else if (signal >= 25 && signal < 50) {
            mSignal = 1;
        } else if (signal >= 50 && signal < 75) {
            mSignal = 2;
        } else {
            mSignal = 3;
        }

        return mSignal;
    }
}
