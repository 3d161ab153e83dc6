/*
 * Handles each FCM message by collecting uid, alert, event_type, MSG and received_at from the data
 * payload. For a UID that TPNSManager does not know, it asks the server to drop the mapping
 * through GoogleFcmPush.unmapping and stops. Otherwise the stored device type picks the
 * TPNSManager notification method. Any notification part of the message is only logged.
 */
package com.melvirex.googlefcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldavex.iotc.push.TPNSManager;

import java.util.Iterator;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private Context mcontext;
    private String sound ="";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
    	super.onMessageReceived(remoteMessage);

    	Log.i(TAG, "==onMessageReceived==");
    	mcontext = getApplicationContext();
    	// These defaults stand for keys absent from the payload: null strings and a received_at of
    	// 0.
    	String dev_uid = null;
		String dev_alert = null;
		String dev_type = null;
		String event = null;
		double add_date = 0;
		
		// Check if message contains a data payload.
		if( remoteMessage != null && remoteMessage.getData().size() > 0){
			
			Iterator<Map.Entry<String, String>> iter = remoteMessage.getData().entrySet().iterator();
			// Keys are matched exactly, and unknown keys are only logged. A non-numeric
			// received_at throws NumberFormatException out of this method.
			while (iter.hasNext()) {
				Map.Entry<String, String> item = iter.next();
				if("uid".equals(item.getKey()))
				{
					dev_uid=item.getValue();
				}
				else if("alert".equals(item.getKey()))
				{
					dev_alert=item.getValue();
				}
				else if("event_type".equals(item.getKey()))
				{
					dev_type=item.getValue();
				}
				else if("MSG".equals(item.getKey()))
				{
					event=item.getValue();
				}
				else if("received_at".equals(item.getKey()))
				{
					add_date=Double.valueOf(item.getValue());
				}
			    Log.i(TAG, "onMessageReceived Key=" + item.getKey() + " Value=" + item.getValue());

			}
			
			Log.d("push fcm", "dev_uid= " + dev_uid + " dev_type = " + dev_type + " dev_alert = " + dev_alert +" event = " + event);		
			
			// A missing or empty uid skips the existence check, and the dispatch below still runs
			// with that value.
			if(!TextUtils.isEmpty(dev_uid)){
				boolean isExitsUID =TPNSManager.isUIDExist(mcontext,dev_uid);
				Log.i(TAG,"isExitsUID = "+ isExitsUID);
			
				if(!isExitsUID){
					GoogleFcmPush.unmapping(mcontext, dev_uid);								
					Log.e(TAG,"---设备不存在，GoogleFcmPush.unmapping---");
					return;
				}
			}
	
		
			// Type 1 gets the plain notification and 2 the DVR one with MSG; anything else gets
			// the camera one.
			int nDevType = TPNSManager.getDevType(mcontext,dev_uid);
			if(nDevType==1){
				TPNSManager.showNotification(mcontext, dev_uid, dev_alert, dev_type,add_date);
			}else if(nDevType==2){
				TPNSManager.showNotificationDvr(mcontext, dev_uid, dev_alert, dev_type, event,add_date);
			}else{
				TPNSManager.showNotificationCam(mcontext, dev_uid, dev_alert, dev_type,add_date);
			}					
	
		}
        
        if(remoteMessage.getNotification() != null){
            Log.i(TAG, "Message Notification getBody: " + remoteMessage.getNotification().getBody());
            Log.i(TAG, "Message Notification getTitle: " + remoteMessage.getNotification().getTitle() );
        }
    }

    /**
     * Only logged; nothing is resynced when messages were dropped.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.i(TAG, "==onDeletedMessages==");
    }
}
