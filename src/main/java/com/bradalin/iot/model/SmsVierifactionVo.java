/*
 * Serializable pair of an SMS verification code and its expiry time stored as a long, with plain
 * getters and setters and no checks on either value.
 */
package com.bradalin.iot.model;

import java.io.Serializable;

public class SmsVierifactionVo implements Serializable {

    private String smsVerificationCode;
    private long expireTime;

    public String getSmsVerificationCode() {
        return smsVerificationCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setSmsVerificationCode(String smsVerificationCode) {
        this.smsVerificationCode = smsVerificationCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
