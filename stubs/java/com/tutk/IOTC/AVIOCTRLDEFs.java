// Stand-in for the vendor camera SDK (TUTK IOTC): IO-control types and the payload builders and structs the
// callers use. Type values are those of the project's own table (setting/BradalinAVIOCTRLDEFs); every payload
// is little-endian.
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x0310;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	/** [channel int][total int][index byte][end flag byte][count byte][reserved byte], then count x 12-byte events. */
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
	public static final int IOTYPE_USER_IPCAM_PLAY_RECORD_REQ = 0x031A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x032A;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ = 0x0370;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ = 0x0372;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;

	/** Commands of IOTYPE_USER_IPCAM_PLAY_RECORD_REQ, echoed at offset 0 of its reply. */
	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
	public static final int AVIOCTRL_RECORD_PLAY_END = 7;
	public static final int AVIOCTRL_RECORD_PLAY_START = 16;

	static void putInt(byte[] b, int offset, int value) {
		System.arraycopy(Packet.intToByteArray_Little(value), 0, b, offset, 4);
	}

	/** A zero-padded copy of text (or of bytes) into b at offset, cut to max bytes. */
	static void putBytes(byte[] b, int offset, byte[] text, int max) {
		if (text != null) {
			System.arraycopy(text, 0, b, offset, Math.min(text.length, max));
		}
	}

	private static byte[] channelOnly(int channel) {
		byte[] result = new byte[8];
		putInt(result, 0, channel);
		return result;
	}

	/** One Wi-Fi network: 32-byte SSID, then mode, encryption type, signal and status (1 = connected). */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** One stream of IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP: index short, channel short, 4 reserved. */
	public static class SStreamDef {
		public short index;
		public short channel;

		public SStreamDef(byte[] data) {
			index = Packet.byteArrayToShort_Little(data, 0);
			channel = Packet.byteArrayToShort_Little(data, 2);
		}
	}

	/**
	 * A device time of 8 bytes: year (short), month, day, weekday (0 = Sunday), hour, minute, second.
	 * The fields are read as UTC; getLocalTime shows them in the phone's time zone.
	 */
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		public STimeDay(byte[] data) {
			year = Packet.byteArrayToShort_Little(data, 0);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		static byte[] fromMillis(long millis) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(millis);
			byte[] b = new byte[8];
			System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, b, 0, 2);
			b[2] = (byte) (c.get(Calendar.MONTH) + 1);
			b[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
			b[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
			b[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
			b[6] = (byte) c.get(Calendar.MINUTE);
			b[7] = (byte) c.get(Calendar.SECOND);
			return b;
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(year, month - 1, day, hour, minute, second);
			return c.getTimeInMillis();
		}

		public byte[] toByteArray() {
			byte[] b = new byte[8];
			System.arraycopy(Packet.shortToByteArray_Little(year), 0, b, 0, 2);
			b[2] = month;
			b[3] = day;
			b[4] = wday;
			b[5] = hour;
			b[6] = minute;
			b[7] = second;
			return b;
		}

		public String getLocalTime() {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(getTimeInMillis());
		}

		/** The local time without separators, for file names. */
		public String getLocalTime2() {
			return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(getTimeInMillis());
		}

		@Override
		public String toString() {
			return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
		}
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetChannelNameReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	/** [channel int][name 24 bytes]. */
	public static class SMsgAVIoctrlSetChannelNameReq {
		public static byte[] parseContent(int channel, String name) {
			byte[] result = new byte[28];
			putInt(result, 0, channel);
			putBytes(result, 4, name.getBytes(), 24);
			return result;
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	/** [channel int][quality byte][3 reserved]. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = channelOnly(channel);
			result[4] = quality;
			return result;
		}
	}

	/** [old password 32 bytes][new password 32 bytes]. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			byte[] result = new byte[64];
			putBytes(result, 0, oldPassword.getBytes(), 32);
			putBytes(result, 32, newPassword.getBytes(), 32);
			return result;
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** The phone's answer to a doorbell call: [call index byte][3 reserved][answer int]. */
	public static class SMsgAVIoctrlCallResp {
		public static byte[] paraseContent(byte index, int answer) {
			byte[] result = new byte[8];
			result[0] = index;
			putInt(result, 4, answer);
			return result;
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	/** [channel int][record type int][4 reserved]. */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			byte[] result = new byte[12];
			putInt(result, 0, channel);
			putInt(result, 4, recordType);
			return result;
		}
	}

	/** [channel int][start STimeDay][end STimeDay][event byte][status byte][index short]; times in milliseconds. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startTime, long endTime, byte event, byte status, short index) {
			byte[] result = new byte[24];
			putInt(result, 0, channel);
			System.arraycopy(STimeDay.fromMillis(startTime), 0, result, 4, 8);
			System.arraycopy(STimeDay.fromMillis(endTime), 0, result, 12, 8);
			result[20] = event;
			result[21] = status;
			System.arraycopy(Packet.shortToByteArray_Little(index), 0, result, 22, 2);
			return result;
		}
	}

	/** [channel int][sensitivity int], sensitivity 0 = off. */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			byte[] result = new byte[8];
			putInt(result, 0, channel);
			putInt(result, 4, sensitivity);
			return result;
		}
	}

	/** [channel int][command int][param int][STimeDay of the recording][4 reserved]. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] result = new byte[24];
			putInt(result, 0, channel);
			putInt(result, 4, command);
			putInt(result, 8, param);
			putBytes(result, 12, time, 8);
			return result;
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** [SSID 32 bytes][password 32 bytes][mode byte][encryption type byte][10 reserved]. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] result = new byte[76];
			putBytes(result, 0, ssid, 32);
			putBytes(result, 32, password, 32);
			result[64] = mode;
			result[65] = enctype;
			return result;
		}
	}

	/** [channel int][mode byte][3 reserved]; mode bit 0 flips, bit 1 mirrors. */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] result = channelOnly(channel);
			result[4] = mode;
			return result;
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelOnly(channel);
		}
	}

	/** [storage index int][4 reserved]. */
	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			return channelOnly(storage);
		}
	}
}
