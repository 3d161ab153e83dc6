package com.bradalin.iot.bean;

/**
 * A device's current cloud storage plan (device/storage/status).
 */
public class CloudSaveStatusBean {

    private long id;
    /**
     * "0" records all the time, another value records alarms only.
     */
    private String recordType;
    /**
     * Days of video kept.
     */
    private int recordTime;
    /**
     * 1 month, 2 quarter, 3 half year, 4 year.
     */
    private int type;
    /**
     * End of the plan, in milliseconds.
     */
    private long endTime;
    /**
     * Days left.
     */
    private int residueTime;
    /**
     * Value of the unused part, deducted from a new plan's price.
     */
    private double residueMoney;

    public long getId() {
        return id;
    }

    public String getRecordType() {
        return recordType;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public int getType() {
        return type;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public double getResidueMoney() {
        return residueMoney;
    }
}
