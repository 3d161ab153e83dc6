package com.bradalin.iot.bean;

/**
 * A purchased service package, cloud storage or smart detection (user/cloud/service,
 * user/storage/list, user/detection/list, device/detection/status, bind and unbind answers).
 */
public class DeviceDetectionStatusBean {

    private long id;
    /**
     * 0 cloud storage, otherwise smart detection.
     */
    private int serviceType;
    /**
     * 1 month, 2 quarter, 3 half year, 4 year.
     */
    private int type;
    /**
     * "0" records all the time, another value alarms only; null for detection packages.
     */
    private String recordType;
    /**
     * Days of video kept.
     */
    private int recordTime;
    /**
     * 1 bound to the device deviceNo, 0 not bound.
     */
    private int bind;
    private String deviceNo;
    private int deviceType;
    /**
     * Start and end of the package in milliseconds, and the days left.
     */
    private long createDate;
    private long endTime;
    private int residueTime;
    /**
     * Selection in the bind list; not sent by the server.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getType() {
        return type;
    }

    public String getRecordType() {
        return recordType;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public int getBind() {
        return bind;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
