/*
 * Shows the channels of one camera as a checklist and saves which ones are selected. onCreate
 * finds the camera whose UID matches the "dev_uid" extra and registers an IO control listener on
 * it. It then takes that camera's channel list from HomeFragment.AllChannelArrayList, and if the
 * list is empty it asks the device for its streams and channel names behind a loading overlay.
 * Device replies go through the handler to refreshList, which re-reads the shared list and marks
 * channels already shown in ChannelViewActivity. Row taps and the select-all button flip
 * ChannelInfo.select flags, and the save button writes every channel to the database, rebuilds
 * ChannelViewActivity.mChannelList and broadcasts "ChangeViewReceiver".
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.bradalin.iot.fragment.HomeFragment;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.ArrayList;

public class SelectChannelActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG="SelectChannelActivity";
	private MyCamera mCamera;
	/**
	 * Starts empty so the adapter reports zero rows when no matching entry is found; it is later
	 * replaced by the list object held in HomeFragment.AllChannelArrayList, so flag changes land
	 * on those shared objects.
	 */
	private ArrayList<ChannelInfo> mDeviceChannelList = new ArrayList<ChannelInfo>();
	private ChannelListAdapter mAdapter;
	private ListView mChannelList;
	/**
	 * From the "MonitorIndex" extra (default 0); stamped onto each channel the user taps.
	 */
	private int index;
	private String dev_uid;
	private Button btn_select;
    private String dev_name = "";
    /**
     * True when every channel is selected; getView recomputes it and the select button uses it to
     * choose between clearing all and selecting all.
     */
    private boolean isSelect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView textView = (TextView) findViewById(R.id.bar_text);
		textView.setVisibility(View.VISIBLE);
		final Button imgButton = (Button) findViewById(R.id.bar_right_btn);
		imgButton.setVisibility(View.VISIBLE);
		imgButton.setText(getText(R.string.save));
		imgButton.setTextColor(getResources().getColor(R.color.white));
		imgButton.setOnClickListener(this);
		setContentView(R.layout.selectchannel_activity);	
		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.VISIBLE);
		// The handler must exist before the listener is registered below, because
		// receiveIOCtrlData posts to it.
		handler = new BaseHandler<>(mHandlerCallBack);
		dev_uid = getIntent().getStringExtra("dev_uid");
		index = getIntent().getIntExtra("MonitorIndex", 0);
		dev_name = getIntent().getStringExtra("dev_nickname");
		textView.setText(dev_name);
		btn_select= (Button)findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);
		// The first camera whose UID matches ignoring case is used; with no match mCamera stays
		// null, no request is sent and the list stays empty.
		for(MyCamera camera : HomeFragment.CameraList){
			if(dev_uid.equalsIgnoreCase(camera.getUID())){
				this.mCamera = camera;
				mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
				break;
			}
		}
		if(mCamera != null ){
			Log.i(TAG, "AllChannelArrayList Size = "
					+ HomeFragment.AllChannelArrayList.size());
			for(int i=0;i<HomeFragment.AllChannelArrayList.size();i++){
				if(HomeFragment.AllChannelArrayList.get(i).devUid.equals(mCamera.getUID())){
					mDeviceChannelList = HomeFragment.AllChannelArrayList.get(i).mChannelInfoList;
					Log.i(TAG, "--通道数量--"+mDeviceChannelList.size());
					break;
				}
			}
			// No cached channels: request them from the device and keep the loading overlay until
			// a reply triggers refreshList.
			if(mDeviceChannelList.size()<=0){
				mCamera.TK_getSupportedStreams();
				mCamera.TK_commandGetChannelNameWithChannel(0);
				Log.i(TAG, "---发送cmd获取通道---");
			}else {
				layout_loading.setVisibility(View.GONE);
			}
			
		}
		mChannelList = (ListView)findViewById(R.id.mChannelList);
		// The adapter reads the mDeviceChannelList field on every call, so reassigning the field
		// and notifying is enough to show a new list.
		mAdapter = new ChannelListAdapter(SelectChannelActivity.this);
		mChannelList.setAdapter(mAdapter);
	}

	



	private class ChannelListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public ChannelListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return mDeviceChannelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDeviceChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			ChannelInfo channelInfo = mDeviceChannelList.get(position);
			if(channelInfo==null){
				return null;
			}

			// Rows are recycled: a new view is inflated only when none is offered, and the
			// ViewHolder in its tag saves repeated lookups.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.channel_list,null);
				viewHolder = new ViewHolder();
				viewHolder.channel_select = (ImageView)convertView.findViewById(R.id.channel_select);
				viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
				viewHolder.channel_name = (TextView)convertView.findViewById(R.id.channel_name);
				viewHolder.channel_lyt = (LinearLayout)convertView.findViewById(R.id.channel_lyt);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			if(viewHolder != null){
				viewHolder.channel_name.setText(channelInfo.getChannelName());
				// A new listener is bound on each call because a recycled row may now show a
				// different position.
				viewHolder.channel_lyt.setOnClickListener(new ChannelOnClick(position,viewHolder));
				if(channelInfo.select){
					Log.i("TV", "isSelect");
					viewHolder.channel_select.setVisibility(View.VISIBLE);
				}else {
					viewHolder.channel_select.setVisibility(View.GONE);
				}
				// true when at least one channel is not selected
				boolean isSelectAll = false;
				// Every bind scans the whole list to keep the button label in step; for example
				// with three channels and one unselected, the label becomes "Select all" and
				// isSelect is false.
				for(ChannelInfo mchannelInfo : mDeviceChannelList){
					if(!mchannelInfo.select){
						isSelectAll = true;
						break;
					}
				}
				if(isSelectAll){
					btn_select.setText(getString(R.string.txt_Select_all));
					isSelect = false;
				}else {
					btn_select.setText(getString(R.string.txt_Clear));
					isSelect = true;
				}
				
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView channel_select;
			public ImageView img;
			public TextView channel_name;
			public LinearLayout channel_lyt;
		}

		private class ChannelOnClick implements View.OnClickListener{

			private int positon;
			private ViewHolder viewHolder;

			public ChannelOnClick(int positon,ViewHolder viewHolder) {
				this.positon = positon;
				this.viewHolder =  viewHolder;
			}

			@Override
			public void onClick(View view) {
				// Only this row's check mark is changed here; the select button label is
				// recomputed the next time getView runs.
				ChannelInfo mChannelInfo = mDeviceChannelList.get(positon);
				mChannelInfo.setMonitorIndex(index);
				if(mChannelInfo.select){
					mChannelInfo.select = false;
					viewHolder.channel_select.setVisibility(View.GONE);
				}else {
					mChannelInfo.select = true;
					viewHolder.channel_select.setVisibility(View.VISIBLE);
				}
			}

		}
	}
	
	/**
	 * Replaces all stored rows for this UID. Selected channels get positions 0, 1, 2… in list
	 * order and unselected ones get -1; for channels A, B, C with A and C selected, A is stored as
	 * 0, C as 1 and B as -1. ChannelViewActivity.mChannelList is refilled with the selected
	 * channels in the same order.
	 */
	private void updateChannelInfo() {
		DatabaseManager databaseManager = new DatabaseManager(this);
		databaseManager.removeAllChannelByUID(dev_uid);
		ChannelViewActivity.mChannelList.clear();
		int i = 0;
		for(ChannelInfo channelInfo : mDeviceChannelList){
			if(channelInfo.select){
				databaseManager.addChannel(channelInfo.getUID(), channelInfo.getChannelName(), channelInfo.getChannelIndex(), i);
				channelInfo.setMonitorIndex(i);
				ChannelViewActivity.mChannelList.add(channelInfo);
				i++;
			}else {
				databaseManager.addChannel(channelInfo.getUID(), channelInfo.getChannelName(), channelInfo.getChannelIndex(), -1);
			}
		}
		Intent intent = new Intent();
		// Receivers listening for this action can rebuild their views from the new selection.
		intent.setAction("ChangeViewReceiver");
		sendBroadcast(intent);
	}
	private RelativeLayout layout_loading;
	private Handler handler;
	
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int type,
				byte[] data) {
			Debug_Log.i(TAG,"==== receiveIOCtrlData ==== "+"type = "+type);
			// Data from other cameras is ignored; the IO control type becomes the message's what
			// so the callback can switch on it.
			if (mCamera == camera) {
				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				bundle.putByteArray("data", data);
				Message msg = handler.obtainMessage();
				msg.what = type;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};
	
private boolean isGetChanName=false;
	
	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {

		@Override
		public void callBack(Message msg) {
			Bundle bundle = msg.getData();
			bundle.getInt("avChannel", 0);
			byte[] buf = bundle.getByteArray("data");
			switch (msg.what) {

			case 0x0329: // IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP
				Log.i(TAG,"0x0329"+"======IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP"+"============");
				refreshList();
				break;
			case 0x5b1: // IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP
				// Integer division gives the entry count; for example a 60-byte reply gives (60 -
				// 4) / 28 = 2. A count of zero or less skips the refresh.
				int num = (buf.length - 4) / 28;
				Log.i(TAG,"0x5b1"+"===IOTYPE_USER_IPCAM_GET_CHANNEL_NAME_RESP===num = "+num + ", isGetChanName = " + isGetChanName); 
				if (num <= 0 || isGetChanName == true)
					break;
				refreshList();
				break;
			default:
				break;
			}
		}
	};
	
	

	/**
	 * Re-reads the camera's entry because the shared list may only now be filled. A channel is
	 * marked selected when its ChannelIndex matches one already in
	 * ChannelViewActivity.mChannelList; flags are only set here, never cleared.
	 */
	private void refreshList(){
		if(mCamera != null ){
			layout_loading.setVisibility(View.GONE);
			for(int i=0;i<HomeFragment.AllChannelArrayList.size();i++){
				if(HomeFragment.AllChannelArrayList.get(i).devUid.equals(mCamera.getUID())){
					mDeviceChannelList = HomeFragment.AllChannelArrayList.get(i).mChannelInfoList;
					Log.i(TAG, "mDeviceChannelList.size() = "
							+ mDeviceChannelList.size());
					break;
				}
			}
			for(ChannelInfo channelInfo : mDeviceChannelList){
				for(ChannelInfo channelInfo2 : ChannelViewActivity.mChannelList) {
					if(channelInfo.ChannelIndex == channelInfo2.ChannelIndex){
						channelInfo.select = true;
						Log.i(TAG, "ChannelName = " + channelInfo.ChannelName);
						break;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}



	/**
	 * Unregistering stops the camera from calling into this finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mCamera != null ){
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saves the selection, then closes with result code 0.
		case R.id.bar_right_btn:
			updateChannelInfo();
			setResult(0);
			this.finish();
			break;
		case R.id.btn_select:
			// isSelect true means every channel is selected, so the button clears them all;
			// otherwise it selects them all.
			if(isSelect){
				btn_select.setText(getString(R.string.txt_Select_all));
				for(ChannelInfo channelInfo : mDeviceChannelList){
					channelInfo.select = false;
				}
			}else {
				btn_select.setText(getString(R.string.txt_Clear));
				for(ChannelInfo channelInfo : mDeviceChannelList){
					channelInfo.select = true;
				}
			}
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

}
