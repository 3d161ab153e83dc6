/*
 * Searches the local network for cameras and lists each UID found. search runs in onCreate and on
 * every tap of the refresh button, refilling mUIDList, which backs the ArrayAdapter. Tapping a UID
 * starts AddDeviceActivity for a result. onActivityResult closes this screen once a device has
 * been added.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;

/**
 * Lists the UIDs of the cameras found on the local network. A tap opens AddDeviceActivity for
 * that UID, and its RESULT_OK data is handed back unchanged to this screen's caller.
 */
public class LanSerchActivity extends Activity {

	private static final String TAG = "LanSerchActivity";
	private static final int REQUEST_ADD_DEVICE = 0;

	private ArrayList<String> mUIDList = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.lbl_search_lan));
		Button btnRefresh = (Button) findViewById(R.id.bar_right_btn);
		btnRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setText(getText(R.string.lbl_refresh));
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		setContentView(R.layout.lan_search);

		ListView list = (ListView) findViewById(R.id.lstLanSearch);
		// The empty text shows while mUIDList holds nothing, for example when a search finds no
		// camera.
		list.setEmptyView(findViewById(R.id.txtLanSearchEmpty));
		mAdapter = new ArrayAdapter<String>(this, R.layout.lan_search_item, mUIDList);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUIDList.get(position));
				// The caller's device type goes on to AddDeviceActivity, 0 when none was given.
				bundle.putInt("dev_tmptype", getIntent().getIntExtra("dev_tmptype", 0));
				Intent intent = new Intent(LanSerchActivity.this, AddDeviceActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_ADD_DEVICE);
			}
		});
		search();
	}

	/**
	 * Camera.SearchLAN runs synchronously on the UI thread, called from onCreate and the refresh
	 * click. A null result leaves the list empty.
	 */
	private void search() {
		mUIDList.clear();
		st_LanSearchInfo[] info = Camera.SearchLAN();
		if (info != null) {
			for (st_LanSearchInfo device : info) {
				// trim() drops the NUL padding after the 20 characters.
				mUIDList.add(new String(device.UID).trim());
			}
		}
		Debug_Log.i(TAG, "==== SearchLAN ==== found " + mUIDList.size());
		// The adapter reads mUIDList directly, so this notify is what makes the new entries
		// appear.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled add, leaves the search list open for another pick.
		if (requestCode == REQUEST_ADD_DEVICE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
