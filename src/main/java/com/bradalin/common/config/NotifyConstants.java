/*
 * Event names that tag notifications such as user-data updates, WeChat login and share results,
 * WebSocket events, app exit and device status changes. A sender and a listener match only when
 * they use the same string, so each value must stay unique.
 */
package com.bradalin.common.config;

public class NotifyConstants {

    //更新用户数据
    public final static String UPDATE_USER_DATA = "updateUserData";

    //微信登录
    public final static String WECHAT_LOGIN = "wechatLogin";

    //微信分享
    public final static String WECHAT_SHARE = "wechatShare";

    //选择地州市
    public final static String SELECT_CITY = "selectCity";

    //新消息
    public final static String NEW_MESSAGE = "newMessage";

    //WebSocket接收消息
    public final static String WEB_SOCKET_MESSAGE = "webSocketMessage";

    //WebSocket连接成功
    public final static String WEB_SOCKET_CONNECTED = "webSocketConnected";

    //应用退出
    public final static String APP_EXIT = "appExit";

    //本地数据
    public final static String LOCAL_DATA = "LocalData";

    //APP版本更新
    public static final String VERSION_UPGRADE = "versionUpgrade";

    //设备状态改变通知
    public static final String DEVICE_STATUS = "deviceStatus";
}
