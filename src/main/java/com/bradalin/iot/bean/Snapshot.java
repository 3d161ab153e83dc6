package com.bradalin.iot.bean;

import java.io.Serializable;

/**
 * A picture for SnapshotLocalActivity, passed in a list as the "EXTRA_DATA" extra.
 */
public class Snapshot implements Serializable {

    /**
     * Seconds since 1970, as text.
     */
    private String dateTime;
    private String uid;
    private String fileName;
    /**
     * URL or file:// path of the picture.
     */
    private String path;
    /**
     * Id of the alarm message the picture belongs to.
     */
    private long tid;
    private String remark;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
