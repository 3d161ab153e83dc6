/*
 * Integer codes for record modes, kept as int constants so they compare directly with int fields
 * such as Setting_State.record_type; AVIOTC_RECORDTYPE_4 seeds lastRecordType.
 */
package com.soldavex.iotc.setting;

public class ENUM_RECORD_TYPE {
	public static final int AVIOTC_RECORDTYPE_OFF = 0;
    public static final int AVIOTC_RECORDTYPE_FULLTIME = 1;
    public static final int AVIOTC_RECORDTYPE_ALARM = 2;
    public static final int AVIOTC_RECORDTYPE_MANUAL = 3;
    public static final int AVIOTC_RECORDTYPE_4 = 4;
    public static final int AVIOTC_RECORDTYPE_22 = 22;
    public static final int AVIOTC_RECORDTYPE_103 = 103;
}
