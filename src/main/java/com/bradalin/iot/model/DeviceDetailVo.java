package com.bradalin.iot.model;

import java.io.Serializable;

/**
 * One device's details, passed between screens as the "EXTRA_DATA" extra and returned by the
 * server's device detail request.
 */
public class DeviceDetailVo implements Serializable {

    private String deviceNo;
    private String deviceName;
    private int type;
    private boolean ap;
    /**
     * Motion detection sensitivity: 0 off, 33 low, 66 middle, 99 high.
     */
    private int sensitivity;
    /**
     * The SIM card id (ICCID), the device number of a data package order.
     */
    private String iccid;
    /**
     * The owner's user id; boxed, as it is compared with equals.
     */
    private Long adminId;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public String getIccid() {
        return iccid;
    }

    public Long getAdminId() {
        return adminId;
    }
}
