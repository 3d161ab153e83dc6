package com.soldavex.iotc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalin.iot.fragment.InitCamFragment;

/**
 * Choice of the doorbell ring tone. The chosen name is stored under "sound" in
 * InitCamFragment.TONE_FILE_NAME, where TPNSManager reads it for the notification and hands it
 * on to PhoneCallActivity as push_sound. A tapped tone is played once; the call screen plays its
 * tone in a loop through playRingtoneLoop. Both use the one player that stopPlayRingtong stops.
 */
public class ToneListActity extends Activity {

	private static final String TAG = "ToneListActity";

	/** The names TPNSManager and PhoneCallActivity compare against; an empty or unknown one means dingling. */
	private static final String[] TONE_FILES = { "dingling.mp3", "ring01.mp3", "ring02.mp3", "ring03.wav" };
	private static final int[] TONE_RAW = { R.raw.dingling, R.raw.ring01, R.raw.ring02, R.raw.ring03 };

	private static MediaPlayer mPlayer = null;

	private String[] mToneNames;
	private int mSelect = 0;
	private ToneAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.titlebar);
		TextView bar_text = (TextView) findViewById(R.id.bar_text);
		bar_text.setText(getText(R.string.lbl_ringtone));
		setContentView(R.layout.tone_list);

		mToneNames = getResources().getStringArray(R.array.tone_names);
		final SharedPreferences setting = getSharedPreferences(InitCamFragment.TONE_FILE_NAME, 0);
		String sound = setting.getString("sound", "");
		for (int i = 0; i < TONE_FILES.length; i++) {
			if (TONE_FILES[i].equalsIgnoreCase(sound)) {
				mSelect = i;
			}
		}

		ListView list = (ListView) findViewById(R.id.lstTone);
		mAdapter = new ToneAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Debug_Log.i(TAG, "onItemClick.pos=" + position);
				mSelect = position;
				setting.edit().putString("sound", TONE_FILES[position]).commit();
				mAdapter.notifyDataSetChanged();
				stopPlayRingtong();
				mPlayer = MediaPlayer.create(ToneListActity.this, TONE_RAW[position]);
				if (mPlayer != null) {
					mPlayer.start();
				}
			}
		});
	}

	/** Rings uri over and over until stopPlayRingtong, stopping any tone already playing. */
	public static void playRingtoneLoop(Context context, Uri uri) {
		stopPlayRingtong();
		mPlayer = MediaPlayer.create(context, uri);
		// create() gives null when the tone cannot be opened; the call then goes on silently.
		if (mPlayer != null) {
			mPlayer.setLooping(true);
			mPlayer.start();
		}
	}

	public static void stopPlayRingtong() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopPlayRingtong();
		super.onDestroy();
	}

	private class ToneAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ToneAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mToneNames.length;
		}

		public Object getItem(int position) {
			return mToneNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_settings_wifi, null);
			}
			((TextView) convertView.findViewById(R.id.txtName)).setText(mToneNames[position]);
			convertView.findViewById(R.id.imgRight).setVisibility(position == mSelect ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
