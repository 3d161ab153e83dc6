/*
 * Keeps one process-wide set of device settings in public mutable fields and fills it from a
 * settings packet of at least 806 bytes. getInstance lazily creates the shared object, and
 * bytes_to_class writes into that same object on every call. Every caller therefore sees the
 * latest parse, while fields the packet never covers, such as device_name or wifiSSID, keep
 * whatever was set before. The parse moves a running offset and resets it to absolute positions
 * (42, 395, 448, 487, 801) between groups of fields. The nested classes hold recording time slots
 * and result values.
 */
package com.soldavex.iotc.setting;

import com.soldavex.iotc.Debug_Log;
import com.tutk.IOTC.Packet;

public final class Setting_State{
	/**
	 * Created on the first getInstance call; bytes_to_class then mutates it in place rather than
	 * replacing it.
	 */
	private static Setting_State mSettingState;
	public String device_name;
	public String password;
	public DeviceInformation device_info;
	public int record_type;
	public int duration;
	public int upload_type;
	public int record_quality;
	public int tz_string_id;
	public int tz_offset;
	public int on_3g;
	/**
	 * Six slots, null until the first parse of a long-enough buffer. Later parses reuse the same
	 * slot objects.
	 */
	public TimeInfomation[] enableRecTimeInfo;
	public int volume;
	public int mic_enable;
	public byte wifiEncType;
	public int platform;
	public int quality;
	public int self_adaption_quality;
	public int flip_mirror;
	public int luminance;
	public int contrast;
	public int satuature;
	public int hue;
	public int flicker_mode;
	public int led_off;
	public int night_vision_enable;
	public int wds_enable;
	public int ircut_enable;
	public int notify_mode;
	public int alarm_enable;
	public int motion_detect_enabled;
	public int voice_detect_sensivity;
	
	public int app_id;
	public int pd_level; 
	public int battery_level;
	/**
	 * The constructor allocates three entries, each starting null.
	 */
	public String[] noticeNum ;
	
	public String wifiSSID;
	public String wifiPassWord;
	public int binded;
	
	public int callCount;
	public boolean hardwareEnableRecord=true;
	public String dropbox_access_token;
	public int ftp_upload_type;
	public int pushMediaContentType;
	public int isPrivateMode;
	public int hotspotState;
	public int deviceLanguage=0;
	public int smsNotice;
	public int phoneNotice;
	public int alarmWhistleDuration;
	public int alarmWhistleWhenMotionDetect;
	public int alarmWhistleWhenVoiceDetect;
	public int alarmWhistleWhenHumanCheck;
	public int supportAlarmWhistle;
	public int wifiSignalLevel;
	public int wifiConnected;
	public int enableAlarmUploadOn3G;
	public int humanCheckEnabled;
	
	/**
	 * This is the only volatile field, so a write to it from one thread is seen by reads on other
	 * threads without locking.
	 */
	public volatile int enableAlarmUpload_main;
	public int enableAlarmRecAllDay;
	public int enableTimeLineRecAllDay;
	public int enableEmailAlarm;
	public String emailSenderServer;
	public int emailSenderPort;
	public String emailSenderAddr;
	public String emailSenderPwd;
	public String emailReceiverAddr1;
	public String emailReceiverAddr2;
	public String emailReceiverAddr3;
	public int emailEncryption;
	public int enableVideoOnVoiceDetect;
	public String RemoteVersion;
	public String LocalVersion;
    public int lastRecordType=ENUM_RECORD_TYPE.AVIOTC_RECORDTYPE_4;
    public int lastRecordInterval1=0,lastRecordInterval2=0,lastRecordInterval3=0;
    public int enableHightSensitivity=0;
    public int supportAreaAlarm=0;
    public int enableAreaAlarm=0;
    public String areaAlarmParameter="";
    public int networkType;
    public int signalLengthLevel;
    /**
     * There is no locking, so two threads making the first call at once can each create an object.
     */
    public static Setting_State getInstance(){
		if(mSettingState == null){
			mSettingState = new Setting_State();
		}
		return mSettingState;
	}
	/**
	 * The hours and minutes come from unsigned packet bytes; enabled is set separately from the
	 * flag bytes at 451–456.
	 */
	public static class TimeInfomation{
		public int startHour,startMin,endHour,endMin,enabled;
	}
	public static class IsTimeLineRecTimeReturnValue{
		public boolean isTimeLineRecTime;
		public long nextEnableTime;
		@Override
		public String toString() {
			return "IsTimeLineRecTimeReturnValue{" +
					"isTimeLineRecTime=" + isTimeLineRecTime +
					", nextEnableTime=" + nextEnableTime +
					'}';
		}
	}
	public static class IsAlarmTimeReturnValue{
		public boolean isAlarmTime;
		public TimeInfomation mTimeInfomation;
		public long nextChangeTimeMillis;
	}
	public Setting_State(){
		// Only noticeNum is allocated; all other reference fields stay null until assigned.
		this.noticeNum = new String[3];
	}

	// Fills the shared instance from the settings packet; fields sit at fixed byte offsets.
	public static Setting_State bytes_to_class(byte[] buf){
		
		Setting_State SettingState = getInstance();
		// A null or short buffer leaves every field unchanged. 806 covers the last byte read, 805,
		// which is 801 + 4.
		if(buf == null || buf.length < 806)
			return SettingState;
		int buf_offset=8;
		
		// This is a 16-bit little-endian value from bytes 8–9. Example: 2C 01 gives 0x012C, which
		// is 300.
		SettingState.tz_string_id = (((int)buf[buf_offset + 1] & 0xff) << 8) | (((int)buf[buf_offset + 0] & 0xff) << 0);
		Debug_Log.i("RUN_DATA","get tz_string_id:"+SettingState.tz_string_id);
		buf_offset += 2;
		
		// Bytes 10–11 are skipped, so app_id comes from byte 12 and ftp_upload_type from byte 13.
		buf_offset += 2;
		
		SettingState.app_id = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.ftp_upload_type =((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		
		// This jumps to absolute byte 42, leaving bytes 14–41 unread.
		buf_offset = 42;
		// tz_offset is read as a signed byte
		SettingState.tz_offset = buf[buf_offset + 0];
		SettingState.tz_offset = SettingState.tz_offset >127 ? -129:SettingState.tz_offset;
		buf_offset += 1;
		
		SettingState.platform = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		    	
		// From here each field is one unsigned byte, 0–255: binded at 44 through notify_mode at
		// 65. In the packet, hue (54) comes before satuature (55).
		SettingState.binded = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.record_type = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.upload_type = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.record_quality = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.quality = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.self_adaption_quality=  ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.flip_mirror= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.flicker_mode= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.luminance = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.contrast= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.hue= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.satuature= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.led_off = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.wds_enable = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.night_vision_enable = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.volume = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.alarm_enable = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.motion_detect_enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.voice_detect_sensivity = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.battery_level= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.pd_level = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.notify_mode = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
	
		// mic_enable is read from byte 66 and the offset is not advanced past it.
		SettingState.mic_enable = ((int)buf[buf_offset + 0] & 0xff);
		// each time slot takes the four bytes after the current offset
		if(SettingState.enableRecTimeInfo==null)
			SettingState.enableRecTimeInfo = new TimeInfomation[6];
		// Slot i takes bytes 67+4i to 70+4i, so the six slots cover bytes 67–90.
		for(int i=0;i<6;i++){
			TimeInfomation info = SettingState.enableRecTimeInfo[i];
			// An existing slot object is reused, so references held elsewhere see the new times.
			if(info==null)
				info= new TimeInfomation();
			info.startHour = ((int)buf[buf_offset + 1] & 0xff);
			info.startMin = ((int)buf[buf_offset + 2] & 0xff);
			info.endHour = ((int)buf[buf_offset + 3] & 0xff);
			info.endMin = ((int)buf[buf_offset + 4] & 0xff);
			buf_offset+=4;
			SettingState.enableRecTimeInfo[i] = info;
		}	
	
		
		// Model text is read from absolute bytes 95–110, whatever buf_offset holds.
		byte[] model = new byte[DeviceInformation.MODEL_LENGTH];
		for (int i=0; i<DeviceInformation.MODEL_LENGTH ; i++)
			model[i] = buf[95 + i];
		// The object is created on the first parse and reused afterwards, like the time slots.
		if(SettingState.device_info==null)
			SettingState.device_info= new DeviceInformation();
		SettingState.device_info.model = new String(model);
		
		byte[] vendor = new byte[DeviceInformation.VENDOR_LENGTH];
		for (int i=0; i<DeviceInformation.VENDOR_LENGTH ; i++)
			vendor[i] = buf[96 + DeviceInformation.VENDOR_LENGTH+ i];
		SettingState.device_info.vendor = new String(vendor);
		// version (128–131) and total_flash (132–135) use the same little-endian assembly as
		// DeviceInformation.
		SettingState.device_info.version = (((int)buf[131] & 0xff) << 24) | (((int)buf[130] & 0xff) << 16) | (((int)buf[129] & 0xff) << 8) | (((int)buf[128] & 0xff) << 0);
		SettingState.device_info.total_flash = (((int)buf[135] & 0xff) << 24) | (((int)buf[134] & 0xff) << 16) | (((int)buf[133] & 0xff) << 8) | (((int)buf[132] & 0xff) << 0);
		// The terms are listed in a different order, but the result is still little-endian over
		// bytes 136–139.
		SettingState.device_info.free_flash = (((int)buf[137] & 0xff) << 8) | (((int)buf[139]& 0xff)<<24) | (((int)buf[138]& 0xff)<<16) | (((int)buf[136]& 0xff)<<0);
		buf_offset = 395;
		
		
		SettingState.duration = ((int)buf[buf_offset + 0] & 0xff);
		// This reads single bytes 448–459: the alarm and timeline flags, the six slot enabled
		// flags (451–456), then humanCheckEnabled, hotspotState and enableVideoOnVoiceDetect.
		buf_offset = 448;
		SettingState.enableAlarmUpload_main = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableAlarmRecAllDay = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableTimeLineRecAllDay = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		// The slots are never null here, because the loop above filled all six.
		SettingState.enableRecTimeInfo[0].enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableRecTimeInfo[1].enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableRecTimeInfo[2].enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableRecTimeInfo[3].enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableRecTimeInfo[4].enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.enableRecTimeInfo[5].enabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.humanCheckEnabled = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.hotspotState= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;	
		SettingState.enableVideoOnVoiceDetect= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;	
		// Bytes 460–461 are skipped, so pushMediaContentType comes from 462.
		buf_offset +=2;
		SettingState.pushMediaContentType=((int)buf[buf_offset + 0] & 0xff);
		buf_offset = 487;
		SettingState.alarmWhistleDuration = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.alarmWhistleWhenHumanCheck = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.alarmWhistleWhenMotionDetect = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.alarmWhistleWhenVoiceDetect = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.supportAlarmWhistle = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.isPrivateMode = ((int)buf[buf_offset + 0] & 0xff);
		// Steps of 2 skip bytes 493 and 495, so enableEmailAlarm sits at 494 and the port at
		// 496–497.
		buf_offset += 2;
		SettingState.enableEmailAlarm = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 2;
		SettingState.emailSenderPort=Packet.byteArrayToShort_Little(buf, buf_offset);
		buf_offset += 2;
		// Each address field is 30 bytes in the default charset, covering 498–677 in total. trim
		// strips the zero padding, since String.trim removes characters up to U+0020.
		SettingState.emailSenderServer=new String(buf, buf_offset, 30).trim();
		buf_offset += 30;
		SettingState.emailSenderPwd=new String(buf, buf_offset, 30).trim();
		buf_offset += 30;
		SettingState.emailSenderAddr=new String(buf, buf_offset, 30).trim();
		buf_offset += 30;
		SettingState.emailReceiverAddr1=new String(buf, buf_offset, 30).trim();
		buf_offset += 30;
		SettingState.emailReceiverAddr2=new String(buf, buf_offset, 30).trim();
		buf_offset += 30;
		SettingState.emailReceiverAddr3=new String(buf, buf_offset, 30).trim();
		buf_offset += 30;
		// emailEncryption is at 678, enableHightSensitivity at 680 and enableAreaAlarm at 682,
		// each after a one-byte gap.
		SettingState.emailEncryption = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 2;
		SettingState.enableHightSensitivity = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 2;
		SettingState.enableAreaAlarm = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		// This covers bytes 683–755 and is not trimmed, so trailing zero bytes stay in the string.
		SettingState.areaAlarmParameter=new String(buf, buf_offset, 73);
		// Version strings are read from absolute bytes 156–187 and 188–219.
		SettingState.LocalVersion=new String(buf, 156, 32).trim();
		SettingState.RemoteVersion=new String(buf, 188, 32).trim();
		
		
		// Five single-byte status fields occupy bytes 801–805.
		buf_offset = 801;
		SettingState.ircut_enable = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.networkType= ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.signalLengthLevel = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.wifiSignalLevel = ((int)buf[buf_offset + 0] & 0xff);
		buf_offset += 1;
		SettingState.wifiConnected = ((int)buf[buf_offset + 0] & 0xff);
		return SettingState;
	}
	
}
