/*
 * Guides a user through setting up a device. The Next button checks for Wi-Fi through
 * NetworkUtils, then either opens AddWifiActivity or posts message 12 to handler1 to show a
 * connect-Wi-Fi tip. handler1 turns message codes into dialogs, a LAN search that can lead to
 * AddDeviceActivity, or the start of an AP check guarded by an 8-second timeout. Any result Intent
 * that comes back from a child screen is passed up to the caller, and then this activity finishes.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.iotc.utils.NetworkUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

public class SetUpDeviceActivity extends Activity{
    private static final String TAG = "SetUpDeviceActivity";
    private RelativeLayout layout_loading;
    private Button btn_SetUpNext;
    /**
     * Request code for AddDeviceActivity. onActivityResult does not check request codes, so this
     * result is handled the same way as the one for request 101.
     */
    public static final int ADD_UID_BY_APLAN = 0;
    /**
     * Timeout action: hides the loading overlay and shows a timeout dialog. checkDeviceAPConnect
     * posts it with a delay and reMoveDelayRun cancels it.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            layout_loading.setVisibility(View.GONE);
            Custom_Ok_Dialog ctd = new Custom_Ok_Dialog(SetUpDeviceActivity.this, getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
            ctd.setCanceledOnTouchOutside(false);
            ctd.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ctd.show();
        }
    };
    /**
     * Message codes: 10 shows the check-Wi-Fi tip, 11 searches the LAN, 12 shows the connect-Wi-Fi
     * tip, and 13 starts the AP check. The "" passed as obj is never read.
     */
    private Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10:
                Log.i(TAG, "handler1 = " + msg.what);
                Custom_Ok_Dialog ctd = new Custom_Ok_Dialog(SetUpDeviceActivity.this, SetUpDeviceActivity.this.getText(R.string.tips_checkwifi).toString(), SetUpDeviceActivity.this.getText(R.string.ok).toString());
                ctd.setCanceledOnTouchOutside(false);
                ctd.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                ctd.show();
                btn_SetUpNext.setEnabled(true);
                break;         
            case 11:
                Log.i(TAG, "handler1 = " + msg.what);
                // The search is called directly inside handleMessage, so it runs on this Handler's
                // thread until it returns.
                st_LanSearchInfo info[] = Camera.SearchLAN();
                if (info != null && info.length > 0) {
                    // More than one result is not resolved to a device. Message 10 is re-posted
                    // instead, which shows the check-Wi-Fi tip.
                    if (info.length > 1) {
                        handler1.sendMessage(handler1.obtainMessage(10, ""));
                    } else {
                        // The UID bytes are decoded with the default charset. trim() then strips
                        // leading and trailing characters at or below space, which includes
                        // padding NULs.
                        String num = new String(info[0].UID).trim();
                        Intent intent = new Intent();
                        intent.setClass(SetUpDeviceActivity.this, AddDeviceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("apuid", num);
                        // Passes on the dev_tmptype extra this activity was started with, or 0
                        // when it is absent.
                        bundle.putInt("dev_tmptype", SetUpDeviceActivity.this.getIntent().getIntExtra("dev_tmptype", 0));
                        Debug_Log.i(TAG,"btn_SetUpNext UID = " + num);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ADD_UID_BY_APLAN);
                    }                    
                }else {
                    Custom_Ok_Dialog ctd2 = new Custom_Ok_Dialog(SetUpDeviceActivity.this, SetUpDeviceActivity.this.getText(R.string.txt_Cant_Found_Device).toString(), SetUpDeviceActivity.this.getText(R.string.ok).toString());
                    ctd2.setCanceledOnTouchOutside(false);
                    ctd2.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                    ctd2.show();
                    btn_SetUpNext.setEnabled(true);    
                }
                break;
            case 12:
                Log.i(TAG, "handler1 = " + msg.what);
                Custom_Ok_Dialog ctd1 = new Custom_Ok_Dialog(SetUpDeviceActivity.this, SetUpDeviceActivity.this.getText(R.string.tips_connectwifi).toString(), SetUpDeviceActivity.this.getText(R.string.ok).toString());
                ctd1.setCanceledOnTouchOutside(false);
                ctd1.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                ctd1.show();
                btn_SetUpNext.setEnabled(true);
                break;
            case 13:
                checkDeviceAPConnect();
                break;
            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.titlebar);
        // Activity.findViewById searches the window's view tree. The action bar's custom view is
        // already in that tree, so bar_text can be found before setContentView.
        TextView tet = (TextView) findViewById(R.id.bar_text);
        tet.setText(getText(R.string.dialog_SetUp_Device));
        
        
        setContentView(R.layout.set_up_device);
        
        
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
        // The overlay stays hidden until checkDeviceAPConnect shows it. delayRun hides it again.
        layout_loading.setVisibility(View.GONE);
        
        btn_SetUpNext = (Button) findViewById(R.id.btn_SetUpNext);
        btn_SetUpNext.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
            	Log.d(TAG, "GETwifissid="+NetworkUtils.getWIFISSID(SetUpDeviceActivity.this));
            	
            	// When Wi-Fi is connected, AddWifiActivity starts with request code 101. Otherwise
            	// message 12 shows the tip and re-enables the button.
            	if(NetworkUtils.isConnectWifi(SetUpDeviceActivity.this))
            	{
            		Intent rint = new Intent(SetUpDeviceActivity.this, AddWifiActivity.class);
		            startActivityForResult(rint, 101);
            	}
            	else
            	{
            		handler1.sendMessage(handler1.obtainMessage(12, ""));
            	}
            }
            
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void checkDeviceAPConnect() {
        layout_loading.setVisibility(View.VISIBLE);
        // Any pending timeout is cancelled first, so a repeated call restarts the 8-second window
        // instead of queuing a second timeout dialog.
        reMoveDelayRun();
        connectDeviceAp();
        // Show the timeout dialog if nothing arrives within 8 seconds
        handler1.postDelayed(delayRun, 8000);  
    }    
    /**
     * Returns true only when there is an active network and it reports connected. A null
     * NetworkInfo gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (null != ni && ni.isConnected()){
            return true;
        }else{
            return false;
        }
    }
    private void reMoveDelayRun() {
        // removeCallbacks drops only pending posts of this exact Runnable instance. Other messages
        // already queued on handler1 are kept.
        if (delayRun != null)
            handler1.removeCallbacks(delayRun);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("RUN_DATA", "SetUpDeviceActivity.resultcode="+resultCode+",require="+requestCode);
        // Any non-null returned Intent is forwarded as RESULT_OK, whatever the resultCode was. For
        // example, a child that cancels but still returns data ends this screen with RESULT_OK.
        // Extras are copied only when present.
        if (data!=null)
		{
			Bundle binfo = data.getExtras();
			Intent intent = new Intent();
			if (binfo != null) 
			{
				intent.putExtras(binfo);
			}
			setResult(RESULT_OK, intent);
			Debug_Log.i(TAG,"onActivityResult RESULT_OK ");
			finish();
        }
		// This also runs when data is null; in that case the activity stays open and the user can
		// press Next again.
		btn_SetUpNext.setEnabled(true);
    }
    
    /**
     * Logs the attempt and returns true. checkDeviceAPConnect ignores the return value and relies
     * on delayRun to end the wait.
     */
    private boolean connectDeviceAp()
    {
		boolean connectstate = true;
		Log.d("RUN_DATA", "connectDeviceAp......");
        return connectstate;  
    }
}
