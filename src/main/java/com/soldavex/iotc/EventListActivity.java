/*
 * Finds a camera's events from the last 24 hours and lists them. onCreate matches the intent's UID
 * and UUID against HomeFragment.CameraList and registers a listener on that camera. For a DVR it
 * also takes the channel list from HomeFragment.AllChannelArrayList. searchEvents sends one list
 * request per channel and starts a 20-second timeout. The listener passes each reply through
 * handler to mHandlerCallBack, which parses the packet, re-sorts mEventList and counts down
 * mPending as end flags arrive. Picking another channel runs the search again.
 */
package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalin.iot.fragment.HomeFragment;
import com.soldavex.iotc.camera.MyCamera;
import com.soldavex.iotc.utils.BaseHandler;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Lists the events a camera recorded in the last 24 hours, newest first. A tap plays the event in
 * PlaybackNewActivity. For a DVR the title-bar button picks the channel, or all channels, through
 * EventSelectChannelActivity.
 */
public class EventListActivity extends Activity {

	private static final String TAG = "EventListActivity";
	private static final int REQUEST_SELECT_CHANNEL = 0;
	/**
	 * The search window reaches back from now: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long SEARCH_RANGE = 24 * 60 * 60 * 1000L;

	private String mDevUID, mDevUUID, mDevNickname, mViewAcc, mViewPwd;
	private int mCameraChannel;
	private MyCamera mCamera = null;
	/** The DVR's channels; null for other devices. */
	private ArrayList<ChannelInfo> mChannelInfoList = null;
	/** A position in mChannelInfoList as EventSelectChannelActivity returns it; its size means all channels. */
	private int mChannelPos = -1;
	/** Channels whose last LISTEVENT_RESP packet has not come yet. */
	private int mPending = 0;

	private ArrayList<EventInfo> mEventList = new ArrayList<EventInfo>();
	private EventListAdapter mAdapter;
	private Button btnChannel;
	private TextView txtEmpty;
	private RelativeLayout layout_loading;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.lbl_events));
		// The bar's right button is the channel picker; only the DVR branch below makes it
		// visible.
		btnChannel = (Button) findViewById(R.id.bar_right_btn);
		setContentView(R.layout.event_list);

		// Replies from the SDK listener are posted to this handler and parsed in mHandlerCallBack,
		// not inside the listener itself.
		handler = new BaseHandler(mHandlerCallBack);

		Bundle bundle = getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mDevNickname = bundle.getString("dev_nickname");
		mViewAcc = bundle.getString("view_acc");
		mViewPwd = bundle.getString("view_pwd");
		mCameraChannel = bundle.getInt("camera_channel");

		// The camera must match on both UID and UUID, ignoring case. With no match mCamera stays
		// null, no listener is registered, and searchEvents shows the empty text at once.
		for (MyCamera camera : HomeFragment.CameraList) {
			if (mDevUID.equalsIgnoreCase(camera.getUID()) && mDevUUID.equalsIgnoreCase(camera.getUUID())) {
				mCamera = camera;
				mCamera.TK_registerIOTCListener(mSimpleIRegisterIOTCListener);
				break;
			}
		}

		// Only the DVR caller sends dev_type (2); the channel button needs its channel list.
		if (bundle.getInt("dev_type") == 2) {
			for (CameraAllChannel all : HomeFragment.AllChannelArrayList) {
				if (all.devUid.equals(mDevUID)) {
					mChannelInfoList = all.mChannelInfoList;
					break;
				}
			}
		}
		if (mChannelInfoList != null && mChannelInfoList.size() > 0) {
			// There is no break, so if entries share a ChannelIndex the last one wins. If none
			// matches, mChannelPos stays -1: the screen is single-channel and the button falls
			// back to getChannelName.
			for (int i = 0; i < mChannelInfoList.size(); i++) {
				if (mChannelInfoList.get(i).ChannelIndex == mCameraChannel) {
					mChannelPos = i;
				}
			}
			btnChannel.setVisibility(View.VISIBLE);
			btnChannel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(EventListActivity.this, EventSelectChannelActivity.class);
					intent.putExtra("dev_uid", mDevUID);
					// The picker gets the list size for all channels, otherwise the channel index
					// itself, not its position in the list.
					intent.putExtra("Index", isAllChannels() ? mChannelInfoList.size() : mCameraChannel);
					startActivityForResult(intent, REQUEST_SELECT_CHANNEL);
				}
			});
			setChannelButton();
		}

		txtEmpty = (TextView) findViewById(R.id.txtEventListEmpty);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		ListView list = (ListView) findViewById(R.id.lstEventList);
		mAdapter = new EventListAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto mEventList, so the position indexes it directly. The
				// event's own channel is passed on, which matters when all channels are listed.
				EventInfo evt = mEventList.get(position);
				Bundle b = new Bundle();
				b.putString("dev_uid", mDevUID);
				b.putString("dev_uuid", mDevUUID);
				b.putString("dev_nickname", mDevNickname);
				b.putInt("camera_channel", evt.channel);
				b.putString("view_acc", mViewAcc);
				b.putString("view_pwd", mViewPwd);
				b.putInt("event_type", evt.type);
				b.putString("event_uuid", evt.uuid);
				b.putByteArray("event_time2", evt.time.toByteArray());
				Intent intent = new Intent(EventListActivity.this, PlaybackNewActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		searchEvents();
	}

	/**
	 * True only for a DVR whose position is one past the last channel; with 4 channels, position 4
	 * means all.
	 */
	private boolean isAllChannels() {
		return mChannelInfoList != null && mChannelPos == mChannelInfoList.size();
	}

	private String getChannelName(int channel) {
		for (ChannelInfo info : mChannelInfoList) {
			if (info.ChannelIndex == channel) {
				return info.ChannelName;
			}
		}
		// Fallback for a channel missing from the list: channel 0 shows as CH1.
		return "CH" + (channel + 1);
	}

	private void setChannelButton() {
		btnChannel.setText(isAllChannels() ? getText(R.string.txtAll) : getChannelName(mCameraChannel));
	}

	/**
	 * Asks the camera for every event type of the last 24 hours, once per channel shown. The
	 * replies may come in several packets per channel; the last one carries the end flag.
	 */
	private void searchEvents() {
		// The old results are cleared first so a new channel choice never mixes with the previous
		// list.
		mEventList.clear();
		mAdapter.notifyDataSetChanged();
		txtEmpty.setVisibility(View.GONE);
		if (mCamera == null) {
			txtEmpty.setVisibility(View.VISIBLE);
			return;
		}
		ArrayList<Integer> channels = new ArrayList<Integer>();
		if (isAllChannels()) {
			for (ChannelInfo info : mChannelInfoList) {
				channels.add(info.ChannelIndex);
			}
		} else {
			channels.add(mCameraChannel);
		}
		long endTime = System.currentTimeMillis();
		long startTime = endTime - SEARCH_RANGE;
		// One end flag is expected per channel; searching all four channels of a DVR sets mPending
		// to 4.
		mPending = channels.size();
		layout_loading.setVisibility(View.VISIBLE);
		// Removing the callback before posting keeps only one timeout pending when searches follow
		// one another.
		handler.removeCallbacks(delayRun);
		handler.postDelayed(delayRun, 20000);
		for (int channel : channels) {
			Debug_Log.i(TAG, "==== LISTEVENT_REQ ==== channel = " + channel);
			mCamera.TK_commandGetListEventWithChannel(startTime, endTime, 0, channel, (short) 0);
		}
	}

	/**
	 * Runs once a search ends, after the last end flag or on timeout. The empty text shows only
	 * when nothing arrived.
	 */
	private void showResult() {
		layout_loading.setVisibility(View.GONE);
		txtEmpty.setVisibility(mEventList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private Runnable delayRun = new Runnable() {
		public void run() {
			// Setting mPending to zero makes callBack drop any reply that comes after the timeout.
			mPending = 0;
			showResult();
			Custom_Ok_Dialog dialog = new Custom_Ok_Dialog(EventListActivity.this,
					getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dialog.show();
		}
	};

	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
			// The bytes travel in a Bundle and msg.what carries the IO type, so callBack can
			// filter on it.
			if (camera == mCamera) {
				Bundle bundle = new Bundle();
				bundle.putByteArray("data", data);
				Message msg = handler.obtainMessage();
				msg.what = type;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};

	private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
		@Override
		public void callBack(Message msg) {
			// Other IO types are ignored, as are list replies that come when no search is waiting.
			if (msg.what != AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP || mPending == 0) {
				return;
			}
			// [channel int][total int][packet index byte][end flag byte][count byte][reserved byte],
			// then per event STimeDay (8), event type byte, status byte, 2 reserved.
			byte[] data = msg.getData().getByteArray("data");
			// The channel is read little-endian from bytes 0 to 3. The count is byte 10 read
			// unsigned, so 0 to 255.
			int channel = Packet.byteArrayToInt_Little(data, 0);
			int count = data[10] & 0xff;
			for (int i = 0; i < count; i++) {
				byte[] time = new byte[8];
				// Event i starts at byte 12 + 12·i; event 1's time is bytes 24 to 31 and its type
				// is byte 32.
				System.arraycopy(data, 12 + 12 * i, time, 0, 8);
				mEventList.add(new EventInfo(channel, data[20 + 12 * i], new AVIOCTRLDEFs.STimeDay(time)));
			}
			// The whole list is re-sorted after every packet, so events from different channels
			// and packets interleave by time.
			Collections.sort(mEventList, new Comparator<EventInfo>() {
				public int compare(EventInfo a, EventInfo b) {
					return Long.compare(b.time.getTimeInMillis(), a.time.getTimeInMillis());
				}
			});
			mAdapter.notifyDataSetChanged();
			Debug_Log.i(TAG, "==== LISTEVENT_RESP ==== channel = " + channel + " count = " + count + " end = " + data[9]);
			// Only a packet whose end flag is 1 counts down. When the last channel finishes, the
			// timeout is cancelled and the result is shown.
			if (data[9] == 1 && --mPending == 0) {
				handler.removeCallbacks(delayRun);
				showResult();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_CHANNEL && resultCode == RESULT_OK) {
			// clickpos is a list position, 0 when missing. A position below the list size is
			// turned into that channel's index.
			mChannelPos = data.getIntExtra("clickpos", 0);
			if (!isAllChannels()) {
				mCameraChannel = mChannelInfoList.get(mChannelPos).ChannelIndex;
			}
			setChannelButton();
			searchEvents();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timeout keeps its dialog from opening on a finished activity, and
		// unregistering stops the camera calling into it.
		handler.removeCallbacks(delayRun);
		if (mCamera != null) {
			mCamera.TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);
		}
		super.onDestroy();
	}

	private class EventInfo {
		public int channel;
		public int type;
		public AVIOCTRLDEFs.STimeDay time;
		/** PlaybackNewActivity hands it back in its result; the camera knows the event by channel and time. */
		public String uuid = UUID.randomUUID().toString();

		public EventInfo(int channel, int type, AVIOCTRLDEFs.STimeDay time) {
			this.channel = channel;
			this.type = type;
			this.time = time;
		}
	}

	private class EventListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EventListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mEventList.size();
		}

		public Object getItem(int position) {
			return mEventList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when the list has none to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_list_item, null);
			}
			EventInfo evt = mEventList.get(position);
			String type = HomeFragment.getEventType(EventListActivity.this, evt.type, false);
			// For a DVR the channel name goes before the event type, even when only one channel is
			// shown.
			if (mChannelInfoList != null) {
				type = getChannelName(evt.channel) + "  " + type;
			}
			((TextView) convertView.findViewById(R.id.txtEventListTime)).setText(evt.time.getLocalTime());
			((TextView) convertView.findViewById(R.id.txtEventListType)).setText(type);
			return convertView;
		}
	}
}
