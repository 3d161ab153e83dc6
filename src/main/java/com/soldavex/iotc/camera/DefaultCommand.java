package com.soldavex.iotc.camera;

import com.tutk.IOTC.Packet;

/**
 * Payloads of the IO controls the app builds itself (all little-endian). The device time (STimeDay) is passed
 * as its 8 bytes.
 */
public class DefaultCommand {

	/**
	 * Time sync (2070): year as a short, then month, day, hour, minute and second, the flag byte (1 = set from the
	 * phone), the time zone offset in seconds as an int, 4 reserved bytes.
	 */
	public static class SMsgAVIoctrlTimeSyncReq {
		public static byte[] parseContent(int year, int month, int day, int hour, int minute, int second, int flag, int timeZoneSeconds) {
			byte[] result = new byte[16];
			System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, result, 0, 2);
			result[2] = (byte) month;
			result[3] = (byte) day;
			result[4] = (byte) hour;
			result[5] = (byte) minute;
			result[6] = (byte) second;
			result[7] = (byte) flag;
			System.arraycopy(Packet.intToByteArray_Little(timeZoneSeconds), 0, result, 8, 4);
			return result;
		}
	}

	/** Length and size of a recording (826): channel int, the recording's STimeDay, 4 reserved bytes. */
	public static class SMsgAVIoctrlGetRecordReq {
		public static byte[] parseContent(int channel, byte[] time) {
			byte[] result = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(time, 0, result, 4, Math.min(8, time.length));
			return result;
		}
	}

	/** Seek in a recording (828): channel int, the recording's STimeDay, the position in seconds, 4 reserved bytes. */
	public static class SMsgAVIoctrlSetRecordProgessReq {
		public static byte[] parseContent(int channel, byte[] time, int seconds) {
			byte[] result = new byte[20];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(time, 0, result, 4, Math.min(8, time.length));
			System.arraycopy(Packet.intToByteArray_Little(seconds), 0, result, 12, 4);
			return result;
		}
	}
}
