package com.bradalin.iot.bean;

/**
 * What smart detection found in an alarm picture (an alarm message's remark, as JSON).
 */
public class MotionDetectionImageContextBean {

    /**
     * Number of people.
     */
    private int count;
    private String gender;

    public int getCount() {
        return count;
    }

    public String getGender() {
        return gender;
    }
}
