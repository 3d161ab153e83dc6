/*
 * Runs the sign-in screen: a phone-or-email and password form, plus Facebook and WeChat sign-in
 * paths that all end in one server login call. onResume picks a push registration ID and a remark
 * by device brand: Xiaomi, Huawei/Honor, or JPush for every other brand. Both login builders add
 * these two values to their request. The two-argument login posts the request. On success it
 * stores the token, the user data and the account history, may seed the local device table from
 * the server's cameras, and then moves to MainActivity. The WeChat result listener is registered
 * in initData and removed in onDestroy.
 */
package com.bradalin.iot.activity.login;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.reflect.TypeToken;
import com.soldavex.iotc.DatabaseManager;
import com.soldavex.iotc.R;
import com.soldavex.iotc.utils.AesUtil;
import com.soldavex.iotc.utils.BaseHandler;
import com.soldavex.iotc.utils.SPUtil;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.bradalin.common.ComApplication;
import com.bradalin.common.activity.base.BaseActivity;
import com.bradalin.common.dto.BaseVo;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.AppManager;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.util.EventManager;
import com.bradalin.common.util.LogUtil;
import com.bradalin.common.util.PreferencesUtil;
import com.bradalin.common.util.RequestDataBase;
import com.bradalin.common.util.StrUtil;
import com.bradalin.common.util.ToastUtil;
import com.bradalin.common.util.http.HttpCallback;
import com.bradalin.common.util.http.HttpUtil;
import com.bradalin.common.view.ClearableEditText;
import com.bradalin.common.view.DialogMaker;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.application.MyApplication;
import com.bradalin.iot.model.CameraInfoVo;
import com.bradalin.iot.model.LoginInfoVo;
import com.bradalin.iot.receiver.BradalinHmsMessageServices;
import com.bradalin.iot.receiver.XiaoMiPushMessageReceiver;
import com.bradalin.iot.util.CustomToast;
import com.bradalin.iot.util.DataUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private ClearableEditText etAccount;
    private EditText etPwd;
    private TextView tvLogin, tvForgotPwd;
    private ImageView ivSee;
    private ImageView ivWechat;
    private ImageView ivFacebook;

    private IWXAPI iwxapi;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initOnNotifyListener
     * registered.
     */
    private EventManager.OnNotifyListener onNotifyListener;
    /**
     * Push registration ID sent with each login request. It is set in onResume, can be overwritten
     * later by the Huawei token thread, and is saved after a successful login.
     */
    private String pushId;
    /**
     * Lower-case device brand for Xiaomi and Huawei/Honor, otherwise "android". It is sent as
     * "remark" next to pushId.
     */
    private String remark;

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an instance already on the back stack and clears
     * whatever sits above it, instead of stacking a second login screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_login);
        // initData registers the WeChat listener before any view exists. handler is assigned last,
        // but it is only used inside a login response, which needs a user action after onCreate
        // has returned.
        initData();
        initView();
        handler = new BaseHandler<>(mHandlerCallBack);
    }

    @Override
    public void initView() {
        this.etAccount = ((ClearableEditText) findView(R.id.et_account));
        this.etPwd = ((EditText) findView(R.id.et_pwd));
        // Account and password are each capped at 60 characters.
        this.etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        this.etAccount.addTextChangedListener(this.textWatcher);
        this.etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        this.etPwd.addTextChangedListener(this.textWatcher);
        this.tvLogin = ((TextView) findView(R.id.tv_login));
        this.tvLogin.setOnClickListener(this.onClickListener);

        this.tvForgotPwd = ((TextView) findView(R.id.tv_forgot_pwd));
        this.tvForgotPwd.setOnClickListener(this.onClickListener);

        this.ivSee = ((ImageView) findView(R.id.iv_see));
        this.ivSee.setOnClickListener(this.onClickListener);

        this.ivWechat = ((ImageView) findView(R.id.iv_wechat));
        this.ivFacebook = ((ImageView) findView(R.id.iv_facebook));
        ivWechat.setVisibility(View.GONE);
        ivFacebook.setVisibility(View.GONE);
        // The account is prefilled only when the last saved login type was "phone" or "email".
        // setSelection puts the caret after the restored text.
        if (Arrays.asList("phone", "email").contains(AccountUtil.getInstance().getLoginType(this))) {
            etAccount.setText(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)));
            etAccount.setSelection(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)).length());
        }
    }

    /**
     * Dispatches by view ID. initView attaches it only to the login, forgot-password and eye
     * views, so the other cases run only for views that are given this listener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_facebook: {
                    // The result comes back through the LoginManager callback from initFacebook,
                    // fed by callbackManager in onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
                    break;
                }
                case R.id.iv_see: {
                    // Selected means visible: HideReturnsTransformationMethod shows the plain
                    // text, and PasswordTransformationMethod masks it again.
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()) {
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Changing the transformation method moves the caret, so this puts it back at
                    // the end of the password.
                    etPwd.setSelection(etPwd.getText().length());
                    break;
                }
                case R.id.iv_wechat: {
                    wechat();
                    break;
                }
                case R.id.tv_forgot_pwd: {
                    forgotPwd();
                    break;
                }
                case R.id.tv_left: {
                    onBackPressed();
                    break;
                }
                case R.id.tv_login: {
                    // Both fields must be non-empty here. An account made only of spaces passes
                    // this check, but login() trims it to an empty string.
                    if (etAccount.getText().toString().length() < 1 || etPwd.getText().toString().length() < 1) {
                        CustomToast.showToast(LoginActivity.this, getString(R.string.btn_logn_hint));
                    } else {
                        login();
                    }
                    break;
                }
                case R.id.tv_register: {
                    register();
                    break;
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * Created in onCreate. login(RequestDataBase, int) posts the local device-table work through
     * it.
     */
    private Handler handler = null;
    private BaseHandler.BaseHandlerCallBack mHandlerCallBack = new BaseHandler.BaseHandlerCallBack() {
        public void callBack(Message message) {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The default remark is the brand in lower case, for example "xiaomi". The branch for any
        // other brand replaces it with "android".
        remark = Build.BRAND.toLowerCase();
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            // Reads the static registration ID held by XiaoMiPushMessageReceiver. It can still be
            // null here, and the fallback below covers that.
            pushId = XiaoMiPushMessageReceiver.mXiaoMiRegId;
            if (pushId != null) {
                Log.i("小米RegisterID-------》:", pushId);
            }
        } else if (Build.BRAND.equalsIgnoreCase("HONOR") || Build.BRAND.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("Huawei")) {
            // Starts an asynchronous token fetch, so pushId is not yet the HMS token when this
            // call returns.
            getHuaWeiToken();
            Log.d(TAG, "HUAWEI push");
        } else {
            pushId = JPushInterface.getRegistrationID(this);
            remark = "android";
            Log.d("其他手机厂商RegisterID-----》", pushId);
            Log.d("其他手机厂商RegisterID-----》", pushId);
        }
        //防止为空，还是进行极光注册
        if (TextUtils.isEmpty(pushId) || TextUtils.isEmpty(remark)) {
            pushId = JPushInterface.getRegistrationID(this);
            remark = "android";
        }
    }

    /**
     * Fetches the HMS push token on a separate thread because getToken blocks. The thread writes
     * pushId and remark, which the login methods read on the main thread.
     */
    private void getHuaWeiToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // read from agconnect-services.json
                    String appId = AGConnectServicesConfig.
                            fromContext(LoginActivity.this).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(LoginActivity.this).getToken(appId, "HCM");
                    pushId = token;
                    // An empty token falls back to the token held statically by
                    // BradalinHmsMessageServices.
                    if (TextUtils.isEmpty(pushId)) {
                        pushId = BradalinHmsMessageServices.mHuaWeiToken;
                    }
                    remark = Build.BRAND.toLowerCase();
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                    // If the token request fails, the JPush ID and the "android" remark are used,
                    // the same values as for other brands.
                    pushId = JPushInterface.getRegistrationID(MyApplication.getContext());
                    remark = "android";
                }
            }
        }.start();

        // Runs alongside the token thread. Its result is only logged and does not affect pushId.
        HmsMessaging.getInstance(LoginActivity.this).turnOnPush()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.i(TAG, "turnOnPush Complete");
                        } else {
                            Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // Registers the WeChat result listener. onDestroy removes it.
        initOnNotifyListener();
    }

    private CallbackManager callbackManager;
    boolean isLoggedIn;


    //获取facebook登录信息
    public void getFacebookLoginInfo(final AccessToken accessToken) {

        // The Graph "me" request runs asynchronously. The Facebook id becomes openId and the name
        // becomes userName, sent as login type 3. The other fields read here are not passed on.
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // With a null object no login request is sent.
                if (object != null) {
                    //登录成功
                    String openId = object.optString("id");
                    String userName = object.optString("name");
                    String gender = object.optString("gender");
                    String emial = object.optString("email");
                    JSONObject jsonObject = object.optJSONObject("picture");
                    String imgurl = jsonObject.optJSONObject("data").optString("url");
                    String figureurl_qq_2 = object.optString("lle");
                    login(openId, 3, userName);
                }
            }
        });
        Bundle parameters = new Bundle();
        //用于指定需要获取的facebook用户字段信息
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void initWXAPI() {
        // The WeChat API object must exist and be registered before wechat() calls
        // isWXAppInstalled and sendReq on it.
        iwxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        // 将该app注册到微信
        iwxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }


    private void initFacebook() {
        // callbackManager must exist before onActivityResult forwards Facebook results into it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("facebook登陆token", loginResult.getAccessToken() + "");
                        // The progress dialog is shown here, which is why login(RequestDataBase,
                        // 3) skips its own.
                        DialogMaker.showProgressDialog(LoginActivity.this, getString(R.string.str_logining));
                        //登录成功
                        getFacebookLoginInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginActivity.this, getString(R.string.facebook_cancel_login), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void wechat() {
        // The request is sent only when the WeChat app is installed; otherwise a toast is shown
        // and no login starts.
        if (iwxapi.isWXAppInstalled()) { //判断是否安装微信
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for user-info scope. The authorization code returns as a
            // SendAuth.Resp, which the "wechatLogin" listener handles.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            iwxapi.sendReq(req);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.str_sys_not_wechat), Toast.LENGTH_SHORT).show();
        }
    }

    private void forgotPwd() {
        // "1" opens NewRegisterOrBindingActivity for password recovery; register() passes "0" and
        // the WeChat binding path passes "2".
        NewRegisterOrBindingActivity.start(this, "1");
    }

    private void register() {
        NewRegisterOrBindingActivity.start(this, "0");
    }


    private void toMainActivity() {
        // Closes the landing screen, which AppManager tracks, so Back from MainActivity does not
        // return to the pre-login screens.
        AppManager.finishActivity(LoginActivityFirst.class);
        MainActivity.start(this);
        finish();
    }


    private void initOnNotifyListener() {
        this.onNotifyListener = new EventManager.OnNotifyListener() {
            public void onNotify(Object object, String action) {
                // Only the "wechatLogin" action is handled; other actions are ignored.
                switch (action) {
                    case "wechatLogin":
                        SendAuth.Resp resp = (SendAuth.Resp) object;
                        // 0: authorization succeeded
                        if (resp.errCode == 0) {
                            String wxCode = resp.code;
                            LogUtil.e("wxCode:", wxCode);
                            login(wxCode, 2, null);
                        }
                        break;
                }
            }
        };
        EventManager.getInstance().registerListener(this.onNotifyListener);
    }

    private void login() {
        // The account is trimmed but the password is sent exactly as typed.
        String account = etAccount.getEditableText().toString().trim();
        String pwd = etPwd.getEditableText().toString();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (account != null && account.contains("@")) {
            requestDataBase.put("email", account);
        } else {
            requestDataBase.put("phone", account);
        }
        requestDataBase.put("password", pwd);
        // If pushId is still empty when the request is sent, the JPush ID is read again.
        if (TextUtils.isEmpty(pushId)) {
            requestDataBase.put("pushId", JPushInterface.getRegistrationID(this));
        } else {
            requestDataBase.put("pushId", pushId);
        }
        requestDataBase.put("remark", remark);
        // Login type 0 marks a password login, so the progress dialog is shown and the WeChat
        // phone-binding branch cannot run.
        login(requestDataBase, 0);
    }

    /**
     * 微信/facebook登陆
     *
     * @param code
     * @param loginType 2-微信 3-fb
     */
    private void login(String code, int loginType, String username) {
        // code is the WeChat authorization code (type 2) or the Facebook id (type 3), sent as
        // "openId". userName is added only for Facebook.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("openId", code);
        requestDataBase.put("loginType", loginType);
        if (TextUtils.isEmpty(pushId)) {
            requestDataBase.put("pushId", JPushInterface.getRegistrationID(this));
        } else {
            requestDataBase.put("pushId", pushId);
        }
        if (loginType == 3 && username != null) {
            requestDataBase.put("userName", username);
        }
        requestDataBase.put("remark", remark);
        // A null code shows a toast and sends no request.
        if (code == null) {
            ToastUtil.showToast(this, "参数获取有误，请重新登陆");
        } else {
            login(requestDataBase, loginType);
        }
    }

    private void login(final RequestDataBase requestDataBase, final int loginType) {
        // Type 3 skips the dialog because initFacebook's onSuccess already showed it. Both error
        // and success paths dismiss it.
        if (loginType == 3) {
            //fb登录，已经有动画了，不用显示了
        } else {
            DialogMaker.showProgressDialog(this, getString(R.string.str_logining));
        }
        // The response is parsed into BaseVo<LoginInfoVo> and reaches onSuccess as an Object,
        // which is cast back to that type.
        HttpUtil.getInstance().post("https://www.vendor.example:443/camera/app/v1/userLogin", requestDataBase, new TypeToken<BaseVo<LoginInfoVo>>() {
        }.getType(), new HttpCallback() {
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LoginActivity.this, R.string.str_login_failure);
            }

            public void onSuccess(String tag, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<LoginInfoVo> jsonList = (BaseVo<LoginInfoVo>) obj;
                // Only a code of 2000 counts as success. Any other code shows the server's message
                // and stays on this screen.
                if (2000 == jsonList.getCode()) {
                    LoginInfoVo loginInfoVo = jsonList.getResult();
                    // Clears guest mode; LoginActivityFirst.guestLogin sets it to true.
                    DataUtil.setLoginMode(LoginActivity.this, false);
                    Log.d("HTTP_POST", "loginInfoVo==" + loginInfoVo);
                    AccountUtil.getInstance().savePushID(LoginActivity.this, pushId);
                    if (loginInfoVo != null) {
                        // The token is stored before the binding check, so it is saved even when
                        // the user must still bind a phone.
                        PreferencesUtil.putString(ComApplication.getContext(), "token", loginInfoVo.getUser().getToken());
                        // A WeChat account with no phone number goes to the binding screen ("2").
                        // User data is not saved and MainActivity is not opened.
                        if (TextUtils.isEmpty(loginInfoVo.getUser().getPhone()) && loginType == 2) {
                            NewRegisterOrBindingActivity.start(LoginActivity.this, "2");
                        } else {
                            DataUtil.getInstance().saveUserData(LoginActivity.this, loginInfoVo.getUser());
                            // Saves the field's text even for WeChat or Facebook logins, whatever
                            // it holds at that moment.
                            AccountUtil.getInstance().saveHistoryAccount(LoginActivity.this, etAccount.getText().toString());
                            AccountUtil.getInstance().saveLoginType(LoginActivity.this, loginInfoVo.getUser().getLoginType());
                            AccountUtil.getInstance().login(LoginActivity.this);
                            final List<CameraInfoVo> cameras = loginInfoVo.getCameras();
                            Log.d(TAG, "cameras==" + cameras);
                            if (cameras != null) {
                                Log.d(TAG, "cameras.size==" + cameras.size());
                                if (cameras.size() > 0) {
                                    // The device-table check goes through handler. With a null or
                                    // empty camera list, MainActivity opens directly.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DatabaseManager databaseManager = new DatabaseManager(LoginActivity.this);
                                            SQLiteDatabase db = databaseManager.getReadableDatabase();

                                            //查询数据表
                                            Cursor cursor = db.query("device",
                                                    new String[]{"_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc",
                                                            "view_pwd", "event_notification", "camera_channel", "snapshot",
                                                            "ask_format_sdcard", "audioformat", "dev_type", "debug_mode", "notification_mode", "infrared_mode", "ircut_mode"},
                                                    null, null, null, null, "_id LIMIT 16");
                                            int count = cursor.getCount();
                                            // 关闭数据库连接
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                            if (db != null) {
                                                db.close();
                                            }
                                            // 本地没有设备时，用服务器返回的摄像头列表填充
                                            if (count <= 0) {
                                                AesUtil aesUtil = new AesUtil();
                                                for (CameraInfoVo cameraInfoVo : cameras) {
                                                    // The server sends each camera password encrypted
                                                    // with AES; it is decrypted before being stored in
                                                    // the device row and in SPUtil.
                                                    String psw = aesUtil.decrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", cameraInfoVo.getPassword());
                                                    String uid = cameraInfoVo.getUid();
                                                    // Each device is stored with the fixed view account
                                                    // "admin" and the decrypted password as view
                                                    // password.
                                                    databaseManager.addDevice(cameraInfoVo.getName(), uid, "",
                                                            "", "admin", psw, 3, 0, 0);
                                                    // Per-device preferences are keyed by uid, for
                                                    // example "<uid>_passwd". Cameras shared with this
                                                    // user also get "<uid>_role" = "client".
                                                    SPUtil.put(LoginActivity.this, uid + "_passwd", psw);
                                                    if (cameraInfoVo.isShare2Me()) {
                                                        SPUtil.put(LoginActivity.this, uid + "_role", "client");
                                                    }
                                                }
                                            }
                                            // MainActivity opens only after the seeding finishes,
                                            // so the device table is already filled when it
                                            // starts.
                                            toMainActivity();
                                        }
                                    });
                                } else {
                                    toMainActivity();
                                }
                            } else {
                                toMainActivity();
                            }

                        }
                    } else {
                        ToastUtil.showToast(LoginActivity.this, R.string.str_login_failure);
                    }
                } else {
                    ToastUtil.showToast(LoginActivity.this, jsonList.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login activity returns here, and callbackManager passes the result to the
        // callback registered in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unRegisterListener(this.onNotifyListener);
    }

    /**
     * The View parameter lets a layout bind this method as a click handler.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
