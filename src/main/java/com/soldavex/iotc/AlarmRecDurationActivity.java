package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Choice of the alarm recording length. Like the caller, it works with positions of
 * R.array.alarm_rec_durntion_arr: "duration" comes in as the current position and the tapped one
 * goes back under the same key.
 */
public class AlarmRecDurationActivity extends Activity {

	private static final String TAG = "AlarmRecDurationActivity";
	private int mSelect;
	private String[] mDurationLst;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.lbl_alarm_rec_duration));
		setContentView(R.layout.alarm_rec_duration);

		mSelect = getIntent().getIntExtra("duration", 0);
		mDurationLst = getResources().getStringArray(R.array.alarm_rec_durntion_arr);

		ListView list = (ListView) findViewById(R.id.lstAlarmRecDuration);
		list.setAdapter(new DurationAdapter(this));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Debug_Log.i(TAG, "onItemClick.pos=" + position);
				Intent intent = new Intent();
				intent.putExtra("duration", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private class DurationAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DurationAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mDurationLst.length;
		}

		public Object getItem(int position) {
			return mDurationLst[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
			}
			((TextView) convertView.findViewById(R.id.txtName)).setText(mDurationLst[position]);
			convertView.findViewById(R.id.imgRight).setVisibility(position == mSelect ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
