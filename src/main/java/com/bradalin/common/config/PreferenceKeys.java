/*
 * Key names for stored settings and cached data, such as login state, token, account and family
 * info, device caches and Wi-Fi details. Each value is the key under which data is saved, so
 * changing it leaves data saved earlier unreachable under the new key.
 */
package com.bradalin.common.config;

/**
 * Constant names mix camelCase and capitalised forms, but only the string values matter to
 * lookups; for example, OldDayTime is stored under "oldDayTime".
 */
public class PreferenceKeys {

    /**
     * 是否保持登录状态
     */
    public final static String autoLogin = "autoLogin";

    //天气
    public final static String weather = "weather";


    /**
     * 登录类型
     */
    public final static String loginType = "loginType";

    /**
     * 双时间类型
     */
    public static final String OldDayTime="oldDayTime";

    /**
     * 创建日期
     */
    public final static String CreateDate = "createDate";

    /**
     * 推送账号id
     */
    public static final String pushId = "pushId";

    /**
     * 是否已登录
     */
    public final static String isLogin = "isLogin";

    /**
     * 未读消息
     */
    public final static String unreadMsg = "unreadMsg";

    /**
     * token
     */
    public final static String token = "token";

    /**
     * 当前用户信息
     */
    public final static String accountInfo = "accountInfo";

    /**
     * 家庭列表
     */
    public static final String familys = "familys";

    /**
     * 当前家庭
     */
    public static final String currentFamily = "currentFamily";

    /**
     * 设备缓存数据
     */
    public final static String deviceCaches = "deviceCaches";

    /**
     * 历史账号
     */
    public final static String historyAccount = "historyAccount";

    /**
     * 有效期
     */
    public final static String expiry = "expiry";

    /**
     * 版本号
     */
    public final static String version = "version";

    /**
     * 位置
     */
    public static final String position = "position";

    /**
     * 视频预览
     */
    public static final String videoPreview = "videoPreview";


    // 请求的wifi
    public static final String ssid = "ssid";

    // 历史手机号 用逗号分割
    public static final String historyPhones = "historyPhones";


    //视频声音
    public static final String VideoSound = "videoSound";

    //设置wifi成功
    public static final String SettingWifi = "settingWifi";



}
