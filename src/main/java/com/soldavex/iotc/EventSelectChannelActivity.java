/*
 * Lets the user pick one channel of a device, or an extra final row meaning all channels, and
 * returns the chosen list position. onCreate finds the device by the "dev_uid" extra in
 * NewMultiViewActivity's shared channel list, builds chList with one entry per channel plus the
 * all entry, and preselects the row whose channel index equals the "Index" extra. The adapter
 * draws chList and marks the row at clickpos, and tapping a row moves clickpos and redraws. The
 * title-bar save button returns clickpos under "clickpos" with RESULT_OK.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class EventSelectChannelActivity extends Activity implements View.OnClickListener{
	private String dev_uid;
	private int index;
	ArrayList<ChannelInfo> channelInfoList = null;
	private ArrayList<ChannelEventInfo> chList = new ArrayList<EventSelectChannelActivity.ChannelEventInfo>();
	private ListView mChannelListView;
	private ChannelListAdapter mAdapter;
	/**
	 * List position of the selected row, shared by the adapter, the row click handlers and the
	 * save button; it stays 0 when no channel index matches.
	 */
	private int clickpos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		// The title-bar views come from the action bar's custom view, so they can be found before
		// setContentView.
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setVisibility(View.VISIBLE);
		bar_text.setText(getText(R.string.txt_channellist));
		Button b = (Button) findViewById(R.id.bar_right_btn);
		b.setVisibility(View.VISIBLE);
		b.setText(getText(R.string.save));
		b.setTextColor(getResources().getColor(R.color.white));
		b.setOnClickListener(this);
		ImageButton left_btn = (ImageButton) findViewById(R.id.bar_btn);
		setContentView(R.layout.event_selectchannel_activity);
		dev_uid = getIntent().getStringExtra("dev_uid");
		index = getIntent().getIntExtra("Index", 0);
		// The first device whose UID matches is used; with no match channelInfoList stays null,
		// nothing is added below and the list is empty.
		for (int i = 0; i < NewMultiViewActivity.AllChannelArrayList.size(); i++) {
			if (NewMultiViewActivity.AllChannelArrayList.get(i).devUid.equals(dev_uid)) {
				channelInfoList = NewMultiViewActivity.AllChannelArrayList.get(i).mChannelInfoList;
				break;
			}
		}
		if(channelInfoList!=null &&  channelInfoList.size()>0){
			// One extra entry at the end stands for "all channels"
			for(int j =0;j<=channelInfoList.size();j ++){
				
					// For channels with indexes 0, 1 and 2 and an "Index" of 1, clickpos becomes 1
					// and chList gets rows 0 to 2 plus the all row at position 3.
					if(j!=channelInfoList.size() && 
							channelInfoList.get(j).ChannelIndex==index){
						clickpos = j; 
						}
					
				ChannelEventInfo cei ;
				if(j==channelInfoList.size()){
					// The all row takes the channel count as its index, 3 in the example above.
					cei = new ChannelEventInfo(channelInfoList.size(), 
							(String)getText(R.string.txtAll).toString());
				}else{
					cei = new ChannelEventInfo((int)channelInfoList.get(j).ChannelIndex,
							(String)channelInfoList.get(j).ChannelName);
				}
				chList.add(cei);
			}
		}
		mChannelListView = (ListView) findViewById(R.id.mChannelList);
		mAdapter = new EventSelectChannelActivity.ChannelListAdapter(this);
		mChannelListView.setAdapter(mAdapter);
	}

	private class ChannelListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ChannelListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return chList.size();
		}

		public Object getItem(int position) {
			return chList.get(position);
		}

		/**
		 * Row ids are simply list positions.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			final ChannelEventInfo cei = chList.get(position);

			if (cei == null)
				return null;
			// Recycled rows reuse the holder stored in their tag, and a new row is inflated only
			// when none is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.channel_list, null);

				holder = new EventSelectChannelActivity.ChannelListAdapter.ViewHolder();
				holder.channel_select = (ImageView) convertView
						.findViewById(R.id.channel_select);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.channel_name = (TextView) convertView
						.findViewById(R.id.channel_name);
				holder.channel_lyt = (LinearLayout) convertView
						.findViewById(R.id.channel_lyt);

				convertView.setTag(holder);
			} else {
				holder = (EventSelectChannelActivity.ChannelListAdapter.ViewHolder) convertView
						.getTag();
			}

			// Bind the data efficiently with the holder.
			if (holder != null) {
				holder.channel_name.setText(cei.mChannelName);				
				// A fresh listener is attached on each bind, so a recycled row reports the
				// position it now shows.
				holder.channel_lyt
						.setOnClickListener(new ChannelOnClick(position,
								holder));
				
				// Only the row at clickpos shows the check mark, and every other row hides it.
				if (position==clickpos) {
					Log.i("TV", "isSelect clickpos = "+clickpos);
					holder.channel_select.setVisibility(View.VISIBLE);
				} else {
					holder.channel_select.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView img, channel_select;
			public TextView channel_name;
			public LinearLayout channel_lyt;
		}

		private class ChannelOnClick implements View.OnClickListener {
			private int positon;
			private ViewHolder viewHolder;

			public ChannelOnClick(int positon, ViewHolder viewHolder) {
				this.positon = positon;
				this.viewHolder = viewHolder;
			}

			public void onClick(View v) {
			
				// notifyDataSetChanged rebinds all visible rows, which hides the mark on the
				// previously selected one.
				clickpos = positon;
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * One list row: the channel index (or the channel count for the all row) and the name shown.
	 */
	private class ChannelEventInfo {
		public int mChannelIndex;
		public String mChannelName;

		public ChannelEventInfo(int channelIndex, String channelName) {
			mChannelIndex = channelIndex;
			mChannelName = channelName;
		}
	}

	/**
	 * Save button handler: the result carries the list position, not the channel index, so the
	 * last position means all channels.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("clickpos", clickpos);
		intent.putExtras(mBundle);
		setResult(Activity.RESULT_OK, intent);
		Debug_Log.i("VT", "clickpos = "+clickpos);
		finish();
	}
}
