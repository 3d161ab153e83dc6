// Stand-in for the vendor camera SDK (TUTK IOTC): the phone side of a camera link. It connects to the in-process
// simulated camera of the UID (SimCamera), reports session and channel states, carries IO controls and their
// replies, and delivers solid-colour video frames to listeners and monitor views. Every callback runs on the
// stand-in's own worker thread, as the real SDK calls back from its threads.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.utils.LogUtils;
import com.tutk.utils.TK_Listener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Camera {

	private static final String TAG = "IOTCamera";

	public static final int DEFAULT_AV_CHANNEL = 0;

	private static final int STATE_NONE = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2, STATE_DISCONNECTED = 3,
			STATE_UNKNOWN_DEVICE = 4, STATE_WRONG_PASSWORD = 5, STATE_TIMEOUT = 6, STATE_CONNECT_FAILED = 8;

	/** Session mode reported for the simulated cameras: LAN. */
	private static final int SESSION_MODE_LAN = 2;
	/** Codec id of the video stream (the id the code records). */
	private static final int VIDEO_CODEC = 78;
	private static final int CONNECT_DELAY_MS = 80;
	private static final int FRAME_INTERVAL_MS = 250;
	private static final int FRAMES_PER_SECOND = 1000 / FRAME_INTERVAL_MS;

	private static final ScheduledExecutorService sWorker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "IOTC-sim");
		t.setDaemon(true);
		return t;
	});
	/** Cameras with an open session; the frame ticker serves them. */
	private static final Set<Camera> sLive = ConcurrentHashMap.newKeySet();
	private static int sNextSID;
	private static int sMasterRegion;

	static {
		sWorker.scheduleAtFixedRate(() -> {
			for (Camera camera : sLive) {
				try {
					camera.tick();
				} catch (RuntimeException e) {
					Log.e(TAG, "frame tick failed", e);
				}
			}
		}, FRAME_INTERVAL_MS, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	/** One AV channel of the session. */
	private static final class Channel {
		boolean started;
		String account, password;
		int state;
		final ArrayDeque<Object[]> commands = new ArrayDeque<>();
		boolean showing, softwareDecode, withYuv;
		int frameNo;
		boolean listening, speaking;
		int audioInputCodec;
		OutputStream recorder;
		String recordPath;
		long recordUntil;
	}

	private String mUID;
	private String mAccount, mPassword;
	private SimCamera mDevice;
	private int mSessionState = STATE_NONE;
	private int mSID = -1;
	private int mGeneration;
	private long mOfflineSince;
	private final Map<Integer, Channel> mChannels = new HashMap<>();
	private final Map<Integer, Bitmap> mLastBitmaps = new ConcurrentHashMap<>();
	private final Map<Integer, Bitmap> mFrames = new ConcurrentHashMap<>();
	private final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<>();
	private final List<IRegisterVideoDataListener> mVideoDataListeners = new CopyOnWriteArrayList<>();
	private final List<IRegisterVideoDataListener> mVideoDataListenersInSeconds = new CopyOnWriteArrayList<>();
	private final List<InterfaceCtrl.SimpleIRegisterRDTListener> mRDTListeners = Collections.synchronizedList(new ArrayList<>());
	private final List<MonitorView> mMonitors = new CopyOnWriteArrayList<>();
	private volatile CameraListener mCameraListener;
	private volatile boolean mNoMonitor;
	private volatile boolean mEchoCanceler;

	// ---------------------------------------------------------------- SDK set-up

	/**
	 * Initialises the SDK with a licence key. doInBackground runs on a new thread, then success or failure on
	 * the main thread. No licence key is issued for this stand-in, so every key is refused and the SDK's state
	 * stays as it was; connects fail while it is not initialised.
	 */
	public static void TK_initIOTC(Context context, final String licenseKey, final TK_Listener listener) {
		new Thread(() -> {
			listener.doInBackground();
			final int error = checkLicenseKey(licenseKey);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (error == 0) {
					listener.success();
				} else {
					listener.failure(error);
				}
			});
		}, "IOTC-init").start();
	}

	private static int checkLicenseKey(String licenseKey) {
		if (licenseKey == null || licenseKey.isEmpty()) {
			return IOTCAPIs.IOTC_ER_INVALID_ARG;
		}
		LogUtils.E(TAG, "licence key refused");
		return IOTCAPIs.IOTC_ER_LICENSE_REFUSED;
	}

	/** Closes every session (silently) and leaves the SDK uninitialised. */
	public static void TK_unInitIOTC() {
		SimCamera.setInitialised(false);
		dropAllSessions();
	}

	static void dropAllSessions() {
		for (Camera camera : sLive) {
			camera.TK_disconnect();
		}
	}

	/** Selects the P2P server region (0 all, 1 China, 2 Europe, 3 America); 0 or IOTC_ER_INVALID_ARG. */
	public static int TK_setMasterRegion(int region) {
		if (region < 0 || region > 3) {
			return IOTCAPIs.IOTC_ER_INVALID_ARG;
		}
		sMasterRegion = region;
		return 0;
	}

	/** The cameras on the local network: every online simulated camera, none while the SDK is not initialised. */
	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<>();
		if (SimCamera.isInitialised()) {
			for (SimCamera device : SimCamera.all()) {
				if (device.online) {
					st_LanSearchInfo info = new st_LanSearchInfo();
					AVIOCTRLDEFs.putBytes(info.UID, 0, device.uid.getBytes(), 20);
					found.add(info);
				}
			}
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	/** The camera with session id sid, or null. */
	static Camera bySID(int sid) {
		for (Camera camera : sLive) {
			if (camera.getSID() == sid && sid >= 0) {
				return camera;
			}
		}
		return null;
	}

	/** Whether some open session has started an AV channel with this index. */
	static boolean hasChannel(int avIndex) {
		for (Camera camera : sLive) {
			synchronized (camera) {
				Channel c = camera.mChannels.get(avIndex);
				if (c != null && c.started) {
					return true;
				}
			}
		}
		return false;
	}

	/** An IO control a simulated camera sends by itself (an event report) to every phone connected on channel 0. */
	static void reportToClients(SimCamera device, SimCamera.Reply reply) {
		for (Camera camera : sLive) {
			boolean connected;
			synchronized (camera) {
				Channel c = camera.mChannels.get(0);
				connected = camera.mDevice == device && c != null && c.state == STATE_CONNECTED;
			}
			if (connected) {
				sWorker.execute(() -> camera.each(l -> l.receiveIOCtrlData(camera, 0, reply.type, reply.data)));
			}
		}
	}

	// ---------------------------------------------------------------- session

	/** Opens the session to a UID; channels are started with start or TK_start. */
	public void connect(String uid) {
		final int generation;
		synchronized (this) {
			if (mSessionState == STATE_CONNECTING || mSessionState == STATE_CONNECTED) {
				return;
			}
			mUID = uid;
			mSessionState = STATE_CONNECTING;
			generation = ++mGeneration;
		}
		sWorker.execute(() -> {
			if (isCurrent(generation)) {
				reportSession(STATE_CONNECTING);
			}
		});
		sWorker.schedule(() -> finishConnect(generation), CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	/** Opens the session; the account and password are used by the channels TK_start opens. */
	public void TK_connect(String uid, String account, String password) {
		synchronized (this) {
			mAccount = account;
			mPassword = password;
		}
		connect(uid);
	}

	private void finishConnect(int generation) {
		int result;
		List<Integer> pending = new ArrayList<>();
		synchronized (this) {
			if (generation != mGeneration) {
				return;
			}
			SimCamera device = SimCamera.find(mUID);
			if (!SimCamera.isInitialised()) {
				result = STATE_CONNECT_FAILED;
			} else if (device == null) {
				result = STATE_UNKNOWN_DEVICE;
			} else if (!device.online) {
				result = STATE_TIMEOUT;
			} else {
				result = STATE_CONNECTED;
				mDevice = device;
				mSID = sNextSID++;
				mOfflineSince = 0;
				sLive.add(this);
				for (Map.Entry<Integer, Channel> entry : mChannels.entrySet()) {
					if (entry.getValue().started) {
						pending.add(entry.getKey());
					}
				}
			}
			mSessionState = result;
		}
		reportSession(result);
		for (int channel : pending) {
			startChannel(generation, channel);
		}
	}

	/** Closes the session and every channel; no state is reported. */
	public void TK_disconnect() {
		synchronized (this) {
			mGeneration++;
			for (Map.Entry<Integer, Channel> entry : mChannels.entrySet()) {
				closeChannel(entry.getKey(), entry.getValue());
			}
			mChannels.clear();
			mSessionState = STATE_NONE;
			mDevice = null;
			mSID = -1;
		}
		sLive.remove(this);
	}

	public synchronized boolean TK_isSessionConnected() {
		return mSessionState == STATE_CONNECTED;
	}

	public synchronized int getSID() {
		return mSID;
	}

	public int getMSID() {
		return getSID();
	}

	/** 0 P2P, 1 relay, 2 LAN; -1 without a session. */
	public synchronized int getSessionMode() {
		return mSessionState == STATE_CONNECTED ? SESSION_MODE_LAN : -1;
	}

	/** 1 when the AV channels resend lost packets (every channel of a connected session does). */
	public synchronized int getbResend() {
		return mSessionState == STATE_CONNECTED ? 1 : 0;
	}

	public List<InterfaceCtrl.SimpleIRegisterRDTListener> getRDTListeners() {
		return mRDTListeners;
	}

	private synchronized boolean isCurrent(int generation) {
		return generation == mGeneration;
	}

	private synchronized Channel channel(int index) {
		Channel c = mChannels.get(index);
		if (c == null) {
			c = new Channel();
			mChannels.put(index, c);
		}
		return c;
	}

	// ---------------------------------------------------------------- AV channels

	/** Starts an AV channel with an account and password; it connects once the session is up. */
	public void start(int avChannel, String account, String password) {
		final int generation;
		final boolean now;
		synchronized (this) {
			Channel c = channel(avChannel);
			if (c.started) {
				return;
			}
			c.started = true;
			c.account = account;
			c.password = password;
			generation = mGeneration;
			now = mSessionState == STATE_CONNECTED;
		}
		if (now) {
			startChannel(generation, avChannel);
		}
	}

	/** Starts an AV channel with the account and password given to TK_connect. */
	public void TK_start(int avChannel) {
		String account, password;
		synchronized (this) {
			account = mAccount;
			password = mPassword;
		}
		start(avChannel, account, password);
	}

	private void startChannel(final int generation, final int avChannel) {
		sWorker.execute(() -> {
			if (isCurrent(generation)) {
				reportChannel(avChannel, STATE_CONNECTING);
			}
		});
		sWorker.schedule(() -> {
			int result;
			synchronized (this) {
				Channel c = mChannels.get(avChannel);
				if (generation != mGeneration || mSessionState != STATE_CONNECTED || c == null || !c.started) {
					return;
				}
				if (!mDevice.online || !mDevice.hasChannel(avChannel)) {
					result = STATE_TIMEOUT;
				} else if (!mDevice.checkPassword(c.password)) {
					result = STATE_WRONG_PASSWORD;
				} else {
					result = STATE_CONNECTED;
				}
				c.state = result;
			}
			reportChannel(avChannel, result);
			if (result == STATE_CONNECTED) {
				sendCommands(generation, avChannel);
			}
		}, CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	/** Stops an AV channel (its recording and playback too); no state is reported. */
	public synchronized void TK_stop(int avChannel) {
		Channel c = mChannels.remove(avChannel);
		if (c != null) {
			closeChannel(avChannel, c);
		}
	}

	private void closeChannel(int avChannel, Channel c) {
		closeRecording(c);
		if (mDevice != null && avChannel >= mDevice.channelCount) {
			mDevice.stopPlayback(avChannel);
		}
	}

	public synchronized boolean TK_isChannelConnected(int avChannel) {
		Channel c = mChannels.get(avChannel);
		return mSessionState == STATE_CONNECTED && c != null && c.state == STATE_CONNECTED;
	}

	/** The service-type bits of a connected channel (a cleared bit means supported), all bits set otherwise. */
	public long TK_getServiceTypeOfChannel(int avChannel) {
		synchronized (this) {
			if (TK_isChannelConnected(avChannel)) {
				return mDevice.serviceType;
			}
		}
		return 0xFFFFFFFFL;
	}

	// ---------------------------------------------------------------- IO controls

	/** Queues an IO control on an AV channel; it is sent once the channel is connected. */
	public void TK_sendIOCtrlToChannel(int avChannel, int type, byte[] data) {
		final int generation;
		final boolean now;
		synchronized (this) {
			Channel c = channel(avChannel);
			c.commands.add(new Object[] { type, data });
			generation = mGeneration;
			now = mSessionState == STATE_CONNECTED && c.state == STATE_CONNECTED;
		}
		if (now) {
			sendCommands(generation, avChannel);
		}
	}

	/** Drops every IO control not sent yet. */
	public synchronized void TK_removeAllCmd() {
		for (Channel c : mChannels.values()) {
			c.commands.clear();
		}
	}

	private void sendCommands(final int generation, final int avChannel) {
		sWorker.execute(() -> {
			while (true) {
				Object[] command;
				SimCamera device;
				synchronized (this) {
					Channel c = mChannels.get(avChannel);
					if (generation != mGeneration || c == null || c.state != STATE_CONNECTED || c.commands.isEmpty()) {
						return;
					}
					command = c.commands.poll();
					device = mDevice;
				}
				int type = (Integer) command[0];
				byte[] data = (byte[]) command[1];
				each(l -> l.debugIOCtrlData(this, avChannel, type, 0, data));
				if (!device.online) {
					continue;
				}
				for (SimCamera.Reply reply : device.handle(type, data)) {
					if (isCurrent(generation)) {
						each(l -> l.receiveIOCtrlData(this, avChannel, reply.type, reply.data));
					}
				}
			}
		});
	}

	// ---------------------------------------------------------------- listeners

	public void TK_registerIOTCListener(IRegisterIOTCListener listener) {
		if (listener != null && !mIOTCListeners.contains(listener)) {
			mIOTCListeners.add(listener);
		}
	}

	public void TK_unregisterIOTCListener(IRegisterIOTCListener listener) {
		mIOTCListeners.remove(listener);
	}

	/** Video data listeners whose timestamps are in milliseconds (a playback counts from 0). */
	public void TK_registerVideoDataListeners(IRegisterVideoDataListener listener) {
		if (listener != null && !mVideoDataListeners.contains(listener)) {
			mVideoDataListeners.add(listener);
		}
	}

	public void TK_unregisterVideoDataListeners(IRegisterVideoDataListener listener) {
		mVideoDataListeners.remove(listener);
	}

	/** Video data listeners of the older API: timestamps in seconds of device time (a playback from its event time). */
	public void registerVideoDataListeners(IRegisterVideoDataListener listener) {
		if (listener != null && !mVideoDataListenersInSeconds.contains(listener)) {
			mVideoDataListenersInSeconds.add(listener);
		}
	}

	public void unregisterVideoDataListeners(IRegisterVideoDataListener listener) {
		mVideoDataListenersInSeconds.remove(listener);
	}

	/** The listener told about completed snapshots; null removes it. */
	public void TK_setCameraListener(CameraListener listener) {
		mCameraListener = listener;
	}

	/** Calls every IOTC listener; an exception thrown by one is logged and does not stop the others. */
	private void each(Consumer<IRegisterIOTCListener> call) {
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			try {
				call.accept(listener);
			} catch (RuntimeException e) {
				Log.e(TAG, "listener " + listener + " failed", e);
			}
		}
	}

	private void reportSession(int state) {
		each(l -> l.debugSessionInfo(this, state));
		each(l -> l.receiveSessionInfo(this, state));
	}

	private void reportChannel(int avChannel, int state) {
		each(l -> l.debugChannelInfo(this, avChannel, state));
		each(l -> l.receiveChannelInfo(this, avChannel, state));
	}

	// ---------------------------------------------------------------- video

	/** Shows a channel: frames flow to listeners and attached monitors while it is connected. */
	public void TK_startShow(int avChannel, boolean clearBuffer, boolean softwareDecode, boolean dropFrames) {
		show(avChannel, softwareDecode, false);
	}

	/** As TK_startShow, and the video data listeners also get each frame's I420 pixels. */
	public void TK_startShowWithYUV(int avChannel, boolean clearBuffer, boolean softwareDecode, boolean dropFrames) {
		show(avChannel, softwareDecode, true);
	}

	private synchronized void show(int avChannel, boolean softwareDecode, boolean withYuv) {
		Channel c = channel(avChannel);
		c.showing = true;
		c.softwareDecode = softwareDecode;
		c.withYuv = withYuv;
	}

	public synchronized void TK_stopShow(int avChannel) {
		Channel c = mChannels.get(avChannel);
		if (c != null) {
			c.showing = false;
		}
	}

	/** true: frames go to listeners only, not to attached monitor views. */
	public void setNoMonitorFlag(boolean noMonitor) {
		mNoMonitor = noMonitor;
	}

	/** The last frame shown on a channel, or null. */
	public Bitmap getLastBitmap(int avChannel) {
		return mLastBitmaps.get(avChannel);
	}

	/** 0 before the channel's first frame. */
	public synchronized int TK_getVideoCodecId(int avChannel) {
		Channel c = mChannels.get(avChannel);
		return c != null && c.frameNo > 0 ? VIDEO_CODEC : 0;
	}

	/**
	 * Writes the channel's last frame as a PNG file, waiting up to waitMs for a first frame. Then the camera
	 * listener's OnSnapshotComplete runs on the worker thread.
	 */
	public boolean TK_setSnapshotByCurrentBitmap(int avChannel, String path, long waitMs) {
		long until = System.currentTimeMillis() + waitMs;
		Bitmap bitmap = mLastBitmaps.get(avChannel);
		while (bitmap == null && System.currentTimeMillis() < until) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			bitmap = mLastBitmaps.get(avChannel);
		}
		if (bitmap == null || !writePng(bitmap, path)) {
			return false;
		}
		final CameraListener listener = mCameraListener;
		if (listener != null) {
			sWorker.execute(listener::OnSnapshotComplete);
		}
		return true;
	}

	private static boolean writePng(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtils.E(TAG, "snapshot to " + path + " failed: " + e);
			return false;
		}
	}

	/**
	 * Records the frames of a connected channel into a file (the stream's frames as they arrive) for at most
	 * maxMs; false when the channel is not connected, already recording or the file cannot be made.
	 */
	public boolean TK_startRecordingForChannel(String path, boolean withAudio, int avChannel, long maxMs) {
		synchronized (this) {
			Channel c = mChannels.get(avChannel);
			if (c == null || c.state != STATE_CONNECTED || c.recorder != null) {
				return false;
			}
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try {
				c.recorder = new FileOutputStream(file);
			} catch (IOException e) {
				LogUtils.E(TAG, "recording to " + path + " failed: " + e);
				return false;
			}
			c.recordPath = path;
			c.recordUntil = System.currentTimeMillis() + maxMs;
			return true;
		}
	}

	public synchronized void TK_stopRecording(int avChannel) {
		Channel c = mChannels.get(avChannel);
		if (c != null) {
			closeRecording(c);
		}
	}

	private static void closeRecording(Channel c) {
		if (c.recorder != null) {
			try {
				c.recorder.close();
			} catch (IOException e) {
				LogUtils.E(TAG, "closing " + c.recordPath + " failed: " + e);
			}
			c.recorder = null;
		}
	}

	/**
	 * Writes the thumbnail of the recording going to path: the channel's last frame as a PNG beside it, with
	 * the extension replaced by ".png". The context is not needed by this stand-in.
	 */
	public void setThumbnailPath(String path, Context context) {
		Integer recorded = null;
		synchronized (this) {
			for (Map.Entry<Integer, Channel> entry : mChannels.entrySet()) {
				if (path.equals(entry.getValue().recordPath)) {
					recorded = entry.getKey();
				}
			}
		}
		Bitmap bitmap = recorded == null ? null : mLastBitmaps.get(recorded);
		if (bitmap != null) {
			int dot = path.lastIndexOf('.');
			writePng(bitmap, (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".png");
		}
	}

	void attachMonitor(MonitorView monitor) {
		if (!mMonitors.contains(monitor)) {
			mMonitors.add(monitor);
		}
	}

	void detachMonitor(MonitorView monitor) {
		mMonitors.remove(monitor);
	}

	/** Runs on the worker every FRAME_INTERVAL_MS: notices a lost camera and delivers a frame on each shown channel. */
	private void tick() {
		final int generation;
		final SimCamera device;
		List<Integer> shown = new ArrayList<>();
		boolean lost = false;
		synchronized (this) {
			if (mSessionState != STATE_CONNECTED) {
				return;
			}
			device = mDevice;
			generation = mGeneration;
			if (!device.online || SimCamera.find(device.uid) != device) {
				long now = System.currentTimeMillis();
				if (mOfflineSince == 0) {
					mOfflineSince = now;
				}
				if (now - mOfflineSince >= IOTCAPIs.sessionAliveTimeoutSec() * 1000L) {
					lost = true;
					mGeneration++;
					for (Map.Entry<Integer, Channel> entry : mChannels.entrySet()) {
						closeChannel(entry.getKey(), entry.getValue());
					}
					mChannels.clear();
					mSessionState = STATE_DISCONNECTED;
					mDevice = null;
					mSID = -1;
				}
			} else {
				mOfflineSince = 0;
				for (Map.Entry<Integer, Channel> entry : mChannels.entrySet()) {
					if (entry.getValue().state == STATE_CONNECTED && entry.getValue().showing) {
						shown.add(entry.getKey());
					}
				}
			}
		}
		if (lost) {
			sLive.remove(this);
			reportSession(STATE_DISCONNECTED);
			return;
		}
		for (int avChannel : shown) {
			if (isCurrent(generation)) {
				deliverFrame(device, avChannel);
			}
		}
	}

	private void deliverFrame(SimCamera device, int avChannel) {
		long timestampMs, timestampSec;
		if (avChannel >= device.channelCount) {
			SimCamera.Playback playback = device.playback(avChannel);
			long position = device.advancePlayback(avChannel, FRAME_INTERVAL_MS);
			if (position == -2) {
				byte[] end = new byte[12];
				AVIOCTRLDEFs.putInt(end, 0, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END);
				each(l -> l.receiveIOCtrlData(this, playback.controlChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, end));
			}
			if (position < 0) {
				return;
			}
			timestampMs = position;
			timestampSec = (playback.event.millis() + position) / 1000;
		} else {
			timestampMs = System.currentTimeMillis() + device.clockOffsetMs;
			timestampSec = timestampMs / 1000;
		}
		final boolean soft, yuv;
		final int frameNo;
		final OutputStream recorder;
		synchronized (this) {
			Channel c = mChannels.get(avChannel);
			if (c == null) {
				return;
			}
			soft = c.softwareDecode;
			yuv = c.withYuv;
			frameNo = ++c.frameNo;
			if (c.recorder != null && System.currentTimeMillis() >= c.recordUntil) {
				closeRecording(c);
			}
			recorder = c.recorder;
		}
		final int color = device.color(avChannel);
		Bitmap bitmap = mFrames.get(avChannel);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap(SimCamera.WIDTH, SimCamera.HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			mFrames.put(avChannel, bitmap);
		}
		final Bitmap frame = bitmap;
		mLastBitmaps.put(avChannel, frame);
		final byte[] pixels = SimCamera.i420(color);
		final boolean iFrame = frameNo % (2 * FRAMES_PER_SECOND) == 1;
		final byte[] frameInfo = new byte[16];
		System.arraycopy(Packet.shortToByteArray_Little((short) VIDEO_CODEC), 0, frameInfo, 0, 2);
		frameInfo[2] = (byte) (iFrame ? 1 : 0);
		AVIOCTRLDEFs.putInt(frameInfo, 12, (int) timestampMs);
		if (recorder != null) {
			try {
				recorder.write(pixels);
			} catch (IOException e) {
				LogUtils.E(TAG, "recording write failed: " + e);
			}
		}
		if (!mNoMonitor) {
			for (MonitorView monitor : mMonitors) {
				if (monitor.channel() == avChannel) {
					monitor.showFrame(frame, soft);
				}
			}
		}
		if (soft) {
			each(l -> l.receiveFrameData(this, avChannel, SimCamera.WIDTH, SimCamera.HEIGHT, iFrame));
		} else {
			each(l -> l.receiveFrameDataForMediaCodec(this, avChannel, pixels, 0, pixels.length, frameInfo, iFrame, VIDEO_CODEC));
		}
		if (frameNo % FRAMES_PER_SECOND == 0) {
			long bitRate = 8L * pixels.length * FRAMES_PER_SECOND / 1000;
			each(l -> l.receiveFrameInfo(this, avChannel, bitRate, FRAMES_PER_SECOND, 1, frameNo, 0));
		}
		final byte[] decoded = yuv ? pixels : null;
		for (IRegisterVideoDataListener l : mVideoDataListeners) {
			l.onRecvVideoFrame(this, avChannel, frameNo, timestampMs, iFrame, frameInfo);
			l.onReceiveVideoData(this, avChannel, pixels, decoded, timestampMs, iFrame);
		}
		for (IRegisterVideoDataListener l : mVideoDataListenersInSeconds) {
			l.onRecvVideoFrame(this, avChannel, frameNo, timestampSec, iFrame, frameInfo);
			l.onReceiveVideoData(this, avChannel, pixels, decoded, timestampSec, iFrame);
		}
	}

	// ---------------------------------------------------------------- audio

	/** Starts the device's audio to the phone; retStartListen tells whether the channel could carry it. */
	public void TK_startSoundToPhone(int avChannel, boolean listen) {
		final boolean ok;
		synchronized (this) {
			Channel c = channel(avChannel);
			ok = c.state == STATE_CONNECTED;
			c.listening = ok && listen;
		}
		sWorker.execute(() -> each(l -> l.retStartListen(this, avChannel, ok)));
	}

	public synchronized void TK_stopSoundToPhone(int avChannel) {
		Channel c = mChannels.get(avChannel);
		if (c != null) {
			c.listening = false;
		}
	}

	/** Opens the speaker channel (talk); retStartChannel gets its channel number, or -1. */
	public void TK_startSoundToDevice(int avChannel) {
		final int result;
		synchronized (this) {
			Channel c = channel(avChannel);
			if (c.state == STATE_CONNECTED) {
				c.speaking = true;
				int free = 0;
				while (mChannels.containsKey(free) || (mDevice != null && mDevice.hasChannel(free))) {
					free++;
				}
				result = free;
			} else {
				result = -1;
			}
		}
		sWorker.execute(() -> each(l -> l.retStartChannel(this, avChannel, result)));
	}

	public synchronized void TK_stopSoundToDevice(int avChannel) {
		Channel c = mChannels.get(avChannel);
		if (c != null) {
			c.speaking = false;
		}
	}

	public void TK_startAcousticEchoCanceler() {
		mEchoCanceler = true;
	}

	public void TK_stopAcousticEchoCanceler() {
		mEchoCanceler = false;
	}

	/** The codec the phone decodes the device's audio with: the one set, else the device's; 0 unconnected. */
	public synchronized int TK_getAudioInputCodecId(int avChannel) {
		Channel c = mChannels.get(avChannel);
		if (c == null || c.state != STATE_CONNECTED) {
			return 0;
		}
		return c.audioInputCodec != 0 ? c.audioInputCodec : SimCamera.AUDIO_CODEC;
	}

	/** The codec the phone sends talk audio in: the device's; 0 unconnected. */
	public synchronized int TK_getAudioOutputCodecId(int avChannel) {
		Channel c = mChannels.get(avChannel);
		return c != null && c.state == STATE_CONNECTED ? SimCamera.AUDIO_CODEC : 0;
	}

	public synchronized void TK_setAudioInputCodecId(int avChannel, int codecId) {
		channel(avChannel).audioInputCodec = codecId;
	}
}
