// Stand-in for the vendor camera SDK (TUTK IOTC): the in-process simulated cameras that the stand-in's Camera
// connects to, one per UID, and the test-only switches. A device is not rebuilt: each simulated camera keeps the
// settings the app reads and writes and answers every IO control the app sends with the reply type and byte layout
// its handlers parse. Nothing here is reachable from the app's own code (the class is package-private).
package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class SimCamera {

	/** Size of every simulated video frame. */
	static final int WIDTH = 640, HEIGHT = 360;

	// IO-control types (values of the project's own table, setting/BradalinAVIOCTRLDEFs)
	private static final int SETRECORD_RESP = 0x0311, GETRECORD_REQ = 0x0312, GETRECORD_RESP = 0x0313;
	private static final int LISTEVENT_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP;
	private static final int PLAYCONTROL_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP;
	private static final int SETSTREAMCTRL_RESP = 0x0321, GETSTREAMCTRL_RESP = 0x0323;
	private static final int SETMOTIONDETECT_RESP = 0x0325, GETMOTIONDETECT_RESP = 0x0327;
	private static final int GETAUDIOOUTFORMAT_RESP = 0x032B, DEVINFO_RESP = 0x0331, SETPASSWORD_RESP = 0x0333;
	private static final int GET_RECORD_INFO_REQ = 826, GET_RECORD_INFO_RESP = 827;
	private static final int SET_RECORD_PROGRESS_REQ = 828, SET_RECORD_PROGRESS_RESP = 829;
	private static final int SET_VIDEO_MODE_RESP = 0x0371, GET_VIDEO_MODE_RESP = 0x0373, FORMATEXTSTORAGE_RESP = 0x0381;
	private static final int GET_CHANNEL_NAME_REQ = 0x05B0, GET_CHANNEL_NAME_RESP = 0x05B1;
	private static final int SET_CHANNEL_NAME_REQ = 0x05B2, SET_CHANNEL_NAME_RESP = 0x05B3;
	private static final int CALL_REQ = 0x0701, CALL_RESP = 0x0702;
	private static final int REBOOT_REQ = 0x0787, REBOOT_RESP = 0x0788;
	private static final int TIME_SYNC_REQ = 0x0816, TIME_SYNC_RESP = 0x0817;
	private static final int DEBIND_REQ = 0x0825, DEBIND_RESP = 0x0826;
	private static final int ALARM_ENABLE_REQ = 0x0831, ALARM_ENABLE_RESP = 0x0832;
	private static final int NIGHTVISION_REQ = 0x0835, NIGHTVISION_RESP = 0x0836;
	private static final int GET_ALARM_SETTINGS_REQ = 0x0837, GET_ALARM_SETTINGS_RESP = 0x0838;
	private static final int GET_SYS_PARAMS_REQ = 0x0841, GET_SYS_PARAMS_RESP = 0x0842;
	private static final int OTA_REQ = 0x0947, OTA_RESP = 0x0948;
	private static final int ALARM_REC_DURATION_REQ = 0x0957, ALARM_REC_DURATION_RESP = 0x0958;
	private static final int ALLDAY_RECORD_REQ = 0x1005, ALLDAY_RECORD_RESP = 0x1006;
	private static final int SETHOTSPOT_REQ = 0x1021, SETHOTSPOT_RESP = 0x1022;
	private static final int SET_IRCUT_REQ = 0x1074, SET_IRCUT_RESP = 0x1075;
	static final int EVENT_REPORT = 0x1FFF;

	/** Record types: all day, and on alarm only. */
	private static final int RECORD_ALL_DAY = 4, RECORD_ON_ALARM = 103;
	/** Audio codec of the simulated cameras (the code's 139), marked by the service-type bit 0x1000. */
	static final int AUDIO_CODEC = 139;
	/** Firmware status codes of the OTA reply (first byte). */
	private static final int OTA_NEW_VERSION = 11, OTA_NO_NEW_VERSION = 12, OTA_INSTALLING = 52;
	/** Events per IOTYPE_USER_IPCAM_LISTEVENT_RESP packet. */
	private static final int EVENTS_PER_PACKET = 50;

	private static volatile boolean sInitialised;
	private static final Map<String, SimCamera> sRegistry = new LinkedHashMap<>();

	/** Test code only: puts the stand-in into its initialised state (as a licence key would), or out of it. */
	static void setInitialised(boolean initialised) {
		sInitialised = initialised;
	}

	static boolean isInitialised() {
		return sInitialised;
	}

	/**
	 * Test code only: adds (or replaces) the simulated camera of a UID. Type 2 is a DVR with channelCount
	 * channels; every other type has one channel.
	 */
	static synchronized SimCamera add(String uid, String password, int type, int channelCount) {
		SimCamera camera = new SimCamera(uid, password, type, type == 2 ? Math.max(1, channelCount) : 1);
		sRegistry.put(key(uid), camera);
		return camera;
	}

	/** Test code only: removes every simulated camera, drops every session to them and leaves the stand-in uninitialised. */
	static void clear() {
		synchronized (SimCamera.class) {
			sRegistry.clear();
		}
		sInitialised = false;
		Camera.dropAllSessions();
	}

	static synchronized SimCamera find(String uid) {
		return uid == null ? null : sRegistry.get(key(uid));
	}

	static synchronized List<SimCamera> all() {
		return new ArrayList<>(sRegistry.values());
	}

	private static String key(String uid) {
		return uid.trim().toUpperCase(Locale.US);
	}

	/** A reply the camera sends: IO-control type and payload. */
	static final class Reply {
		final int type;
		final byte[] data;

		Reply(int type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** A recorded event on the SD card. */
	static final class Event {
		final byte[] time;
		final int event;
		final int durationSec;
		final int channel;

		Event(byte[] time, int event, int durationSec, int channel) {
			this.time = time;
			this.event = event;
			this.durationSec = durationSec;
			this.channel = channel;
		}

		long millis() {
			return new AVIOCTRLDEFs.STimeDay(time).getTimeInMillis();
		}
	}

	/** A recording being played on its own AV channel. */
	static final class Playback {
		final int controlChannel;
		final Event event;
		long positionMs;
		boolean paused;

		Playback(int controlChannel, Event event) {
			this.controlChannel = controlChannel;
			this.event = event;
		}
	}

	final String uid;
	final int type;
	final int channelCount;

	/** Test code may set this: an offline camera is not found by connects and drops its sessions. */
	volatile boolean online = true;
	String password;
	String model;
	String vendor = "SimCam";
	/** Firmware as a.b.c.d in the four bytes; firmwareAvailable above it means an update is offered. */
	int firmware = 0x01020003;
	int firmwareAvailable = 0x01020003;
	/** Cleared bits mean supported (as MyCamera reads them): no pan/tilt, no environment mode, audio codec 139. */
	long serviceType = 0x4 | 0x400 | 0x1000;
	int recordType = RECORD_ON_ALARM;
	/** Motion detection sensitivity, 0 = off. */
	int motionSensitivity = 50;
	boolean alarmEnabled = true;
	/** Alarm recording length in seconds. */
	int alarmDuration = 15;
	/** Night vision 0 off, 2 on (as DeviceSettingsActivity sends it); IR cut and hotspot 0 off, 1 on. */
	int nightVision = 2;
	int irCut = 1;
	int hotspot;
	boolean bound = true;
	/** Device clock = phone clock + offset; time zone in seconds east of UTC. */
	long clockOffsetMs;
	int timeZoneSec;
	/** SD card size and free space in MB; 0 total = no card. */
	int sdTotalMB = 29800;
	int sdFreeMB = 21450;
	final List<AVIOCTRLDEFs.SWifiAp> wifiAps = new ArrayList<>();
	String ssid;
	String wifiPassword = "";
	final String[] channelNames;
	final byte[] quality;
	final byte[] videoMode;
	final List<Event> events = new ArrayList<>();
	final Map<Integer, Playback> playbacks = new HashMap<>();
	/** A doorbell call is answered by the first phone only. */
	boolean callAnswered;

	private SimCamera(String uid, String password, int type, int channelCount) {
		this.uid = uid;
		this.password = password;
		this.type = type;
		this.channelCount = channelCount;
		model = type == 2 ? "SIM-DVR" + channelCount : (type == 3 ? "SIM-FISHEYE" : "SIM-IPCAM");
		channelNames = new String[channelCount];
		quality = new byte[channelCount];
		videoMode = new byte[channelCount];
		for (int i = 0; i < channelCount; i++) {
			channelNames[i] = "CH" + (i + 1);
			quality[i] = 1;
		}
		wifiAps.add(new AVIOCTRLDEFs.SWifiAp(fixed("HomeNet", 32), (byte) 1, (byte) 4, (byte) 90, (byte) 1));
		wifiAps.add(new AVIOCTRLDEFs.SWifiAp(fixed("HomeNet-Guest", 32), (byte) 1, (byte) 1, (byte) 60, (byte) 0));
		wifiAps.add(new AVIOCTRLDEFs.SWifiAp(fixed("Neighbour", 32), (byte) 1, (byte) 4, (byte) 30, (byte) 0));
		ssid = "HomeNet";
	}

	/** Test code only: records an event on the SD card and reports it to the phones connected to this camera. */
	void addEvent(long timeMillis, int event, int durationSec, int channel) {
		Event e = new Event(AVIOCTRLDEFs.STimeDay.fromMillis(timeMillis), event, durationSec, channel);
		synchronized (this) {
			events.add(e);
			callAnswered = false;
		}
		byte[] report = new byte[24];
		System.arraycopy(e.time, 0, report, 0, 8);
		AVIOCTRLDEFs.putInt(report, 8, (int) (timeMillis / 1000));
		AVIOCTRLDEFs.putInt(report, 12, channel);
		AVIOCTRLDEFs.putInt(report, 16, event);
		Camera.reportToClients(this, new Reply(EVENT_REPORT, report));
	}

	synchronized boolean hasChannel(int channel) {
		return (channel >= 0 && channel < channelCount) || playbacks.containsKey(channel);
	}

	synchronized boolean checkPassword(String given) {
		return password != null && password.equals(given);
	}

	/** Solid colour of a channel's picture (a playback shows its own). */
	int color(int channel) {
		int hue = (uid.hashCode() & 0x7fffffff) % 360;
		hue = (hue + channel * 47) % 360;
		return hsv(hue, channel >= channelCount ? 0.35f : 0.8f, 0.9f);
	}

	private static int hsv(int hue, float s, float v) {
		float c = v * s, x = c * (1 - Math.abs((hue / 60f) % 2 - 1)), m = v - c;
		float r, g, b;
		if (hue < 60) { r = c; g = x; b = 0; }
		else if (hue < 120) { r = x; g = c; b = 0; }
		else if (hue < 180) { r = 0; g = c; b = x; }
		else if (hue < 240) { r = 0; g = x; b = c; }
		else if (hue < 300) { r = x; g = 0; b = c; }
		else { r = c; g = 0; b = x; }
		return 0xff000000 | Math.round((r + m) * 255) << 16 | Math.round((g + m) * 255) << 8 | Math.round((b + m) * 255);
	}

	/** A WIDTH x HEIGHT I420 frame of one colour. */
	static byte[] i420(int argb) {
		int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
		byte y = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
		byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
		byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
		int frame = WIDTH * HEIGHT, chroma = frame / 4;
		byte[] data = new byte[frame + 2 * chroma];
		java.util.Arrays.fill(data, 0, frame, y);
		java.util.Arrays.fill(data, frame, frame + chroma, u);
		java.util.Arrays.fill(data, frame + chroma, data.length, v);
		return data;
	}

	/** Handles one IO control sent on an AV channel and returns the replies, in order (none for unknown types). */
	synchronized List<Reply> handle(int type, byte[] req) {
		List<Reply> out = new ArrayList<>();
		switch (type) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ:
			recordType = intAt(req, 4);
			out.add(new Reply(SETRECORD_RESP, ints(0, 0)));
			break;
		case GETRECORD_REQ:
			out.add(new Reply(GETRECORD_RESP, ints(intAt(req, 0), recordType, 0)));
			break;
		case ALLDAY_RECORD_REQ:
			// byte 0 = 1 turns all-day recording on
			recordType = req[0] == 1 ? RECORD_ALL_DAY : RECORD_ON_ALARM;
			out.add(new Reply(ALLDAY_RECORD_RESP, ints(0)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
			motionSensitivity = intAt(req, 4);
			out.add(new Reply(SETMOTIONDETECT_RESP, ints(0, 0)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
			out.add(new Reply(GETMOTIONDETECT_RESP, ints(intAt(req, 0), motionSensitivity)));
			break;
		case ALARM_ENABLE_REQ:
			// 0 turns the alarm on, anything else off
			alarmEnabled = intAt(req, 0) == 0;
			out.add(new Reply(ALARM_ENABLE_RESP, ints(0)));
			break;
		case GET_ALARM_SETTINGS_REQ:
			out.add(new Reply(GET_ALARM_SETTINGS_RESP, ints(alarmEnabled ? 1 : 0, motionSensitivity > 0 ? 1 : 0)));
			break;
		case ALARM_REC_DURATION_REQ:
			alarmDuration = intAt(req, 0);
			out.add(new Reply(ALARM_REC_DURATION_RESP, ints(0)));
			break;
		case NIGHTVISION_REQ:
			nightVision = intAt(req, 0);
			out.add(new Reply(NIGHTVISION_RESP, ints(0)));
			break;
		case SET_IRCUT_REQ:
			irCut = intAt(req, 0);
			out.add(new Reply(SET_IRCUT_RESP, ints(0)));
			break;
		case SETHOTSPOT_REQ:
			hotspot = intAt(req, 0);
			out.add(new Reply(SETHOTSPOT_RESP, ints(0)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
			boolean ok = text(req, 0, 32).equals(password) && text(req, 32, 32).length() > 0;
			if (ok) {
				password = text(req, 32, 32);
			}
			out.add(new Reply(SETPASSWORD_RESP, ints(ok ? 0 : -1, 0)));
			break;
		}
		case DEBIND_REQ: {
			boolean ok = text(req, 4, 64).equalsIgnoreCase(uid) && text(req, 68, 64).equals(password);
			if (ok) {
				bound = false;
			}
			out.add(new Reply(DEBIND_RESP, ints(ok ? 0 : -1)));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ: {
			byte[] b = new byte[56];
			AVIOCTRLDEFs.putBytes(b, 0, model.getBytes(), 16);
			AVIOCTRLDEFs.putBytes(b, 16, vendor.getBytes(), 16);
			AVIOCTRLDEFs.putInt(b, 32, firmware);
			AVIOCTRLDEFs.putInt(b, 36, channelCount);
			AVIOCTRLDEFs.putInt(b, 40, sdTotalMB);
			AVIOCTRLDEFs.putInt(b, 44, sdFreeMB);
			out.add(new Reply(DEVINFO_RESP, b));
			break;
		}
		case GET_SYS_PARAMS_REQ:
			out.add(new Reply(GET_SYS_PARAMS_RESP, systemParameters()));
			break;
		case OTA_REQ: {
			boolean newer = Integer.compareUnsigned(firmwareAvailable, firmware) > 0;
			if (req[0] == 2 && newer) {
				// update: installing, then the installed version is the newest
				firmware = firmwareAvailable;
				out.add(new Reply(OTA_RESP, new byte[] { OTA_INSTALLING, 0, 0, 0 }));
				out.add(new Reply(OTA_RESP, new byte[] { OTA_NO_NEW_VERSION, 0, 0, 0 }));
			} else {
				out.add(new Reply(OTA_RESP, new byte[] { (byte) (newer ? OTA_NEW_VERSION : OTA_NO_NEW_VERSION), 0, 0, 0 }));
			}
			break;
		}
		case REBOOT_REQ:
			out.add(new Reply(REBOOT_RESP, ints(0)));
			break;
		case TIME_SYNC_REQ:
			out.add(new Reply(TIME_SYNC_RESP, ints(syncTime(req) ? 0 : -1)));
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ: {
			byte[] b = ints(intAt(req, 0), 0);
			if (sdTotalMB > 0) {
				sdFreeMB = sdTotalMB;
				events.clear();
			} else {
				b[4] = -1;
			}
			out.add(new Reply(FORMATEXTSTORAGE_RESP, b));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ: {
			byte[] b = new byte[4 + wifiAps.size() * AVIOCTRLDEFs.SWifiAp.getTotalSize()];
			AVIOCTRLDEFs.putInt(b, 0, wifiAps.size());
			for (int i = 0; i < wifiAps.size(); i++) {
				AVIOCTRLDEFs.SWifiAp ap = wifiAps.get(i);
				int off = 4 + i * AVIOCTRLDEFs.SWifiAp.getTotalSize();
				AVIOCTRLDEFs.putBytes(b, off, ap.ssid, 32);
				b[off + 32] = ap.mode;
				b[off + 33] = ap.enctype;
				b[off + 34] = ap.signal;
				b[off + 35] = (byte) (text(ap.ssid, 0, 32).equals(ssid) ? 1 : 0);
			}
			out.add(new Reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, b));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: {
			String name = text(req, 0, 32);
			if (name.length() > 0) {
				boolean known = false;
				for (AVIOCTRLDEFs.SWifiAp ap : wifiAps) {
					known |= text(ap.ssid, 0, 32).equals(name);
				}
				if (!known) {
					wifiAps.add(new AVIOCTRLDEFs.SWifiAp(fixed(name, 32), req[64], req[65], (byte) 80, (byte) 0));
				}
				ssid = name;
				wifiPassword = text(req, 32, 32);
			}
			out.add(new Reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, ints(name.length() > 0 ? 0 : -1, 0)));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ: {
			byte[] b = new byte[4 + 8 * channelCount];
			AVIOCTRLDEFs.putInt(b, 0, channelCount);
			for (int i = 0; i < channelCount; i++) {
				System.arraycopy(Packet.shortToByteArray_Little((short) i), 0, b, 4 + 8 * i, 2);
				System.arraycopy(Packet.shortToByteArray_Little((short) i), 0, b, 6 + 8 * i, 2);
			}
			out.add(new Reply(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP, b));
			break;
		}
		case GET_CHANNEL_NAME_REQ: {
			// [count int], then per channel: index byte, 3 reserved, name 24 bytes
			byte[] b = new byte[4 + 28 * channelCount];
			AVIOCTRLDEFs.putInt(b, 0, channelCount);
			for (int i = 0; i < channelCount; i++) {
				b[4 + 28 * i] = (byte) i;
				AVIOCTRLDEFs.putBytes(b, 8 + 28 * i, channelNames[i].getBytes(), 24);
			}
			out.add(new Reply(GET_CHANNEL_NAME_RESP, b));
			break;
		}
		case SET_CHANNEL_NAME_REQ: {
			int ch = intAt(req, 0);
			boolean ok = ch >= 0 && ch < channelCount;
			if (ok) {
				channelNames[ch] = text(req, 4, 24);
			}
			out.add(new Reply(SET_CHANNEL_NAME_RESP, ints(ch, ok ? 0 : -1)));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ: {
			// [channel][codec][sample rate code, bits, channels, reserved ...]
			byte[] b = ints(intAt(req, 0), AUDIO_CODEC, 0, 0);
			b[8] = 0;
			b[9] = 1;
			b[10] = 0;
			out.add(new Reply(GETAUDIOOUTFORMAT_RESP, b));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ: {
			int ch = intAt(req, 0);
			boolean ok = ch >= 0 && ch < channelCount;
			if (ok) {
				quality[ch] = req[4];
			}
			out.add(new Reply(SETSTREAMCTRL_RESP, ints(ok ? 0 : -1, 0)));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ: {
			int ch = intAt(req, 0);
			byte[] b = ints(ch, 0);
			b[4] = ch >= 0 && ch < channelCount ? quality[ch] : 0;
			out.add(new Reply(GETSTREAMCTRL_RESP, b));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ: {
			int ch = intAt(req, 0);
			byte[] b = ints(ch, 0);
			if (ch >= 0 && ch < channelCount && req[4] >= 0 && req[4] <= 3) {
				videoMode[ch] = req[4];
			} else {
				b[4] = -1;
			}
			out.add(new Reply(SET_VIDEO_MODE_RESP, b));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ: {
			int ch = intAt(req, 0);
			byte[] b = ints(ch, 0);
			b[4] = ch >= 0 && ch < channelCount ? videoMode[ch] : 0;
			out.add(new Reply(GET_VIDEO_MODE_RESP, b));
			break;
		}
		case CALL_REQ: {
			// [call index][1 = another phone answered first]
			byte[] b = new byte[8];
			b[0] = req[0];
			b[1] = (byte) (callAnswered ? 1 : 0);
			callAnswered = true;
			out.add(new Reply(CALL_RESP, b));
			break;
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
			listEvents(req, out);
			break;
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAY_RECORD_REQ:
			out.add(new Reply(PLAYCONTROL_RESP, playControl(intAt(req, 0), intAt(req, 4), copy(req, 12, 8))));
			break;
		case GET_RECORD_INFO_REQ: {
			// [duration s][size bytes][8 reserved]; size at the stream's nominal 1 Mbit/s
			Event e = findEvent(intAt(req, 0), copy(req, 4, 8));
			int duration = e == null ? 0 : e.durationSec;
			out.add(new Reply(GET_RECORD_INFO_RESP, ints(duration, duration * 128 * 1024, 0, 0)));
			break;
		}
		case SET_RECORD_PROGRESS_REQ: {
			Playback p = findPlayback(intAt(req, 0), copy(req, 4, 8));
			int seconds = intAt(req, 12);
			boolean ok = p != null && seconds >= 0 && seconds < p.event.durationSec;
			if (ok) {
				p.positionMs = seconds * 1000L;
			}
			out.add(new Reply(SET_RECORD_PROGRESS_RESP, ints(ok ? 0 : -1)));
			break;
		}
		default:
			break;
		}
		return out;
	}

	/** [command][result: the playback AV channel for START, 0 or -1 otherwise][duration s]. */
	private byte[] playControl(int channel, int command, byte[] time) {
		Playback p = findPlayback(channel, time);
		switch (command) {
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
			if (p != null) {
				p.paused = false;
				return ints(command, playbackChannelOf(p), p.event.durationSec);
			}
			Event e = sdTotalMB > 0 ? findEvent(channel, time) : null;
			if (e == null) {
				return ints(command, -1, 0);
			}
			int avChannel = channelCount;
			while (playbacks.containsKey(avChannel)) {
				avChannel++;
			}
			playbacks.put(avChannel, new Playback(channel, e));
			return ints(command, avChannel, e.durationSec);
		}
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
			if (p != null) {
				p.paused = !p.paused;
			}
			return ints(command, p != null ? 0 : -1, 0);
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
			if (p != null) {
				playbacks.remove(playbackChannelOf(p));
			}
			return ints(command, 0, 0);
		default:
			return ints(command, -1, 0);
		}
	}

	private int playbackChannelOf(Playback p) {
		for (Map.Entry<Integer, Playback> entry : playbacks.entrySet()) {
			if (entry.getValue() == p) {
				return entry.getKey();
			}
		}
		return -1;
	}

	private Playback findPlayback(int channel, byte[] time) {
		long millis = new AVIOCTRLDEFs.STimeDay(time).getTimeInMillis();
		for (Playback p : playbacks.values()) {
			if (p.controlChannel == channel && p.event.millis() == millis) {
				return p;
			}
		}
		return null;
	}

	private Event findEvent(int channel, byte[] time) {
		long millis = new AVIOCTRLDEFs.STimeDay(time).getTimeInMillis();
		for (Event e : events) {
			if (e.channel == channel && e.millis() == millis) {
				return e;
			}
		}
		return null;
	}

	synchronized Playback playback(int avChannel) {
		return playbacks.get(avChannel);
	}

	/**
	 * Moves the playback on avChannel on by stepMs: returns its position, -1 while paused or when there is
	 * none, or -2 when it has just reached its end (it is then over).
	 */
	synchronized long advancePlayback(int avChannel, long stepMs) {
		Playback p = playbacks.get(avChannel);
		if (p == null || p.paused) {
			return -1;
		}
		if (p.positionMs >= p.event.durationSec * 1000L) {
			playbacks.remove(avChannel);
			return -2;
		}
		long position = p.positionMs;
		p.positionMs += stepMs;
		return position;
	}

	synchronized void stopPlayback(int avChannel) {
		playbacks.remove(avChannel);
	}

	/**
	 * IOTYPE_USER_IPCAM_LISTEVENT_RESP packets for the events of a channel in a time range (event type 0 = all):
	 * [channel int][total int][packet index byte][end flag byte][count byte][reserved byte], then per event
	 * STimeDay (8), event type byte, status byte, 2 reserved.
	 */
	private void listEvents(byte[] req, List<Reply> out) {
		int channel = intAt(req, 0);
		long start = new AVIOCTRLDEFs.STimeDay(copy(req, 4, 8)).getTimeInMillis();
		long end = new AVIOCTRLDEFs.STimeDay(copy(req, 12, 8)).getTimeInMillis();
		int type = req[20];
		List<Event> found = new ArrayList<>();
		for (Event e : events) {
			long t = e.millis();
			if (e.channel == channel && t >= start && t <= end && (type == 0 || e.event == type)) {
				found.add(e);
			}
		}
		int packets = Math.max(1, (found.size() + EVENTS_PER_PACKET - 1) / EVENTS_PER_PACKET);
		for (int p = 0; p < packets; p++) {
			int count = Math.min(EVENTS_PER_PACKET, found.size() - p * EVENTS_PER_PACKET);
			byte[] b = new byte[12 + 12 * count];
			AVIOCTRLDEFs.putInt(b, 0, channel);
			AVIOCTRLDEFs.putInt(b, 4, found.size());
			b[8] = (byte) p;
			b[9] = (byte) (p == packets - 1 ? 1 : 0);
			b[10] = (byte) count;
			for (int i = 0; i < count; i++) {
				Event e = found.get(p * EVENTS_PER_PACKET + i);
				System.arraycopy(e.time, 0, b, 12 + 12 * i, 8);
				b[20 + 12 * i] = (byte) e.event;
			}
			out.add(new Reply(LISTEVENT_RESP, b));
		}
	}

	/** year short, month, day, hour, minute, second, flag, time zone (seconds) int: the camera.DefaultCommand layout. */
	private boolean syncTime(byte[] req) {
		int year = Packet.byteArrayToShort_Little(req, 0);
		int month = req[2], day = req[3], hour = req[4], minute = req[5], second = req[6];
		int zone = intAt(req, 8);
		if (month < 1 || month > 12 || day < 1 || day > 31 || hour < 0 || hour > 23 || minute < 0 || minute > 59
				|| second < 0 || second > 59) {
			return false;
		}
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		clockOffsetMs = c.getTimeInMillis() - zone * 1000L - System.currentTimeMillis();
		timeZoneSec = zone;
		return true;
	}

	/** The system-parameter block at the offsets Setting_State.bytes_to_class reads. */
	private byte[] systemParameters() {
		byte[] b = new byte[808];
		b[42] = (byte) (timeZoneSec / 3600);
		b[44] = (byte) (bound ? 1 : 0);
		b[45] = (byte) recordType;
		b[48] = quality[0];
		b[50] = videoMode[0];
		b[58] = (byte) nightVision;
		b[60] = (byte) (alarmEnabled ? 0 : 1);
		b[61] = (byte) (motionSensitivity > 0 ? 1 : 0);
		AVIOCTRLDEFs.putBytes(b, 95, model.getBytes(), 16);
		AVIOCTRLDEFs.putBytes(b, 112, vendor.getBytes(), 16);
		AVIOCTRLDEFs.putInt(b, 128, firmware);
		AVIOCTRLDEFs.putInt(b, 132, sdTotalMB);
		AVIOCTRLDEFs.putInt(b, 136, sdFreeMB);
		AVIOCTRLDEFs.putBytes(b, 156, versionText(firmware).getBytes(), 32);
		AVIOCTRLDEFs.putBytes(b, 188, versionText(firmwareAvailable).getBytes(), 32);
		b[395] = (byte) alarmDuration;
		b[449] = (byte) (recordType == RECORD_ALL_DAY ? 1 : 0);
		b[458] = (byte) hotspot;
		b[801] = (byte) irCut;
		int signal = 0;
		for (AVIOCTRLDEFs.SWifiAp ap : wifiAps) {
			if (text(ap.ssid, 0, 32).equals(ssid)) {
				signal = ap.signal;
			}
		}
		b[804] = (byte) signal;
		b[805] = (byte) (ssid != null ? 1 : 0);
		return b;
	}

	private static String versionText(int v) {
		return (v >>> 24) + "." + (v >>> 16 & 0xff) + "." + (v >>> 8 & 0xff) + "." + (v & 0xff);
	}

	private static int intAt(byte[] b, int offset) {
		return b != null && b.length >= offset + 4 ? Packet.byteArrayToInt_Little(b, offset) : 0;
	}

	private static byte[] ints(int... values) {
		byte[] b = new byte[4 * values.length];
		for (int i = 0; i < values.length; i++) {
			AVIOCTRLDEFs.putInt(b, 4 * i, values[i]);
		}
		return b;
	}

	private static byte[] copy(byte[] b, int offset, int length) {
		byte[] out = new byte[length];
		if (b != null && b.length > offset) {
			System.arraycopy(b, offset, out, 0, Math.min(length, b.length - offset));
		}
		return out;
	}

	/** The text before the first zero byte of b[offset, offset + max). */
	private static String text(byte[] b, int offset, int max) {
		int end = offset;
		while (b != null && end < Math.min(b.length, offset + max) && b[end] != 0) {
			end++;
		}
		return b == null || end <= offset ? "" : new String(b, offset, end - offset);
	}

	private static byte[] fixed(String s, int size) {
		byte[] b = new byte[size];
		AVIOCTRLDEFs.putBytes(b, 0, s.getBytes(), size);
		return b;
	}
}
