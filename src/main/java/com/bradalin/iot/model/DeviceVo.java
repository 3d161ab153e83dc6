package com.bradalin.iot.model;

/**
 * A device of the account as the server lists it; also the EventBus event that opens
 * MainActivity's device menu.
 */
public class DeviceVo {

    private String deviceNo;
    private String deviceName;
    /**
     * Product id; "00230001" is the doorbell.
     */
    private String pid;
    /**
     * "admin" for the owner, another value for a user the device is shared with.
     */
    private String role;
    private int type;
    /**
     * True while the device is in access-point mode.
     */
    private boolean ap;
    /**
     * 1 when the device has cloud storage, 0 when not.
     */
    private int cloudStorage;
    /**
     * Selection in the message tab's device filter; not sent by the server.
     */
    private boolean select;

    public DeviceVo() {
    }

    public DeviceVo(String deviceNo, String deviceName, String role, int type) {
        this.deviceNo = deviceNo;
        this.deviceName = deviceName;
        this.role = role;
        this.type = type;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPid() {
        return pid;
    }

    public String getRole() {
        return role;
    }

    public int getType() {
        return type;
    }

    public boolean isAp() {
        return ap;
    }

    public int getCloudStorage() {
        return cloudStorage;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
