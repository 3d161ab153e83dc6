package com.bradalin.iot.bean;

/**
 * An alarm message (message/list).
 */
public class MotionDetectionVideoBean {

    private long tid;
    private String title;
    /**
     * 1 person, 2 doorbell, 3 motion, 4 other.
     */
    private int alarmType;
    /**
     * For a doorbell call: 0 not answered, otherwise answered.
     */
    private int answer;
    /**
     * Attachment URL and its type ("jpg" for a picture).
     */
    private String attach;
    private String attachType;
    /**
     * Picture URL for attachments that are not pictures.
     */
    private String snapshot;
    /**
     * In milliseconds.
     */
    private long createDate;
    /**
     * JSON of a MotionDetectionImageContextBean, or null.
     */
    private String remark;
    /**
     * Edit mode and selection in the message list; not sent by the server.
     */
    private boolean edit;
    private boolean checked;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getAnswer() {
        return answer;
    }

    public String getAttach() {
        return attach;
    }

    public String getAttachType() {
        return attachType;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
