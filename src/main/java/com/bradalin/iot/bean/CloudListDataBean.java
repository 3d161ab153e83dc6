package com.bradalin.iot.bean;

/**
 * A row of the package purchase list: a package from cloud/storage/list or
 * cloud/detection/list, or a section row the screen adds (title true).
 */
public class CloudListDataBean {

    private long tid;
    private String name;
    /**
     * 1 month, 2 quarter, 3 half year, 4 year.
     */
    private int type;
    private int duration;
    /**
     * "0" records all the time, another value alarms only; null for detection packages.
     */
    private String recordType;
    /**
     * Days of video kept.
     */
    private int time;
    private Double sellingPrice;
    private Double originalPrice;
    /**
     * Section rows: title marks one, down marks its closing row, titlePosition picks its
     * background. selector is the chosen package. None is sent by the server.
     */
    private boolean title;
    private boolean down;
    private int titlePosition;
    private boolean selector;

    public long getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Double getSellingPrice() {
        return sellingPrice;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public int getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(int titlePosition) {
        this.titlePosition = titlePosition;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
