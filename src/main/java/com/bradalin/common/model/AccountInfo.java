package com.bradalin.common.model;

/**
 * The signed-in user as AccountUtil stores it. The field names are those of the server's user
 * record (com.bradalin.iot.model.UserVo), so one maps onto the other through JSON.
 */
public class AccountInfo {

    private long userId;
    private String userName;
    private String nickName;
    private String phone;
    private String email;
    private String countryCode;
    private String loginType;
    /**
     * 1 when alarm messages are pushed to this user.
     */
    private int notice;
    private String portrait;
    private String qrcode;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getNotice() {
        return notice;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getQrcode() {
        return qrcode;
    }
}
