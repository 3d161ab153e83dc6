/*
 * Holds the app's server endpoint addresses as string constants and has no methods or state. Most
 * are built by appending a relative path to SERVER_URL, so changing that one base moves all of
 * them at once. Each constant is a constant expression, so code that reads one takes in its value
 * when that code is compiled, and editing a value means rebuilding its users. The WebSocket
 * address and the account, login and policy-page addresses are full literals that do not use
 * SERVER_URL. Constants that contain %s are templates that must be filled with String.format
 * before use.
 */
package com.bradalin.common.config;

/**
 * @ClassName Urls
 * @Description 定义URL
 */
public class Urls {

    //请求头
    public static final String SERVER_URL = "http://www.vendor-cloud.example:443/api/";


    //家庭列表url
    public static final String FAMILY_LIST_URL = SERVER_URL + "home/list";

    //RFC原生WebSocket Url
    public static final String WEB_SOCKET_URL = "ws://api.test.vendor-app.example/api/ws/webSocket/";

    //天气Url
    public static final String WEATHER_URL = SERVER_URL + "weather/detail";

    //家庭Url
    public static final String FAMILY_URL = SERVER_URL + "home/id";

    //家庭用户邀请URL
    public static final String FAMILY_INVITE_URL = SERVER_URL + "home/invite";

    //添加家庭url
    public static final String FAMILY_ADD_URL = SERVER_URL + "home/create";

    //修改家庭url
    public static final String FAMILY_MODIFY_URL = SERVER_URL + "home/update";

    //删除家庭url
    public static final String FAMILY_DEL_URL = SERVER_URL + "home/delete";

    //删除家庭中的用户url
    public static final String FAMILY_MEMBER_DEL_URL = SERVER_URL + "home/remove/invite";

    //房间列表url
    public static final String ROOM_LIST_URL = SERVER_URL + "room/list";

    //房间添加url
    public static final String ROOM_ADD_URL = SERVER_URL + "room/create";

    //房间更新url
    public static final String ROOM_MODIFY_URL = SERVER_URL + "room/update";

    //房间删除url
    public static final String ROOM_DEL_URL = SERVER_URL + "room/delete";

    //消息url
    public static final String MSG_URL = SERVER_URL + "message/list";
    /**
     * Appends "message/getMsgCount" to SERVER_URL, beside the message list endpoint. Like every
     * SERVER_URL-based constant, it ends up as the base followed directly by the path, because
     * SERVER_URL ends with a slash; a base without that trailing slash would run the two segments
     * together.
     */
    public static final String MSG_NEW_COUNT_URL = SERVER_URL + "message/getMsgCount";

    //单条删除消息
    public static final String MSG_DEL_URL = SERVER_URL + "message/delete";
    //批量读取消息
    public static final String MSG_BATCH_READ_URL = SERVER_URL + "message/batch/read";
    //批量删除消息
    public static final String MSG_BATCH_DEL_URL = SERVER_URL + "message/batch/delete";
    //message/type/delete 按消息类型删除消息
    public static final String MSG_TYPE_DEL_URL = SERVER_URL + "message/type/delete";

    //按类型读取消息
    public static final String MSG_TYPE_READ = SERVER_URL + "message/type/read";


    //添加设备
    public static final String DEVICE_ADD_URL = SERVER_URL + "device/bind";

    //重启设备
    public static final String DEVICE_RESTART_URL = SERVER_URL + "device/restart";

    // 家庭列表.
    public static final String FAMILYS_URL = SERVER_URL + "owner/homes";

    //删除设备
    public static final String DEVICE_DEL_URL = SERVER_URL + "device/delete";

    //更新设备
    public static final String DEVICE_UPDATE_URL = SERVER_URL + "device/update";

    //更新设备信息和权限
    public static final String DEVICE_UPDATE_PERMISSION = SERVER_URL + "device/update/permissions";

    //查询设备用户列表
    public static final String DEVICE_USER_LIST = SERVER_URL + "device/user/list";

    //移动设备
    public static final String DEVICE_MOVE = SERVER_URL + "device/move";

    //分享设备
    public static final String DEVICE_SHARE = SERVER_URL + "device/share";

    //取消分享
    public static final String DEVICE_UNSHARE = SERVER_URL + "device/unshare";

    //获取设备信息
    public static final String DEVICE_INFO_URL = SERVER_URL + "device/info";

    //获取家庭设备列表
    public static final String USER_USER_DEVICES = SERVER_URL + "device/user/%s";

    //设备在线状态
    public static final String DEVICE_CONNECTION_STATUS = SERVER_URL + "device/connection/status/%s";

    //设置设备视频-复位
    public static final String DEVICE_RESET_URL = SERVER_URL + "device/reset";

    //设置设备升级
    public static final String DEVICE_UPGRADE_URL = SERVER_URL + "device/upgrades";

    //设置设备视频-格式化TF卡
    public static final String DEVICE_FORMAT_TF_URL = SERVER_URL + "device/formatTF";

    //设置设备视频-视频翻转
    public static final String DEVICE_SETTING_VIDEO_ROTATE_URL = SERVER_URL + "device/setting/video/rotate";

    //设置设备视频-录像时长
    public static final String DEVICE_SETTING_VIDEO_LENGTH_URL = SERVER_URL + "device/camera/setting/video/length";

    //设置设备视频-视频模式
    public static final String DEVICE_SETTING_VIDEO_MODEL_URL = SERVER_URL + "device/camera/setting/video/model";

    //设置设备视频-红外线状态
    public static final String DEVICE_SETTING_VIDEO_INFRARED_URL = SERVER_URL + "device/setting/video/infrared";

    //设置设备格式和语言
    public static final String DEVICE_FORMAT_SETTING_HOST_URL = SERVER_URL + "device/setting";

    /**
     * Under the "device/camera/setting" branch, so it is a separate address from
     * USER_SETTING_NOTICE_MODE, which sits under "user/setting" with the same final "notice/mode".
     * The two are not interchangeable even though the tails match.
     */
    public static final String DEVICE_SETTING_NOTICE_MODE = SERVER_URL + "device/camera/setting/notice/mode";

    //用户入库请求URL
    public static final String USER_UPDATE_PUSH = SERVER_URL + "user/update/push";

    //提示音设置url
    public static final String DEVICE_SETTING_NOTICE_SOUND = SERVER_URL + "device/setting/notice/sound";

    //用户提示模式
    public static final String USER_SETTING_NOTICE_MODE = SERVER_URL + "user/setting/notice/mode";

    //电源灯设置
    public static final String DEVICE_SETTING_POWER_LIGHT = SERVER_URL + "device/setting/powerLight";

    //时制设置
    public static final String DEVICE_SETTING_TIME_FORMAT = SERVER_URL + "device/setting/timeFormat";

    //App版本查询Url
    public static final String APP_VERSION_URL = SERVER_URL + "app/inquiry/version";

    /**
     * A template with one %s. For example, String.format(MUSIC_CONTROLLER_URL, "abc") gives
     * SERVER_URL plus "music/abc". Calling format with no argument throws
     * MissingFormatArgumentException. Plain concatenation would leave a literal "%s" in the
     * address. Filling it with "list" or "init" gives the same address as MUSICS_URL or
     * MUSIC_INIT_URL, because they share the "music/" prefix.
     */
    public static final String MUSIC_CONTROLLER_URL = SERVER_URL + "music/%s";

    /**
     * A one-argument template like MUSIC_CONTROLLER_URL but under "lamp/". The lamp list, save,
     * update, delete and switch constants below share this prefix, so arguments such as "list" or
     * "switch" collide with those fixed addresses.
     */
    public static final String LIGHTING_CONTROLLER_URL = SERVER_URL + "lamp/%s";

    /**
     * Note, alarm and lamp endpoints come in parallel sets: list, save, update and delete. Each
     * set differs only in its first path segment.
     */
    public static final String NOTE_URL = SERVER_URL + "note/list";

    public static final String ALARM_URL = SERVER_URL + "alarm/list";

    /**
     * The music list path. It is separate from ALARM_RINGS_URL, which nests "alarm/list" under
     * "music/".
     */
    public static final String MUSICS_URL = SERVER_URL + "music/list";

    public static final String LIGHTING_TASK_URL = SERVER_URL + "lamp/list";

    /**
     * Creation goes through "save" rather than "create", unlike the home and room endpoints above.
     */
    public static final String NOTE_ADD_URL = SERVER_URL + "note/save";

    public static final String ALARM_ADD_URL = SERVER_URL + "alarm/save";

    /**
     * Added under the same "lamp/" prefix as the formatted LIGHTING_CONTROLLER_URL.
     */
    public static final String LIGHTING_TASK_ADD_URL = SERVER_URL + "lamp/save";

    public static final String NOTE_UPDATE_URL = SERVER_URL + "note/update";

    public static final String ALARM_UPDATE_URL = SERVER_URL + "alarm/update";

    public static final String LIGHTING_TASK_UPDATE_URL = SERVER_URL + "lamp/update";

    /**
     * Deletes a note; the alarm and lamp delete constants follow the same pattern.
     */
    public static final String NOTE_DEL_URL = SERVER_URL + "note/delete";

    public static final String ALARM_DEL_URL = SERVER_URL + "alarm/delete";

    public static final String LIGHTING_TASK_DEL_URL = SERVER_URL + "lamp/delete";

    /**
     * On/off toggles exist only for lamps and alarms; there is no matching note switch.
     */
    public static final String LIGHTING_SWITCH_URL = SERVER_URL + "lamp/switch";

    public static final String ALARM_SWITCH_URL = SERVER_URL + "alarm/switch";

    /**
     * A fixed "music/init" path, which LIGHTING_CONTROLLER_URL's music counterpart would also
     * produce when formatted with "init".
     */
    public static final String MUSIC_INIT_URL = SERVER_URL + "music/init";

    /**
     * Lists rooms under the "user/" branch, distinct from ROOM_LIST_URL under "room/".
     */
    public static final String USER_ROOM_URL = SERVER_URL + "user/room/list";

    /**
     * Feedback is saved under the "feed/" segment.
     */
    public static final String FEEDBACK_URL = SERVER_URL + "feed/save";

    /**
     * Updates user information. This is a different path from USER_UPDATE_PUSH, which adds
     * "/push".
     */
    public static final String MODIFY_USER_INFO_URL = SERVER_URL + "user/update";

    /**
     * Phone binding and unbinding are paired paths under "user/".
     */
    public static final String BIND_PHONE_URL = SERVER_URL + "user/bind/phone";

    public static final String UNBIND_PHONE_URL = SERVER_URL + "user/unbind/phone";

    /**
     * Logout under SERVER_URL. It is a different address from the full-literal BRADALIN_LOGOUT_URL
     * and BRADALIN_SINGOUT_URL further down.
     */
    public static final String LOGOUT_URL = SERVER_URL + "user/logout";

    /**
     * Alarm ring list, nested under "music/" rather than "alarm/".
     */
    public static final String ALARM_RINGS_URL = SERVER_URL + "music/alarm/list";

    /**
     * Starts the cloud service group, whose paths sit under "cloud/", "user/" and "flowcard/".
     */
    public static final String CLOUD_USE_CODE = SERVER_URL + "cloud/use/code";

    //云服务列表
    public static final String CLOUD_LIST = SERVER_URL + "cloud/list";

    //云存储列表
    public static final String CLOUD_STORAGE_LIST = SERVER_URL + "cloud/storage/list";

    //所有的云服务
    public static final String USER_ALL_SERVICES = SERVER_URL + "user/cloud/service";

    //设备列表
    public static final String USER_STORAGE_DEVICE = SERVER_URL + "user/storage/device";

    //云服务购买
    public static final String CLOUD_PAY = SERVER_URL + "cloud/pay";

    //流量卡信息
    public static final String FLOWCARD_INFO = SERVER_URL + "flowcard/info";

    //按日查询流量信息
    public static final String FLOWCARD_DAY_FLOW = SERVER_URL + "flowcard/day/flow";

    //按月查询流量信息
    public static final String FLOWCARD_MONTH_FLOW = SERVER_URL + "flowcard/month/flow";

    //服务流量套餐信息
    public static final String FLOW_PRODUCT_LIST = SERVER_URL + "flow/product/list";

    //获取流量使用记录
    public static final String FLOWCARD_FLOW_LIST = SERVER_URL + "flowcard/flow/list";

    //验证设备序列号
    public static final String DEVICE_SERIAL_FIND = SERVER_URL + "device/serial/find";

    //验证管理员密码
    public static final String ADMIN_CHECK_URL = SERVER_URL + "user/check/adminPassword";

    //消息应答
    public static final String MESSAGE_ANSWER = SERVER_URL + "message/answer";

    //云台设置
    public static final String CAMERA_SETTING_PTZ = SERVER_URL + "device/camera/setting/ptz";

    //运动报警
    public static final String CAMERA_SETTING_DETECTION = SERVER_URL + "device/camera/setting/detection";

    //存储模式
    public static final String CLOUD_SETTING_STORAGE = SERVER_URL + "device/camera/setting/storage";

    //账户注销
    public static final String ACCOLUNT_DESTORY = SERVER_URL + "user/destroy";

    //移动侦测云视频列表数量
    public static final String DEVICE_DETECTION_COUNT = SERVER_URL + "device/detection/count";
    //移动侦测云视频列表列表
    public static final String CLOUD_DETECTION_LIST = SERVER_URL + "cloud/detection/list";

    //移动侦测套餐设备列表
    public static final String USER_DETECTION_DEVICE = SERVER_URL + "user/detection/device";
    //检测套餐
    public static final String USER_DETECTION_LIST = SERVER_URL + "user/detection/list";
    //移动侦测状态
    public static final String DEVICE_DETECTION_STATUS = SERVER_URL + "device/detection/status";
    //绑定摄像头和套餐
    public static final String DEVICE_DETECTION_BIND = SERVER_URL + "device/detection/bind";
    //解绑
    public static final String DEVICE_DETECTION_UNBIND = SERVER_URL + "device/detection/unbind";
    //移动侦测开关
    public static final String DEVICE_DETECTION_SWITCH = SERVER_URL + "device/detection/switch";

    //存储服务摄像列表
    public static final String USER_STORAGE_LIST = SERVER_URL + "user/storage/list";
    //存储服务异常录像列表
    public static final String CLOUD_HISTORY_PLAY_BACK = SERVER_URL + "device/camera/fast/playback/list";
    //存储服务所有历史录像
    public static final String CLOUD_ALL_PLAYBACK_LIST = SERVER_URL + "device/camera/all/playback/list";
    //存储服务录像删除
    public static final String DEVICE_STORAGE_UNBIND = SERVER_URL + "device/storage/unbind";
    /**
     * Differs from DEVICE_STORAGE_UNBIND only by an extra leading "open/" segment, so the two
     * reach separate server paths.
     */
    public static final String DEVICE_STORAGE_UNBIND1 = SERVER_URL + "open/device/storage/unbind";
    //取消存储服务
    public static final String DEVICE_STORAGE_STATUS = SERVER_URL + "device/storage/status";
    /**
     * A batch variant under "device/storage/", next to the single-device bind, unbind and status
     * paths.
     */
    public static final String STORAGE_BATCH_DELETE = SERVER_URL + "device/storage/batch/delete";

    //绑定添加设备
    public static final String DEVICE_STORAGE_BIND = SERVER_URL + "device/storage/bind";

    //云录像数量
    public static final String CLOUD_VIDEO_COUNT = SERVER_URL + "device/cloud/video/count";

    //账户
    //登录接口
    public static final String BRADALIN_LOGIN_URL = "http://www.vendor-cloud.example:443/camera/app/v1/userLogin";

    //手机注册、邮箱注册
    public static final String BRADALIN_REGISTER_BY_PHONE_URL = "http://www.vendor-cloud.example:443/camera/app/v1/register";

    /**
     * Holds exactly the same string as BRADALIN_REGISTER_BY_PHONE_URL, so the address alone does
     * not separate email registration from phone registration. Like the other account constants,
     * it repeats the host in full rather than using SERVER_URL, so changing SERVER_URL does not
     * move it.
     */
    public static final String BRADALIN_REGISTER_BY_EMIAL_URL = "http://www.vendor-cloud.example:443/camera/app/v1/register";

    //退出登录
    public static final String BRADALIN_SINGOUT_URL = "http://www.vendor-cloud.example:443/camera/app/v1/signOut";

    /**
     * The "logout" path is a separate address from BRADALIN_SINGOUT_URL's "signOut". Both also
     * differ from LOGOUT_URL, which is built on SERVER_URL.
     */
    public static final String BRADALIN_LOGOUT_URL = "http://www.vendor-cloud.example:443/camera/app/v1/logout";

    //绑定设备给帐号（有条码绑定）
    public static final String BRADALIN_BINDCAM_URL = "http://www.vendor-cloud.example:443/camera/app/v1/bindCamera";
    //绑定设备给帐号（无条码绑定）
    public static final String BRADALIN_BINDCAM_BY_SHARED_URL = "http://www.vendor-cloud.example:443/camera/app/v1/bindCameraByShare";

    //解除关联设备
    public static final String BRADALIN_UNBINDCAM_URL = "http://www.vendor-cloud.example:443/camera/app/v1/removeCamera";

    //获取邮箱注册和找回密码的验证码
    public static final String BRADALIN_CODE_URL = "http://www.vendor-cloud.example:443/camera/app/v1/sendSMSVerificationCode";

    //修改密码
    public static final String BRADALIN_MODIFY_PWD_URL = "http://www.vendor-cloud.example:443/camera/app/v1/changePassword";

    //忘记密码
    public static final String BRADALIN_RESET_PWD_URL = "http://www.vendor-cloud.example:443/camera/app/v1/forgotPassword";

    //重置密码
    public static final String BRADALIN_RESET_PWD_BYPHONE_URL = "http://www.vendor-cloud.example:443/camera/app/v1/resetPasswordByPhone";

    //服务条款zh
    public static final String BRADALIN_PRIVATE_ZH_URL = "http://www.vendor-cloud.example:443/camera/app/v1/privacy/zh.html";

    //服务条款en
    public static final String BRADALIN_PRIVATE_EN_URL = "http://www.vendor-cloud.example:443/camera/app/v1/privacy/en.html";

    //用户协议zh
    public static final String BRADALIN_USER_AGGREMENG_ZH_URL = "http://www.vendor-cloud.example:443/camera/app/v1/user_agreement/zh.html";

    //用户协议en
    public static final String BRADALIN_USER_AGGREMENG_EN_URL = "http://www.vendor-cloud.example:443/camera/app/v1/user_agreement/en.html";

    //FAQ zh
    public static final String BRADALIN_FAQ_ZH_URL = "http://www.vendor-cloud.example:443/camera/app/v1/faq/zh.html";

    //FAQ en
    public static final String BRADALIN_FAQ_EN_URL = "http://www.vendor-cloud.example:443/camera/app/v1/faq/en.html";


}
