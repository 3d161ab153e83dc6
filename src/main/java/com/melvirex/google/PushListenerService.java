/*
 * Handles each GCM message by reading uid, alert, event_type, MSG and received_at from the extras.
 * If TPNSManager does not know the UID, it asks the server to remove that mapping through
 * GooglePush.unmapping and shows nothing. Otherwise the device type stored for the UID chooses
 * which TPNSManager method builds the notification.
 */
package com.melvirex.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.soldavex.iotc.Debug_Log;
import com.soldavex.iotc.push.TPNSManager;

public class PushListenerService extends GcmListenerService {

	private static final String TAG = "PushListenerService";
	private Context mcontext;
	private String sound="";
	
    @Override
    public void onMessageReceived(String from, Bundle data) {
		Log.d(TAG, "onMessageReceived");
		if(data!=null){
		    // Refreshed on every message so the calls below get the application context.
		    mcontext = getApplicationContext();
		    
			String dev_uid = data.getString("uid");
			String dev_alert = data.getString("alert");
			String dev_type = data.getString("event_type");
			String event =  data.getString("MSG", null);	
			// GCM's extras are strings; a missing received_at counts as 0.
			double add_date = Double.valueOf(data.getString("received_at", "0"));
		
			Log.d("push gcm", "dev_uid= " + dev_uid + " dev_type = " + dev_type + " dev_alert = " + dev_alert +" event = " + event);		
						
			boolean isExitsUID =TPNSManager.isUIDExist(mcontext,dev_uid);
			Debug_Log.d(TAG,"isExitsUID = "+ isExitsUID);
			
			if(!isExitsUID){
				GooglePush.unmapping(mcontext, dev_uid);								
				return;
			}
		
			// Type 1 gets the plain notification and 2 the DVR one with the MSG text; any other
			// value, including an unknown type, gets the camera one.
			int nDevType = TPNSManager.getDevType(mcontext,dev_uid);
			if(nDevType==1){
				TPNSManager.showNotification(mcontext, dev_uid, dev_alert, dev_type,add_date);
			}else if(nDevType==2){
				TPNSManager.showNotificationDvr(mcontext, dev_uid, dev_alert, dev_type, event,add_date);
			}else{
				TPNSManager.showNotificationCam(mcontext, dev_uid, dev_alert, dev_type,add_date);
			}					
	
		}
		
    }

}
