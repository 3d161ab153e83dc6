/*
 * String keys gathered in one interface so the code that stores a value and the code that reads it
 * share one constant. Each value is the literal string both sides compare, so renaming a constant
 * is harmless. Changing its value breaks any code that still uses the old literal.
 */
package com.bradalin.common.config;

/**
 * Fields in an interface are implicitly public, static and final, so each is a compile-time
 * constant referenced as Extra.NAME.
 */
public interface Extra {
    String COUNTRY_CODE = "COUNTRY_CODE";//国家代码
    String MSISDN = "MSISDN";//手机号
    String DURATION = "DURATION";//时长
    String CONFIRMATION_CODE = "CONFIRMATION_CODE";//验证码
    String URL = "URL";
    String PRODUCT_NAME = "PRODUCT_NAME";//产品名称
    String TIME_AND_CYCLE = "TIME_AND_CYCLE";//令牌-时间和周期的
    String START_ACTIVITY_TYPE = "START_ACTIVITY_TYPE";
    String JUMP_ACTIVITY_TYPE = "JUMP_ACTIVITY_TYPE";
    String RESIDUE_MONEY = "RESIDUE_MONEY";//剩余金额
    String EXTRA_PARAMTER = "EXTRA_PARAMTER";
    String EXTRA_PARAMTER_TYPE = "EXTRA_PARAMTER_TYPE";
    String EXTRA_DATA = "EXTRA_DATA";
    String EXTRA_DATA_SECONDARY = "EXTRA_DATA_SECONDARY";
    String IS_UPDATE = "IS_UPDATE";
    String EXTRA_END_TIME = "EXTRA_END_TIME";
    String EXTRA_START_TIME = "EXTRA_START_TIME";
    String EXTRA_WEEKS = "EXTRA_WEEKS";
    String DOWNLOAD_URL = "DOWNLOAD_URL";
    String DOWNLOAD_CONTEXT = "DOWNLOAD_CONTEXT";
    String PRODUCT_ID = "PRODUCT_ID";
    String TITLE = "TITLE";
    String ACCOUNT = "ACCOUNT";
    String VIDEO_DURATION = "VIDEO_DURATION";
    String EVENT = "EVENT";
    String VIDEO_INFO = "VIDEO_INFO";
    String DEVICE_TYPE = "DEVICE_TYPE";
    String DEVICE_NO = "DEVICE_NO";
    String ROOM_ID = "ROOM_ID";
    String USER_ACCOUNT = "USER_ACCOUNT";
    String UID = "UID";
    String IS_LENS_OPEN = "IS_LENS_OPEN";
    String RECODE_TYPE = "RECODE_TYPE";
    String RECODE_TIME = "RECODE_TIME";
    String CONFIG_TYPE = "CONFIG_TYPE";
    // 系统设置 连接的wifi
    String SYSTEM_CONNECT_WIFI_NAME = "SYSTEM_CONNECT_WIFI_NAME";

    // 系统设置 连接的wifi的频率
    String SYSTEM_WIFI_FREQ = "SYSTEM_WIFI_FREQ";

    // 系统设置 连接的wifi的IP地址
    String SYSTEM_WIFI_IPADDRESS = "SYSTEM_WIFI_IPADDRESS";

    // 系统设置 连接的WIFI的密码
    String SYSTEM_WIFI_PASSWORD = "SYSTEM_WIFI_PASSWORD";

    String ALIPAY_TYPE = "ALIPAY_TYPE";
    String DEVICE_NAME = "DEVICE_NAME";
    String FLOW_INFORMATION = "FLOW_INFORMATION";
    String MESSAGE = "MESSAGE";
    String IS_ONE_DEVICE = "IS_ONE_DEVICE";
    String SNAPSHOT_TYPE = "SNAPSHOT_TYPE";
    String SENSITIVITY = "SENSITIVITY";
    String IS_EMAIL = "IS_EMAIL";
    String ALARM_SOUND = "ALARM_SOUND";
    String SERIAL_NUMBER = "SERIAL_NUMBER";
    String EXTRA_VIDEO_MODE = "EXTRA_VIDEO_MODE";
    String CLOUD_STATUS_DATA = "CLOUD_STATUS_DATA";
    /**
     * Unlike the other keys, its value does not match its name, so any reader of this key must use
     * the constant or the literal "mProductTruePrice".
     */
    String PRODUCT_TRUE_PRICE = "mProductTruePrice";
    String PRICE_PAID = "PRICE_PAID";
    String SET_MEAL_TIME = "SET_MEAL_TIME";
    String SET_MEAL_TYPE = "SET_MEAL_TYPE";
    String FAMILYVO="FAMILYVO";
    String DEVICEVO_DATA="DEVICEVO_DATA";
    String NOTIFICATION_MODE="NOTIFICATION_MODE";
    /**
     * Keys are case-sensitive, so the mixed-case value "OLD_SET_MEAl_TIME" must be matched exactly
     * as written.
     */
    String OLD_SET_MEAl_TIME="OLD_SET_MEAl_TIME";
    String EXTRA_APP_QUIT = "EXTRA_APP_QUIT";
}
