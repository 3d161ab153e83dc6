/*
 * Wraps a device session so that connecting also installs a listener for replies, and
 * disconnecting removes it and forgets the stream list. Capability checks read the per-channel
 * service-type bitmask from the superclass, where a cleared bit means the feature is there. Each
 * request method builds a payload and sends it through TK_sendIOCtrlToChannel. Replies come back
 * through the listener: channel names and supported streams update the channel list in
 * NewMultiViewActivity.AllChannelArrayList for the entry whose devUid matches this camera's UID,
 * and the audio-out format reply sets the audio input codec.
 */
package com.soldavex.iotc.camera;

import android.util.Log;

import com.soldavex.iotc.ChannelInfo;
import com.soldavex.iotc.Debug_Log;
import com.soldavex.iotc.NewMultiViewActivity;
import com.soldavex.iotc.setting.BradalinAVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.camera.InterfaceCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class MyCamera extends MyCameraMethod {

	private static final String TAG = "MyCamera";

	/**
	 * These four debug values stay -1 until a listener callback reports for this same camera
	 * object. After that, each holds the latest session status, channel result, message type or IO
	 * result.
	 */
	public int debugSID = -1;
	public int debugavIndex = -1;
	public int debugavIOType = -1;
	public int debugavIOret = -1;

	public int LastAudioMode;

	public int mInLiveChannel = 0;  // in live channel
	public boolean bIsInLive = false;
	public boolean bIsOnCall = false;
	public IState iState;

	private boolean bIsMotionDetected;
	private boolean bIsIOAlarm;

	/**
	 * Stays at -1 until setMonitorIndex assigns a value.
	 */
	private int mMonitorIndex = -1;
	private int mEventCount = 0;

	private int cbSize = 0;

	/**
	 * These timezone fields are only read back by the getters below. szTimeZoneString is a fixed
	 * 256-byte buffer that getTimeZoneString reads up to its first zero byte.
	 */
	private int nIsSupportTimeZone = 0;
	private int nGMTDiff = 0;
	private byte[] szTimeZoneString = new byte[256];
	public String event_type = "";

	/**
	 * A new random value is drawn for each object, so two objects built with the same device UID
	 * still report different getUUID values.
	 */
	private UUID mUUID = UUID.randomUUID();
	private String mName;
	public String mUID;
	private String mAcc;
	private String mPwd;

	/**
	 * Uses a synchronized list because the reply handler refills it while getSupportedStream may
	 * copy it. Entries are replaced on each supported-stream reply and emptied by TK_disconnect.
	 */
	private List<AVIOCTRLDEFs.SStreamDef> mStreamDefs = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SStreamDef>());

	/**
	 * A null uid leaves mUID unset, so getUID returns null until a later TK_connect supplies a
	 * non-null one.
	 */
	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		if (uid != null) {
			mUID = uid;
		}
		mAcc = acc;
		mPwd = pwd;
	}

	public void TK_connect(String uid, String acc, String pwd) {
		// The listener is registered before the session is opened, so it is already in place when
		// replies to the first requests arrive.
		TK_registerIOTCListener(mSimpleIRegisterIOTCListener);

		super.TK_connect(uid, acc, pwd);

		// A null uid here keeps whatever UID was given earlier. The account and password are
		// always overwritten, even with null.
		if (uid != null) {
			mUID = uid;
		}
		mAcc = acc;
		mPwd = pwd;
	}

	public void TK_disconnect() {
		// The session is closed first, then the listener is removed. The stream definitions are
		// cleared last, so getSupportedStream returns an empty array until a new supported-stream
		// reply arrives.
		super.TK_disconnect();

		TK_unregisterIOTCListener(mSimpleIRegisterIOTCListener);

		mStreamDefs.clear();

		Log.i(TAG, "==== myCamera TK_disconnect");
	}

	public int getMonitorIndex() {
		return mMonitorIndex;
	}

	public void setMonitorIndex(final int i) {
		mMonitorIndex = i;
	}

	public String getUUID() {
		return mUUID.toString();
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getUID() {
		return mUID;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String password) {
		mPwd = password;
	}

	public void resetEventCount() {
		mEventCount = 0;
	}

	public int getEventCount() {
		return mEventCount;
	}

	public int getIsSupportTimeZone() {
		return nIsSupportTimeZone;
	}

	public int getGMTDiff() {
		return nGMTDiff;
	}

	public byte[] getTimeZoneString() {
		// The scan stops at the first zero byte, and the bytes before it are returned. For
		// example, a buffer holding 'A','B',0,... gives a 2-byte array, and a zero at index 0
		// gives an empty one.
		int i = 0;
		for (i = 0; i < szTimeZoneString.length; i++) {
			if (szTimeZoneString[i] == 0)
				break;
		}
		// without a terminating zero the result is empty
		if (i >= szTimeZoneString.length)
			i = 0;
		byte[] name = new byte[i];
		System.arraycopy(szTimeZoneString, 0, name, 0, name.length);

		return name;
	}

	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		// The code holds the list's own lock, which is the same lock the synchronized list uses
		// for add and clear. Without it, the reply handler could change the size between size()
		// and get(i).
		synchronized (mStreamDefs) {
			AVIOCTRLDEFs.SStreamDef[] streamDefs = new AVIOCTRLDEFs.SStreamDef[mStreamDefs.size()];
			for (int i = 0 ; i < streamDefs.length ; i++)
				streamDefs[i] = mStreamDefs.get(i);

			return streamDefs;
		}
	}


	// a cleared bit in the service type means the feature is supported
	public boolean TK_getAudioInSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		// Each capability below tests one bit in the same way. For example, a service type of 0x5
		// has bits 1 and 4 set, so audio-in and pan-tilt report false while audio-out, bit 2,
		// reports true.
		return (serviceType & (long) 1) == (long) 0;
	}

	/**
	 * The get* methods in this group only delegate to their TK_* counterparts, so both names
	 * always give the same answer.
	 */
	public boolean getAudioInSupported(int channel) {
		return TK_getAudioInSupportOfChannel(channel);
	}

	public boolean TK_getAudioOutSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 2) == (long) 0;
	}

	public boolean getAudioOutSupported(int channel) {
		return TK_getAudioOutSupportOfChannel(channel);
	}

	public boolean getPanTiltSupported(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 4) == (long) 0;
	}

	public boolean TK_getEventListSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 8) == (long) 0;
	}

	public boolean getEventListSupported(int channel) {
		return TK_getEventListSupportOfChannel(channel);
	}

	public boolean TK_getPlaybackSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 16) == (long) 0;
	}

	public boolean getPlaybackSupported(int channel) {
		return TK_getPlaybackSupportOfChannel(channel);
	}

	public boolean TK_getWiFiSettingSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 32) == (long) 0;
	}

	public boolean getWiFiSettingSupported(int channel) {
		return TK_getWiFiSettingSupportOfChannel(channel);
	}

	public boolean TK_getMotionDetectionSettingSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 64) == (long) 0;
	}

	/**
	 * This tests the same bit, 64, as TK_getMotionDetectionSettingSupportOfChannel, so the two
	 * methods always agree.
	 */
	public boolean getEventSettingSupported(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 64) == (long) 0;
	}

	public boolean TK_getRecordSettingSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 128) == (long) 0;
	}

	public boolean getRecordSettingSupported(int channel) {
		return TK_getRecordSettingSupportOfChannel(channel);
	}

	public boolean TK_getFormatSDCardSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 0x100) == (long) 0;
	}

	public boolean getSDCardFormatSupported(int channel) {
		return TK_getFormatSDCardSupportOfChannel(channel);
	}

	public boolean TK_getVideoFlipSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 0x200) == (long) 0;
	}

	public boolean getVideoFlipSupported(int channel) {
		return TK_getVideoFlipSupportOfChannel(channel);
	}

	public boolean TK_getEnvironmentModeSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 0x400) == (long) 0;
	}

	public boolean getEnvironmentModeSupported(int channel) {
		return TK_getEnvironmentModeSupportOfChannel(channel);
	}

	public boolean TK_getMultiStreamSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 0x800) == (long) 0;
	}

	public boolean getMultiStreamSupported(int channel) {
		return TK_getMultiStreamSupportOfChannel(channel);
	}

	public int TK_getAudioOutFormatOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		// A cleared 0x1000 bit yields 141 and a set bit yields 139. The value is returned to
		// callers exactly as written.
		return (serviceType & (long) 0x1000) == (long) 0 ? 141 : 139;
	}

	public int getAudioOutEncodingFormat(int channel) {
		return TK_getAudioOutFormatOfChannel(channel);
	}

	public boolean TK_getVideoQualitySettingSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 0x2000) == (long) 0;
	}

	public boolean getVideoQualitySettingSupport(int channel) {
		return TK_getVideoQualitySettingSupportOfChannel(channel);
	}

	public boolean TK_getDeviceInfoSupportOfChannel(int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		return (serviceType & (long) 0x4000) == (long) 0;
	}

	public boolean getDeviceInfoSupport(int channel) {
		return TK_getDeviceInfoSupportOfChannel(channel);
	}

	public boolean TK_getTimeZoneSupportOfChannel(final int channel) {
		final long serviceType = TK_getServiceTypeOfChannel(channel);
		// This jumps from 0x4000 to 0x10000, and no method here tests the 0x8000 bit.
		return (serviceType & (long) 0x10000) == (long) 0;
	}

	/**
	 * Returns the support flag for the timezone feature, not a timezone value.
	 */
	public boolean getTimeZone(int channel) {
		return TK_getTimeZoneSupportOfChannel(channel);
	}

	public void TK_getSupportedStreams() {
		// The request is sent on channel 0. The listener acts on the matching reply only when it
		// arrives on channel 0.
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
	}

	public void commandGetSupportStremReq() {
		TK_getSupportedStreams();
	}

	public void commandGetChannelNameReq() {
		TK_commandGetChannelNameWithChannel(0);
	}

	public void TK_commandGetChannelNameWithChannel(int channel) {
		// Sent on the requested channel with message type 1456. The listener's case 1457 takes the
		// reply and writes the names into the channel list.
		TK_sendIOCtrlToChannel(channel, 1456, AVIOCTRLDEFs.SMsgAVIoctrlGetChannelNameReq.parseContent(channel));
	}

	public void TK_commandGetAudioOutFormatWithChannel(int channel) {
		TK_sendIOCtrlToChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent(channel));
	}

	public void commandGetAudioOutFormatWithChannel(int channel) {
		TK_commandGetAudioOutFormatWithChannel(channel);
	}

	public void TK_commandGetQVGAWithChannel(int channel) {
		TK_sendIOCtrlToChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(channel));
	}

	public void commandGetQVGAWithChannel(int channel) {
		TK_commandGetQVGAWithChannel(channel);
	}

	public void TK_commandSetPasswordWithOld(String oldpwd, String newpwd) {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldpwd, newpwd));
	}

	public void commandSetPasswordWithOld(String oldpwd, String newpwd) {
		TK_commandSetPasswordWithOld(oldpwd, newpwd);
	}

	public void TK_commandGetDeviceInfo() {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	}

	public void TK_commandGetFWVersion() {
		// Check and update use the same OTA message type. They differ only in the payload byte: 1
		// here and 2 in TK_commandUpdateFWVersion.
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OTA_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetOTACheckReq.parseContent((byte)1));
	}

	public void TK_commandUpdateFWVersion() {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OTA_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetOTACheckReq.parseContent((byte)2));
	}

	public void commandGetDeviceInfo() {
		TK_commandGetDeviceInfo();
	}

	public void commandCheckFWVersion() {
		TK_commandGetFWVersion();
	}

	public void commandUpdateFWVersion() {
		TK_commandUpdateFWVersion();
	}

	public void TK_commandCallReq() {
		// Sends message type 1793 on channel 0, with a payload built by the CallResp helper from
		// the values 0 and 1.
		TK_sendIOCtrlToChannel(0, 1793, AVIOCTRLDEFs.SMsgAVIoctrlCallResp.paraseContent((byte)0, 1));
	}

	public void commandCallReq() {
		TK_commandCallReq();
	}

	public void TK_commandGetRecordMode() {
		// Uses message type 786 with a motion-detect request payload for channel 0.
		TK_sendIOCtrlToChannel(0, 786, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
	}

	public void commandGetRecordMode() {
		TK_commandGetRecordMode();
	}

	public void TK_commandSetRecordWithChannel(int channel, int isAutoStartRecording) {
		// From here on, the requests go out on AV channel 0. Any channel argument travels only
		// inside the payload.
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(channel, isAutoStartRecording));
	}

	public void commandSetRecordReq(int channel, int isAutoStartRecording) {
		TK_commandSetRecordWithChannel(channel, isAutoStartRecording);
	}

	public void TK_commandSetRecAllDayWithChannel(int channel) {
		// The all-day recording payload always carries the fixed value 0x04 together with the
		// given channel.
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_ALLINDAY_RECROD_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetRecordAllDayReq.parseContent(channel, 0x04));
	}

	public void commandSetRecordAllDay(int channel) {
		TK_commandSetRecAllDayWithChannel(channel);
	}

	public void TK_commandGetAlarmEnabledWithChannel() {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_GET_ALARM_ENABLE_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlGetAlarmEnabledReq.parseContent(0));
	}

	public void commandGetAlarmEnabled() {
		TK_commandGetAlarmEnabledWithChannel();
	}

	public void TK_commandSetAlarmEnabledWithChannel(int channel, int isAutoStartRecording) {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_ALARM_ENABLE_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetAlarmEnabledReq.parseContent(channel, isAutoStartRecording));
	}

	public void commandSetAlarmEnabled(int channel, int isAutoStartRecording) {
		TK_commandSetAlarmEnabledWithChannel(channel, isAutoStartRecording);
	}

	public void TK_commandGetAlarmSettingsWithChannel() {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_GET_ALARM_SETTINGS_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlGetAlarmSettingsReq.parseContent(0));
	}

	public void commandGetAlarmSettings() {
		TK_commandGetAlarmSettingsWithChannel();
	}

	public void TK_commandGetSysParaWithChannel() {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlGetSysParaReq.parseContent(0));
	}

	public void TK_commandSetAlarmRecDurationWithChannel(int channel, int isAutoStartRecording) {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_ALARM_REC_DURNTION_SET_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRecDurationReq.parseContent(isAutoStartRecording));
	}

	public void TK_commandRebootDeviceWithChannel() {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_BRADALIN_REBOOTCAMERA_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlRebootDeviceReq.parseContent(0));
	}

	public void TK_commandSetNightVisionEnableWithChannel(int channel, int isAutoStartRecording) {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_SET_NIGHTVISION_ENABLE_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetNightVisionEnableReq.parseContent(channel, isAutoStartRecording));
	}

	public void TK_commandSetIrCutEnableWithChannel(int channel, int isAutoStartRecording) {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_SET_IRCUT_ENABLED_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetIrCutEnableReq.parseContent(channel, isAutoStartRecording));
	}

	public void TK_commandSetHotspotWithChannel(int channel, int isAutoStartRecording) {
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_SETHOTSPOT_STATE_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlSetHotspotStateReq.parseContent(channel, isAutoStartRecording));
	}

	public void TK_commandSetDebindDevice() {
		// The unbind payload carries this camera's current UID and the password returned by
		// getPassword.
		TK_sendIOCtrlToChannel(0, BradalinAVIOCTRLDEFs.IOTYPE_USER_SET_DEBIND_REQ, BradalinAVIOCTRLDEFs.SMsgAVIoctrlDebindDeviceReq.parseContent(mUID, getPassword()));
	}

	public void TK_commandGetMotionDetectWithChannel() {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
	}

	public void commandGetMotionDetect() {
		TK_commandGetMotionDetectWithChannel();
	}

	public void TK_commandGetListEventWithChannel(long starttime, long endtime, int event, int channel, short index) {
		// The casts keep only the low bits. For example, an event value of 300 is sent as the byte
		// 44, and the index is narrowed to a short.
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(channel, starttime, endtime, (byte)event, (byte)0, (short)index));
	}

	public void commandListEventReq(long starttime, long endtime, int event, int channel) {
		// Event listing always asks for results starting at index 0.
		TK_commandGetListEventWithChannel(starttime, endtime, event, channel, (short)0);
	}

	public void TK_commandSetMotionDetectWithChannel(int channel, int isAutoStartRecording) {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(channel, isAutoStartRecording));
	}

	public void commandSetMotionDetectReq(int channel, int isAutoStartRecording) {
		TK_commandSetMotionDetectWithChannel(channel, isAutoStartRecording);
	}

	public void TK_commandSetQVGAWithLevel(int channel, int level) {
		// The level is narrowed to a byte, so only its low 8 bits reach the device.
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(channel, (byte) level));
	}

	public void commandSetStreamReq(int channel, int level) {
		TK_commandSetQVGAWithLevel(channel, level);
	}

	public void TK_commandGetPlaybackWithChannel(int channel, int command, int reserved, byte[] recordFileOrNull) {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAY_RECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(channel, command, reserved, recordFileOrNull));
	}

	public void commandRecordPlayControl(int channel, int command, int reserved, byte[] recordFileOrNull) {
		TK_commandGetPlaybackWithChannel(channel, command, reserved, recordFileOrNull);
	}

	public void TK_commandGetListWifiApWithChannel() {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
	}

	public void commandListWifiApReq() {
		TK_commandGetListWifiApWithChannel();
	}

	public void TK_commandSetWifiWithSSID(byte[] ssid, byte[] password, byte mode, byte enctype) {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, password, mode, enctype));
	}

	public void commandSetWifiReq(byte[] ssid, byte[] password, byte mode, byte enctype) {
		TK_commandSetWifiWithSSID(ssid, password, mode, enctype);
	}

	public void TK_commandSetVideoModeReq(int channel, byte mode) {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEO_MODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(channel, mode));
	}

	public void commandSetVideoModeReq(int channel, byte mode) {
		TK_commandSetVideoModeReq(channel, mode);
	}

	public void TK_commandGetVideoModeReq(int channel) {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEO_MODE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(channel));
	}

	public void commandGetVideoModeReq(int channel) {
		TK_commandGetVideoModeReq(channel);
	}

	public void TK_commandFormatSDCardReq() {
		TK_sendIOCtrlToChannel(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
	}

	public void commandFormatSDCardReq() {
		TK_commandFormatSDCardReq();
	}

	public void TK_commandGetWifiReq() {
		// Uses message type 836 but reuses the list-access-point payload builder.
		TK_sendIOCtrlToChannel(0, 836, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
	}

	public void commandGetWifiReq() {
		TK_commandGetWifiReq();
	}

	public void TK_commandSetTimeSyncReq(int year, int month, int day, int hour, int minute, int second, int isAutoStartRecording, int tz) {
		// Uses message type 2070 with a payload built by DefaultCommand. All eight integers are
		// forwarded in the order they are received.
		TK_sendIOCtrlToChannel(0, 2070, DefaultCommand.SMsgAVIoctrlTimeSyncReq.parseContent(year, month, day, hour, minute, second, isAutoStartRecording, tz));
	}

	public void commandSetTimeSyncReq(int year, int month, int day, int hour, int min, int sec, int wday, int tz) {
		TK_commandSetTimeSyncReq(year, month, day, hour, min, sec, wday, tz);
	}

	private static String getString(final byte[] bytes) {
		// Stops at the first zero byte and maps each byte straight to a char. Because Java bytes
		// are signed, byte -1 becomes char 0xFFFF rather than a decoded character.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; ++i) {
			if (bytes[i] == 0)
				break;
			sb.append((char)bytes[i]);
		}
		return sb.toString();
	}

	public String TK_getConnModeString(int connMode) {
		// Only 0, 1 and 2 have names. Any other value, including a negative one, gives "None".
		if (connMode == 0) {
			return "P2P";
		}
		else if (connMode == 1) {
			return "Relay";
		}
		else if (connMode == 2) {
			return "LAN";
		}
		else {
			return "None";
		}
	}

	/**
	 * Created along with each object, added in TK_connect and removed in TK_disconnect. Replies to
	 * the requests above reach the code only through this listener.
	 */
	private InterfaceCtrl.SimpleIRegisterIOTCListener mSimpleIRegisterIOTCListener = new InterfaceCtrl.SimpleIRegisterIOTCListener() {

		public void receiveIOCtrlData(Camera camera, int channel, int avIOCtrlMsgType, byte[] data) {
			Log.i(TAG, "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);

			// Only this debug record checks which camera raised the callback. The switch below
			// runs for any camera, and it matches channel lists by this object's UID.
			if (MyCamera.this == camera) {
				debugavIOType = avIOCtrlMsgType;
			}

			switch (avIOCtrlMsgType) {
			case 1457: {
				for (int t = 0; t < NewMultiViewActivity.AllChannelArrayList.size(); t++) {
					// Looks for the first shared device entry whose devUid equals this camera's
					// UID. If none matches, the reply changes nothing.
					if (NewMultiViewActivity.AllChannelArrayList.get(t).devUid.equals(getUID())) {

						ArrayList<ChannelInfo> mChannelInfoArrayList = NewMultiViewActivity.AllChannelArrayList.get(t).mChannelInfoList;

						// each entry: 4 bytes header, channel index byte, 24 bytes name
						int ChannelNum = (data.length - 4) / 28;
						for (int checkIndex = 0; checkIndex < ChannelNum; checkIndex++) {
							byte ChannelIndex = data[checkIndex * 28 + 4];
							byte[] temp = new byte[24];
							System.arraycopy(data, 8 + checkIndex * 28, temp, 0, temp.length);
							// String.trim drops leading and trailing characters at or below a
							// space, which includes the zero padding in the 24-byte field.
							String ChannelName = new String(temp).trim();

							// Only the first ChannelInfo with a matching index is renamed. A
							// reported index with no matching entry is ignored.
							for (int sLoop = 0; sLoop < mChannelInfoArrayList.size(); sLoop++) {
								if (mChannelInfoArrayList.get(sLoop).ChannelIndex == (int) ChannelIndex) {
									mChannelInfoArrayList.get(sLoop).ChannelName = ChannelName;
									Log.i("TAG", "update channelName = " + ChannelName + ", channelIndex = " + ChannelIndex);
									break;
								}
							}
						}

						break;
					}
				}

				break;
			}

			case BradalinAVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP: {
				// Both integers are little-endian: the channel is at offset 0 and the format at
				// offset 4. Reading data[8] needs a reply of at least 9 bytes.
				int ch = Packet.byteArrayToInt_Little(data, 0);
				int audioFormat = Packet.byteArrayToInt_Little(data, 4);
				byte sample = data[8];

				Log.d(TAG, "Debug_Log.isDebug==" + Debug_Log.isDebug);

				Debug_Log.i(TAG, "==== setAudioInputCodecId ==== UID = " + mUID
						+ " ch = " + ch
						+ " audioformat = " + audioFormat
						+ " sample = " + sample);

				// Only the channel and format are applied. The sample byte is only logged.
				MyCamera.this.setAudioInputCodecId(ch, audioFormat);

				break;
			}

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP: {
				int num = Packet.byteArrayToInt_Little(data, 0);

				// each entry: 8 bytes stream definition after the 4 bytes count
				int maxNum = (data.length - 4) / 8;
				// The clamp keeps the copy loops inside the reply. For example, a 28-byte reply
				// allows (28 - 4) / 8 = 3 entries, so a claimed count of 5 becomes 3.
				if (num > maxNum) {
					num = maxNum;
				}

				Log.e(TAG, "==== 0x0329 IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP ==== num = " + num);

				if (channel == 0) {
					int checkTypeIndex = 0;

					ArrayList<ChannelInfo> mChannelInfoArrayList = null;

					// The channel list is looked up only when num > 0. With zero or a negative
					// count, the stream definitions are still cleared, but nothing after that
					// runs.
					if (num > 0) {
						for (int t = 0; t < NewMultiViewActivity.AllChannelArrayList.size(); t++) {
							if (NewMultiViewActivity.AllChannelArrayList.get(t).devUid.equals(getUID())) {
								mChannelInfoArrayList = NewMultiViewActivity.AllChannelArrayList.get(t).mChannelInfoList;
								break;
							}
						}
					}

					// Clearing before refilling makes each reply replace the set of stream
					// definitions rather than add to it.
					mStreamDefs.clear();

					if (null != mChannelInfoArrayList) {
						// A device that already has channel entries is reconciled with the
						// reported streams. An empty list is filled straight from the reply in the
						// else branch.
						if (mChannelInfoArrayList.size() > 0) {
							for(int i = 0; i < num; ++i){
								byte[] StreamDef = new byte[8];
								System.arraycopy(data, 4 + 8 * i, StreamDef, 0, 8);
								AVIOCTRLDEFs.SStreamDef streamDef = new AVIOCTRLDEFs.SStreamDef(StreamDef);

								mStreamDefs.add(streamDef);

								Log.i(TAG, "==== IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP ==== streamDef.channel = " + (int)streamDef.channel + " streamDef.index = " + (int)streamDef.index);
							}

							// drop channels the device no longer reports
							ArrayList<ChannelInfo> tempChannelInfos = new ArrayList<ChannelInfo>();
							// The loop walks a copy, so removing from the real list inside it does
							// not throw ConcurrentModificationException.
							tempChannelInfos.addAll(mChannelInfoArrayList);
							for (ChannelInfo channelInfo : tempChannelInfos) {
								boolean checkCh = false;
								for (int s = 0; s < mStreamDefs.size(); s++) {
									if (mStreamDefs.get(s).channel == channelInfo.ChannelIndex) {
										checkCh = true;
										break;
									}
								}

								if (!checkCh) {
									mChannelInfoArrayList.remove(channelInfo);
								}
							}


							// add newly reported channels
							for(AVIOCTRLDEFs.SStreamDef streamDef : mStreamDefs) {

								boolean isFind = false;
								// A stream whose channel is already listed keeps its existing
								// entry and name. Only unseen channels get a new entry.
								for (int m = 0; m < mChannelInfoArrayList.size(); m++) {
									if (mChannelInfoArrayList.get(m).ChannelIndex == streamDef.channel) {
										isFind = true;
										break;
									}
								}

								if (!isFind) {
									// Default names count from 1, so stream channel 0 becomes
									// "channel 1".
									String ChannelName = "channel " + (streamDef.channel + 1);
									ChannelInfo mChannelInfo = new ChannelInfo(-1L, mUID, ChannelName, streamDef.channel, -1);

									mChannelInfoArrayList.add(mChannelInfo);
									Log.e(TAG, "---Add 1---");
									// New entries go on the end of the list, so this flag lets the
									// sort below run only when something was appended.
									checkTypeIndex = 1;
								}
							}

							if (checkTypeIndex == 1) {
								// Restores ascending ChannelIndex order after appending. For
								// example, entries 2 and 0 become 0 then 2.
								Collections.sort(mChannelInfoArrayList, new ChannelInfoValues());
							}

						} else {

							// Here the list starts empty, so each stream definition adds a
							// default-named entry in reply order, without sorting.
							for(int i = 0; i < num; ++i){
								byte[] StreamDef = new byte[8];
								System.arraycopy(data, 4 + 8 * i, StreamDef, 0, 8);
								AVIOCTRLDEFs.SStreamDef streamDef = new AVIOCTRLDEFs.SStreamDef(StreamDef);

								mStreamDefs.add(streamDef);

								Log.e(TAG, "==== IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP ==== streamDef.channel = " + (int)streamDef.channel + " streamDef.index = " + (int)streamDef.index);

								String ChannelName = "channel " + (streamDef.channel + 1);
								ChannelInfo mChannelInfo = new ChannelInfo(-1L, mUID, ChannelName, streamDef.channel, -1);
								mChannelInfoArrayList.add(mChannelInfo);
							}
						}


						// Every channel left in the list is started on the camera passed to the
						// callback, once per entry, whichever branch built the list.
						for(int chInfoloop = 0; chInfoloop < mChannelInfoArrayList.size(); chInfoloop++) {
							camera.TK_start(mChannelInfoArrayList.get(chInfoloop).ChannelIndex);
						}
					}
				}
			}
				break;

			default: {
				break;
			}
			}
		}

		@Override
		public void debugSessionInfo(Camera camera, int sessionStatus) {
			// The status is logged for any camera but stored only when the callback is for this
			// object.
			Debug_Log.i(TAG, "==== debugSessionInfo ==== stat = " + sessionStatus);
			if (MyCamera.this == camera) {
				debugSID = sessionStatus;
			}
		}
		
		@Override
		public void debugChannelInfo(Camera camera, int channelID,
				int sessionIndex) {
			// Records the result code that comes with the AV channel when the callback is for this
			// camera.
			Log.i(TAG, "==== debugChannelInfo ==== avChannel = " + channelID + "   resultCode:" + sessionIndex);
			if (MyCamera.this == camera) {
				debugavIndex = sessionIndex;
			}
		}
		

		public void debugIOCtrlData(Camera camera, int channelID,
				int avIOCtrlMsgType, int remoteID, byte[] byDataBufer) {
			// Both the message type and its result are recorded together, so debugavIOType and
			// debugavIOret describe the same exchange.
			if (MyCamera.this == camera) {
				Debug_Log.i(TAG, "==== debugIOCtrlData ==== avIOCtrlMsgType = " 
						+ avIOCtrlMsgType + " result = " + remoteID);
				
				debugavIOType = avIOCtrlMsgType;
				debugavIOret = remoteID;
			}
		
		}

	};
	/**
	 * Orders ChannelInfo entries by ascending ChannelIndex. Explicit comparisons are used instead
	 * of subtraction, so extreme index values cannot overflow. For example, comparing index 2 with
	 * index 0 returns 1.
	 */
	public class ChannelInfoValues implements Comparator<ChannelInfo> {

		@Override
		public int compare(ChannelInfo sObj, ChannelInfo oObj) {
			int sData = sObj.ChannelIndex;
			int oData = oObj.ChannelIndex;

			return (sData < oData) ? -1 : (sData > oData) ? 1 : 0;
		}

	}
}
