/*
 * Declares the integer command codes for the device control channel, plus nested static helpers
 * that build raw request payloads as byte arrays. Most codes come as a REQ value and a RESP value.
 * Each parseContent method allocates a fresh zero-filled array of fixed length and writes only its
 * own fields into it, so every byte it does not set is sent as zero. No builder reads or writes
 * shared state, and none needs an instance, so they can be called in any order.
 */
package com.soldavex.iotc.setting;

import com.tutk.IOTC.Packet;

/**
 * Only constants and nested types live here. The int codes are compile-time constants, so code
 * that uses them gets the value inlined, and changing a value here needs that code to be
 * recompiled as well.
 */
public class BradalinAVIOCTRLDEFs {
    public static final int IOTYPE_USER_GET_LIVE_TIMELINE_REQ          =0x0961;
    public static final int IOTYPE_USER_GET_LIVE_TIMELINE_RESP         =0x0962;

    /**
     * 0x1001 and 0x1002 are also the values of IOTYPE_USER_IPCAM_PTZ_COMMAND and
     * IOTYPE_USER_IPCAM_RECEIVE_FIRST_IFRAME further down. A Java switch over a received type
     * cannot carry case labels for both names of the same value, so whatever handles these codes
     * has to tell the meanings apart by context.
     */
    public static final int IOTYPE_USER_SET_ALARM_UPLOAD_ENABLED_REQ	=	0x1001;
    public static final int IOTYPE_USER_SET_ALARM_UPLOAD_ENABLED_RESP	=	0x1002;

    public static final int IOTYPE_USER_ALLINDAY_RECROD_REQ            =0x1005;
    public static final int IOTYPE_USER_ALLINDAY_RECROD_RESP           =0x1006;

    public static final int IOTYPE_USER_SET_ALARM_RECORDING_ALL_DAY_REQ	=	0x1003;
    public static final int IOTYPE_USER_SET_ALARM_RECORDING_ALL_DAY_RESP=	0x1004;


    /**
     * The six timeline pairs below fill 0x1007 through 0x1018, with each request directly followed
     * by its response in declaration order.
     */
    public static final int IOTYPE_USER_ALARMTIMELINE1_RECORD_REQ 		 = 0x1007;
    public static final int IOTYPE_USER_ALARMTIMELINE1_RECORD_RESP 		 = 0x1008;
    public static final int IOTYPE_USER_ALARMTIMELINE2_RECORD_REQ 		 = 0x1009;
    /**
     * This response is 0x1010, which is 7 above its request 0x1009 in hex, not 1. A response code
     * therefore cannot be computed as request + 1 across this table; always use the declared
     * constant.
     */
    public static final int IOTYPE_USER_ALARMTIMELINE2_RECORD_RESP 		 = 0x1010;

    public static final int IOTYPE_USER_ALARMTIMELINE3_RECORD_REQ 		 = 0x1011;
    public static final int IOTYPE_USER_ALARMTIMELINE3_RECORD_RESP 		 = 0x1012;

    public static final int IOTYPE_USER_TIMELINE1_RECORD_REQ 		 = 0x1013;
    public static final int IOTYPE_USER_TIMELINE1_RECORD_RESP 		 = 0x1014;
    public static final int IOTYPE_USER_TIMELINE2_RECORD_REQ 		 = 0x1015;
    public static final int IOTYPE_USER_TIMELINE2_RECORD_RESP 		 = 0x1016;
    public static final int IOTYPE_USER_TIMELINE3_RECORD_REQ 		 = 0x1017;
    public static final int IOTYPE_USER_TIMELINE3_RECORD_RESP 		 = 0x1018;

    public static final int IOTYPE_USER_SET_VOICEDETECT_REQ            =0x0813;
    public static final int IOTYPE_USER_SET_VOICEDETECT_RESP           =0x0814;

    public static final int IOTYPE_USER_SET_LED_ENABLED_REQ            =0x0809;
    /**
     * Same pairing style as 0x1009/0x1010: 0x0809 is answered by 0x0810, a hex gap of 7.
     */
    public static final int IOTYPE_USER_SET_LED_ENABLED_RESP           =0x0810;

    public static final int IOTYPE_USER_SET_ALARM_WHISTLE_REQ            =0x1059;
    /**
     * Here the response is the plain hex successor of the request (0x1059 to 0x105A), unlike the
     * decimal-looking pairs elsewhere in this table.
     */
    public static final int IOTYPE_USER_SET_ALARM_WHISTLE_RESP           =0x105A;

    public static final int IOTYPE_USER_SET_ALARM_WHISTLE_STATE_REQ      =0x105B;
    public static final int IOTYPE_USER_SET_ALARM_WHISTLE_STATE_RESP     =0x105C;

    public static final int IOTYPE_USER_SET_PRIVATE_MODE_REQ                =0x105D;
    public static final int IOTYPE_USER_SET_PRIVATE_MODE_RESP               =0x105E;

    public static final int IOTYPE_USER_SET_EMAIL_ALARM_ENABLED_REQ      =0x1066;
    public static final int IOTYPE_USER_SET_EMAIL_ALARM_ENABLED_RESP     =0x1067;

    public static final int IOTYPE_USER_SET_EMAIL_ALARM_REQ              =0x1064;
    public static final int IOTYPE_USER_SET_EMAIL_ALARM_RESP             =0x1065;

    public static final int IOTYPE_USER_SET_HIGHT_SENS_ENABLED_REQ       =0x1068;
    public static final int IOTYPE_USER_SET_HIGHT_SENS_ENABLED_RESP      =0x1069;

    public static final int IOTYPE_USER_SET_IRCUT_ENABLED_REQ  			 =0x1074;
    public static final int IOTYPE_USER_SET_IRCUT_ENABLED_RESP  		 =0x1075;

    public static final int IOTYPE_USER_SET_AREA_ALARM_ENABLED_REQ  	 =0x1070;
    public static final int IOTYPE_USER_SET_AREA_ALARM_ENABLED_RESP  	 =0x1071;
    /**
     * The area alarm enable pair and the parameter pair take four consecutive codes, 0x1070 to
     * 0x1073.
     */
    public static final int IOTYPE_USER_SET_AREA_ALARM_PARAM_REQ  	     =0x1072;
    public static final int IOTYPE_USER_SET_AREA_ALARM_PARAM_RESP  	     =0x1073;

    public static final int IOTYPE_USER_SET_PUSHMEDIA_CONTENTTYPE_REQ  	        = 0x1043;
    public static final int IOTYPE_USER_SET_PUSHMEDIA_CONTENTTYPE_RESP  	    = 0x1044;

    public static final int IOTYPE_USER_GETHOTSPOTPARAM_REQ					    =0x1033;
    public static final int IOTYPE_USER_GETHOTSPOTPARAM_RESP					=0x1034;

    public static final int IOTYPE_USER_SETVIDEO_CAPTURE_REQ                    =0x0827;
    public static final int IOTYPE_USER_SETVIDEO_CAPTURE_RESP                   =0x0828;

    public static final int IOTYPE_USER_SETHOTSPOT_STATE_REQ                    =0x1021;
    public static final int IOTYPE_USER_SETHOTSPOT_STATE_RESP                   =0x1022;
    public static final int IOTYPE_USER_SETHOTSPOT_NAME_REQ                     =0x1023;
    public static final int IOTYPE_USER_SETHOTSPOT_NAME_RESP                    =0x1024;
    public static final int IOTYPE_USER_SETHOTSPOT_ENCRPY_REQ                   =0x1025;
    public static final int IOTYPE_USER_SETHOTSPOT_ENCRPY_RESP                  =0x1026;
    public static final int IOTYPE_USER_SETHOTSPOT_PWD_REQ                      =0x1027;
    public static final int IOTYPE_USER_SETHOTSPOT_PWD_RESP                     =0x1028;
    public static final int IOTYPE_USER_SETHOTSPOT_BLOCK_REQ                    =0x1031;
    public static final int IOTYPE_USER_SETHOTSPOT_BLOCK_RESP                   =0x1032;
    /**
     * The unblock pair (0x1035/0x1036) sits after the get-param pair (0x1033/0x1034) in value, so
     * the hotspot codes are not one contiguous block.
     */
    public static final int IOTYPE_USER_SETHOTSPOT_UNBLOCK_REQ                  =0x1035;
    public static final int IOTYPE_USER_SETHOTSPOT_UNBLOCK_RESP                 =0x1036;

    public static final int IOTYPE_USER_SET_VIDEO_ENABLE_ON_VOICE_DETECT_REQ	=0x1037;
    public static final int IOTYPE_USER_SET_VIDEO_ENABLE_ON_VOICE_DETECT_RESP	=0x1038;

    public static final int IOTYPE_USER_SET_DEBIND_REQ							=0x0825;
    public static final int IOTYPE_USER_SET_DEBIND_RESP							=0x0826;

    public static final int IOTYPE_USER_SET_ALARM_TIME_REQ                      =0x0801;
    public static final int IOTYPE_USER_SET_ALARM_TIME_RESP                     =0x0802;

    public static final int IOTYPE_USER_SET_HUMAN_CHECK_REQ                      =0x1019;
    /**
     * Gap of 7 again: 0x1019 is answered by 0x1020.
     */
    public static final int IOTYPE_USER_SET_HUMAN_CHECK_RESP                     =0x1020;

    /*ipcam protocol define*/  
	public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	/**
	 * START/STOP, AUDIOSTART/AUDIOSTOP and SPEAKERSTART/SPEAKERSTOP are single codes with no RESP
	 * partner declared in this class.
	 */
	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
	public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;

	public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
	public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;

	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;

	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x0370;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP = 0x0371;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x0372;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP = 0x0373;

	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;

	/**
	 * EVENT_REPORT, RECEIVE_FIRST_IFRAME and PTZ_COMMAND also stand alone, with no matching REQ or
	 * RESP constant here.
	 */
	public static final int IOTYPE_USER_IPCAM_EVENT_REPORT = 0x1FFF;
	/**
	 * Shares its value with IOTYPE_USER_SET_ALARM_UPLOAD_ENABLED_RESP; see the note on the
	 * 0x1001/0x1002 pair near the top.
	 */
	public static final int IOTYPE_USER_IPCAM_RECEIVE_FIRST_IFRAME = 0x1002; // 4098
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP = 0x0321;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x0323;

	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 0x0325;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0327;

	/**
	 * CURRENT_FLOWINFO has no REQ counterpart, while the get pair next to it uses 0x0390/0x0391.
	 */
	public static final int IOTYPE_USER_IPCAM_CURRENT_FLOWINFO = 0x0392;
	public static final int IOTYPE_USER_IPCAM_GET_FLOWINFO_REQ = 0x0390;
	public static final int IOTYPE_USER_IPCAM_GET_FLOWINFO_RESP = 0x0391;

	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	/**
	 * The _2 request and response take 0x0346 and 0x0347, after the get pair's 0x0344/0x0345 in
	 * value even though they are declared first.
	 */
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ_2 = 0x0346;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP_2 = 0x0347;

	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x032A;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 0x032B;

	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;

	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ = 0x0362;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP = 0x0363;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x0360;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP = 0x0361;
	
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0328;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0329;

	public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x0344;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP = 0x0345;

	/**
	 * The request constant carries no _REQ suffix, but its value 0x031A is directly followed by
	 * the _RESP value 0x031B.
	 */
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL				=0x031A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP			=0x031B;

	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;

	public static final int IOTYPE_USER_IPCAM_LISTEVENT1_REQ = 0x0851;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT1_RESP = 0x0852;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT2_REQ = 0x0853;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT2_RESP = 0x0854;
	/**
	 * The third event-list pair jumps to 0x0867/0x0868, away from the 0x0851 to 0x0854 run of the
	 * first two.
	 */
	public static final int IOTYPE_USER_IPCAM_LISTEVENT3_REQ = 0x0867;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT3_RESP = 0x0868;

	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ	=0x0312;	
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP =0x0313;		 

	public static final int IOTYPE_USER_IPCAM_SETRCD_DURATION_REQ=0x0314; 
	public static final int IOTYPE_USER_IPCAM_SETRCD_DURATION_RESP=0x0315;	 

	public static final int IOTYPE_USER_IPCAM_GETRCD_DURATION_REQ =0x0316;
	public static final int IOTYPE_USER_IPCAM_GETRCD_DURATION_RESP=0x0317; 
	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ	=0x0310;
	public static final int IOTYPE_USER_IPCAM_SETRECORD_RESP =0x0311;

	public static final int IOTYPE_USER_IPCAM_SET_SYS_PARAMS_REQ = 0x0843; //set system parameter req
	public static final int IOTYPE_USER_IPCAM_SET_SYS_PARAMS_RESP = 0x0844;  
	/**
	 * 0x0841 is the code named in the banner above SMsgAVIoctrlGetSysParaReq, whose builder makes
	 * the 800-byte request payload.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_SYS_PARAMS_REQ = 0x0841;  
	public static final int IOTYPE_USER_IPCAM_GET_SYS_PARAMS_RESP = 0x0842; 

	public static final int IOTYPE_USER_IPCAM_SETWIFI_3G_REQ = 0x0945;  
	public static final int IOTYPE_USER_IPCAM_SETWIFI_3G_RESP = 0x0946;

	public static final int IOTYPE_USER_IPCAM_SET_TIME_SYNC_REQ = 0x0816;
	public static final int IOTYPE_USER_IPCAM_SET_TIME_SYNC_RESP =0x0817;

	public static final int IOTYPE_USER_IPCAM_SET_OTA_REQ = 0x0947;
	public static final int IOTYPE_USER_IPCAM_SET_OTA_RESP = 0x0948;

	/* 上传文件类型_请求和返回 */
	public static final int IOTYPE_USER_IPCAM_SET_UPLOAD_TYPE_REQ = 0x0949;
	/**
	 * 0x0949 is answered by 0x0950, again a hex gap of 7.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_UPLOAD_TYPE_RESP = 0x0950;

	/* 设置报警响铃的请求和返回 */
	public static final int IOTYPE_USER_IPCAM_SET_ALARM_NOTICE_REQ = 0x0953;
	public static final int IOTYPE_USER_IPCAM_SET_ALARM_NOTICE_RESP = 0x0954;

	public static final int IOTYPE_USER_IPCAM_SET_APP_INFO_REQ          =0x0887;
	public static final int IOTYPE_USER_IPCAM_SET_APP_INFO_RESP         =0x0888;

	public static final int IOTYPE_USER_IPCAM_SET_NOTIFY_MODE_REQ		=0x0849;  //alert notify mode
	/**
	 * 0x0849 is answered by 0x0850, a hex gap of 7.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_NOTIFY_MODE_RESP		=0x0850;

	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ          = 0x03A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP         = 0x03A1;
	/**
	 * Get and set timezone use separate ranges: 0x03A0/0x03A1 for get and 0x03B0/0x03B1 for set. A
	 * second set pair follows at 0x0919/0x0920.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ          = 0x03B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP         = 0x03B1;

	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ2          = 0x0919;
	/**
	 * 0x0919 is answered by 0x0920, a hex gap of 7.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP2         = 0x0920;

	public static final int IOTYPE_USER_IPCAM_ADD433DEVICE_REQ          = 0x0921;
	public static final int IOTYPE_USER_IPCAM_ADD433DEVICE_RESP         = 0x0922;

	public static final int IOTYPE_USER_IPCAM_DEL433DEVICE_REQ          = 0x0923;
	public static final int IOTYPE_USER_IPCAM_DEL433DEVICE_RESP         = 0x0924;

	public static final int IOTYPE_USER_IPCAM_LIST433DEVICE_REQ         = 0x0925;
	public static final int IOTYPE_USER_IPCAM_LIST433DEVICE_RESP        = 0x0926;

	public static final int IOTYPE_USER_IPCAM_SET_DEVICENAME_REQ		=0x0903;
	public static final int IOTYPE_USER_IPCAM_SET_DEVICENAME_RESP		=0x0904;


	public static final int IOTYPE_USER_IPCAM_GET_ALARM_EVENT_REQ		=0x0931;
	public static final int IOTYPE_USER_IPCAM_GET_ALARM_EVENT_RESP		=0x0932;

	public static final int IOTYPE_USER_IPCAM_DEL_ALARM_EVENT_REQ		=0x0933;
	public static final int IOTYPE_USER_IPCAM_DEL_ALARM_EVENT_RESP		=0x0934;

	public static final int IOTYPE_USER_IPCAM_GET_SNAP_AND_EVENT_REQ	=0x0935;
	public static final int IOTYPE_USER_IPCAM_GET_SNAP_AND_EVENT_RESP	=0x0936;

	public static final int IOTYPE_USER_IPCAM_SET_SYSTEMPARAM_REQ		=0x0937;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTEMPARAM_RESP		=0x0938;

	public static final int IOTYPE_USER_IPCAM_GET_ALARM_EVENT2_REQ		=0x0939;
	/**
	 * 0x0939 is answered by 0x0940, a hex gap of 7.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_ALARM_EVENT2_RESP		=0x0940;

	public static final int IOTYPE_USER_IPCAM_SET_DROPBOX2_REQ          =0x0951;
	public static final int IOTYPE_USER_IPCAM_SET_DROPBOX2_RESP         =0x0952;

	public static final int IOTYPE_USER_SET_SAVE_DROPBOX_REQ            =0x0502;
	public static final int IOTYPE_USER_SET_SAVE_DROPBOX_RESP           =0x0503;

	public static final int IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_REQ		=0x0895;
	public static final int IOTYPE_USER_IPCAM_GET_TIMELINE_INFO_RESP	=0x0896;

	public static final int IOTYPE_USER_IPCAM_GET_EVENTCONFIG_REQ		=0x0400;
	public static final int IOTYPE_USER_IPCAM_GET_EVENTCONFIG_RESP		=0x0401;

	public static final int IOTYPE_USER_IPCAM_SET_EVENTCONFIG_REQ		=0x0402;
	public static final int IOTYPE_USER_IPCAM_SET_EVENTCONFIG_RESP		=0x0403;

	public static final int IOTYPE_USER_IPCAM_GET_LIVE_SNAP_REQ         = 0x0941;
	public static final int IOTYPE_USER_IPCAM_GET_LIVE_SNAP_RESP        = 0x0942;

	public static final int IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_REQ    = 0x0897;
	public static final int IOTYPE_USER_IPCAM_SET_TIMELINE_POINT_RESP   = 0x0898;

	public static final int IOTYPE_USER_IPCAM_SET_MOTION_REQ			= 0x0893;
	public static final int IOTYPE_USER_IPCAM_SET_MOTION_RESP			= 0x0894;

	public static final int IOTYPE_USER_IPCAM_PLAYBACK_ALARM_REQ		= 0x0943;
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_ALARM_RESP		= 0x0944;


	public static final int IOTYPE_USER_SET_SWITCH_ALARM_UPLOAD_AT_3G_REQ         = 0x0963;
	public static final int IOTYPE_USER_SET_SWITCH_ALARM_UPLOAD_AT_3G_RESP        = 0x0964;

	public static final int IOTYPE_USER_GET_ALARM_ENABLE_REQ 		= 0x0833;
	public static final int IOTYPE_USER_GET_ALARM_ENABLE_RESP	 	= 0x0834;

	public static final int IOTYPE_USER_ALARM_ENABLE_REQ 		= 0x0831;
	public static final int IOTYPE_USER_ALARM_ENABLE_RESP	 	= 0x0832;

	public static final int IOTYPE_USER_GET_ALARM_SETTINGS_REQ 		= 0x0837;
	public static final int IOTYPE_USER_GET_ALARM_SETTINGS_RESP	 	= 0x0838;

	public static final int IOTYPE_USER_SET_NIGHTVISION_ENABLE_REQ	   	= 0x0835;
	public static final int IOTYPE_USER_SET_NIGHTVISION_ENABLE_RESP	   	= 0x0836;

	public static final int IOTYPE_USER_ALARM_GET_SNAP_REQ           	= 0x0959;
	/**
	 * 0x0959 is answered by 0x0960, a hex gap of 7.
	 */
	public static final int IOTYPE_USER_ALARM_GET_SNAP_RESP          	= 0x0960;

	public static final int IOTYPE_USER_ALARM_REC_DURNTION_SET_REQ 		= 0x0957;
	public static final int IOTYPE_USER_ALARM_REC_DURNTION_SET_RESP 	= 0x0958;

    public static final int IOTYPE_USER_OTAUPGRADE_REQ =0x0781;
    public static final int IOTYPE_USER_OTAUPGRADE_RESP =0x0782;
    public static final int IOTYPE_USER_BRADALIN_REBOOTCAMERA_REQ =0x0787;
    public static final int IOTYPE_USER_BRADALIN_REBOOTCAMERA_RESP =0x0788;


    /**
     * Builds a 4-byte payload whose bytes 0 to 3 are the four bytes Packet.intToByteArray_Little
     * returns for mode. The channel argument and the instance fields take no part in the result.
     */
    public static class SMsgAVIoctrlSetNightVisionEnableReq {
	    int 	channel;
	    byte 	reserved[] = new byte[4];
	
	    public static byte[] parseContent(int channel, int mode){
	    	byte[] result = new byte[ 4 ];
	    	// arraycopy takes exactly four bytes from the helper's array, so that array must hold
	    	// at least four or the copy throws IndexOutOfBoundsException. If the helper writes the
	    	// low byte first, as its name suggests, mode 1 gives {1, 0, 0, 0}.
	    	byte[] b_mode = Packet.intToByteArray_Little(mode);
	    	System.arraycopy(b_mode, 0, result, 0, 4);
	    	
    	    
	        return result;
	    }        
	}  

    /**
     * Same layout as the night-vision builder: four bytes taken from mode, with channel not
     * written.
     */
    public static class SMsgAVIoctrlSetIrCutEnableReq {
        int 	channel;
        byte 	reserved[] = new byte[4];

        public static byte[] parseContent(int channel, int mode){
            byte[] result = new byte[ 4 ];
            byte[] b_mode = Packet.intToByteArray_Little(mode);
            System.arraycopy(b_mode, 0, result, 0, 4);



            return result;
        }
    }

    /**
     * Same 4-byte layout again: only the encoded mode is written, and channel is not written.
     */
    public static class SMsgAVIoctrlSetHotspotStateReq {
        int 	channel;
        byte 	reserved[] = new byte[4];

        public static byte[] parseContent(int channel, int mode){
            byte[] result = new byte[ 4 ];
            byte[] b_mode = Packet.intToByteArray_Little(mode);
            System.arraycopy(b_mode, 0, result, 0, 4);



            return result;
        }
    }

    public static class SMsgAVIoctrlSetAlarmRecDurationReq {

        /**
         * Takes no channel at all. The payload is just the four bytes produced for duration, so a
         * duration of 0 gives four bytes of whatever the helper emits for zero.
         */
        public static byte[] parseContent(int duration){
            byte[] result = new byte[ 4 ];
            byte[] b_duration = Packet.intToByteArray_Little(duration);
            System.arraycopy(b_duration, 0, result, 0, 4);
            return result;
        }
    }

	/**
	 * Encodes enable the same way the mode builders encode mode: four bytes, with the channel
	 * argument not written.
	 */
	public static class SMsgAVIoctrlSetAlarmEnabledReq {
	    int 	channel;
	    byte 	reserved[] = new byte[4];
	
	    public static byte[] parseContent(int channel, int enable){
	    	byte[] result = new byte[ 4 ];
	    	byte[] b_enable = Packet.intToByteArray_Little(enable);
	    	System.arraycopy(b_enable, 0, result, 0, 4);
	    	
    	    
	        return result;
	    }        
	}  

	/**
	 * Because nothing from the arguments reaches the array, every call returns arrays with
	 * identical content, each a new instance.
	 */
	public static class SMsgAVIoctrlSetRecordAllDayReq {
	    int 	channel;
	    int 	recordType;
	    byte 	reserved[] = new byte[4];
	
	    // The first byte is always set to 1; the arguments are not encoded.
	    public static byte[] parseContent(int channel, int enable){
	    	byte[] result = new byte[ 4 ];
	    	// Bytes 1 to 3 stay zero from the array allocation.
	    	result[0] = 1;    	   	
	        return result;
	    }        
	}  

	/**
	 * The 8-byte length mirrors the fields: a 4-byte channel followed by 4 reserved bytes. Only
	 * the channel is written, so bytes 4 to 7 are always zero.
	 */
	public static class SMsgAVIoctrlGetAlarmEnabledReq {
	    int 	channel;
	    byte 	reserved[] = new byte[4];
	
	    public static byte[] parseContent(int channel){
	    	// 8 = 4 bytes for the encoded channel + 4 reserved bytes left at zero. For channel 0,
	    	// all eight bytes come from the helper's output for 0 plus the zero padding.
	    	byte[] result = new byte[ 8 ];
	    	byte[] b_channel = Packet.intToByteArray_Little(channel);
	    	System.arraycopy(b_channel, 0, result, 0, 4);	
	        return result;
	    }        
	}  

    /**
     * Same 8-byte layout as the get-alarm-enabled request: the channel in bytes 0 to 3, then four
     * zero bytes.
     */
    public static class SMsgAVIoctrlGetAlarmSettingsReq {
        int 	channel;
        byte 	reserved[] = new byte[4];
    
        public static byte[] parseContent(int channel){
            byte[] result = new byte[ 8 ];
            byte[] b_channel = Packet.intToByteArray_Little(channel);
            System.arraycopy(b_channel, 0, result, 0, 4);
            return result;
        }        
    }

	/**
	 * reboot
	 *
	 */	   
	public static class SMsgAVIoctrlRebootDeviceReq {	    
	
	    /**
	     * Always returns four zero bytes. The channel is not encoded, and a new array is made on
	     * each call, so a caller may change the result without affecting later calls.
	     */
	    public static byte[] parseContent(int channel){
	    	byte[] result = new byte[ 4 ];
	        return result;
	    }        
	}  

	/********************************** get sys para, 0x841, start ***********************************/
	public static class SMsgAVIoctrlGetSysParaReq {	    
	
	    public static byte[] parseContent(int channel){
	    	// The payload is fixed at 800 bytes. Only the first four hold the encoded channel; the
	    	// remaining 796 are zero padding.
	    	byte[] result = new byte[ 800 ];
	    	byte[] b_channel = Packet.intToByteArray_Little(channel);
	    	System.arraycopy(b_channel, 0, result, 0, 4);	 	   	
	        return result;
	    }        
	}  

	/********************************** get sys para, 0x841, end ***********************************/

	/********************************** API_IOTYPE_USER_SETDEBIND_REQ, start ***********************************/
	public static class SMsgAVIoctrlDebindDeviceReq {
		// Layout: 4 reserved bytes, 64-byte account, 64-byte user token.

		public static byte[] parseContent(String e_account, String user_token) {
			// 132 = 4 leading zero bytes + a 64-byte account field at offset 4 + a 64-byte token
			// field at offset 68.
			byte[] result = new byte[ 132 ];
			// String.getBytes() uses the platform default charset, so the byte length of a
			// non-ASCII account can differ between platforms. A null argument throws
			// NullPointerException here.
			byte[] b_eccount = e_account.getBytes();
			byte[] b_usertoken  = user_token.getBytes();

			// No bound is checked. An account longer than 64 bytes runs into the token field, and
			// the token copy then overwrites it. An account longer than 128 bytes throws
			// IndexOutOfBoundsException. For example, account "bob" fills bytes 4 to 6, and bytes
			// 7 to 67 stay zero, which ends the string inside its field.
			System.arraycopy(b_eccount, 0, result, 4, b_eccount.length);
			// The token must encode to at most 64 bytes, because offset 68 + 64 = 132 is the end
			// of the array; anything longer throws. A token of exactly 64 bytes leaves no zero
			// byte after it inside the field.
			System.arraycopy(b_usertoken, 0, result, 68, b_usertoken.length);

			return result;
		}
	}
	/********************************** API_IOTYPE_USER_SETDEBIND_REQ, end ***********************************/


	public static class SMsgAVIoctrlSetOTACheckReq{
		byte[] reserved = new byte[4];

		/**
		 * The single flag byte goes at index 0, and bytes 1 to 3 remain zero. For example,
		 * checkFlag 1 yields {1, 0, 0, 0}, and any byte value, negative ones included, is stored
		 * unchanged.
		 */
		public static byte[] parseContent(byte checkFlag) {
			byte[] result = new byte[ 4 ];
			result[0] = checkFlag;

			return result;
		}
	};

}
