/*
 * Message counts per category (system, warning, remind and detection) plus an unread total and a
 * read total. All are plain ints that start at 0, and no setter checks them against one another,
 * so the totals hold whatever value they are given.
 */
package com.bradalin.iot.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class MsgUnreadVo implements Serializable {
    
    /**
     * 系统消息
     */
    private int sys;
    /**
     * 告警消息
     */
    private int warning;
    /**
     * 提醒信息
     */
    private int remind;
    /**
     * 检测消息
     */
    private int detection;

    /**
     * 未读消息总数
     */
    private int sum;

    /**
     * 已读消息总数
     */
    private int read;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getDetection() {
        return detection;
    }

    public void setDetection(int detection) {
        this.detection = detection;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }



    /**
     * Serializes every field to JSON with a new Gson on each call; a fresh object prints
     * {"sys":0,"warning":0,"remind":0,"detection":0,"sum":0,"read":0}.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
