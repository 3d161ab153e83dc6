package com.bradalin.iot.model;

/**
 * The user record the server returns on login, register, phone binding and user/update. The
 * fields without a getter here are read through DataUtil.saveUserData, which turns the record
 * into the AccountInfo of the same field names.
 */
public class UserVo {

    private String token;
    private long userId;
    private String loginName;
    private String loginType;
    private String userName;
    private String nickName;
    private String phone;
    private String email;
    private String countryCode;
    private int notice;
    private String portrait;
    private String qrcode;

    public String getToken() {
        return token;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPhone() {
        return phone;
    }
}
