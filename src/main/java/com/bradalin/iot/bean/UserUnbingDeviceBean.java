package com.bradalin.iot.bean;

/**
 * A device a purchased service package can be bound to (user/storage/device,
 * user/detection/device).
 */
public class UserUnbingDeviceBean {

    private String deviceNo;
    private String deviceName;
    /**
     * 2 card camera, otherwise PTZ camera.
     */
    private int type;
    /**
     * Selection in the device picker; not sent by the server.
     */
    private boolean selector;

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getType() {
        return type;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
