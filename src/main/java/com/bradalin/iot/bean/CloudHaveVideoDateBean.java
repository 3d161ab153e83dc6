package com.bradalin.iot.bean;

/**
 * A day that has detection records (device/detection/count), marked on the calendar.
 */
public class CloudHaveVideoDateBean {

    /**
     * "yyyy-MM-dd".
     */
    private String day;

    public String getDay() {
        return day;
    }
}
