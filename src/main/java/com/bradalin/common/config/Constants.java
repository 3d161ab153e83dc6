/*
 * App-wide compile-time settings: debug and permission switches, the resend interval for SMS codes
 * in seconds, the default page size and a WeChat app id.
 */
package com.bradalin.common.config;

public class Constants {

    /**
     * 是否显示错误信息
     */
    public static final boolean IS_DEBUG = true;

    /**
     * 权限管理开关
     */
    public static final boolean AUTHORITY_MEMBER_MODIFY = false;

    /**
     * 发送短信验证码间隔(s)
     */
    public static final int SEND_PHONE_CODE_DURING = 60;

    //默认分页大小
    public static final int DEFAULT_PAGE_SIZE = 10;

    //微信APP ID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
