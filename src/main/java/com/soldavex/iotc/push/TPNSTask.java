package com.soldavex.iotc.push;

import android.content.Context;

import com.bradalin.http.HttpSendTask;
import com.bradalin.http.SendTaskType;

/**
 * One GET to the push server (TPNS). It is HttpSendTask under the push code's int request codes
 * (TPNSManager.TPNS_TYPE_*: 0 client, 1 mapping, 2 rm_mapping, 3 mapsync), which the answer
 * carries back to a ResponseListener. execute(url[, uid]).
 */
public class TPNSTask extends HttpSendTask {
	private static final SendTaskType[] TYPES = { SendTaskType.SEND_TASK_TYPE_NONE, SendTaskType.TPNS_TYPE_MAPPING,
			SendTaskType.TPNS_TYPE_UNMAPPING, SendTaskType.TPNS_TYPE_SYNCMAPPING };

	private final int mRequestCode;

	public TPNSTask(Context context, int type) {
		super(context, TYPES[type], 5000, 5000);
		mRequestCode = type;
	}

	public void registResponseListener(final ResponseListener listener) {
		registResponseListener(new HttpSendTask.ResponseListener() {
			@Override
			public void httpResponse(String response, SendTaskType type) {
				listener.httpResponse(response, mRequestCode);
			}
		});
	}

	public interface ResponseListener {
		void httpResponse(String response, int requestCode);
	}
}
