/*
 * Tests the cloud storage and detection services of one camera against the cloud replacement. here
 * signs an account in and stores the camera locally, and openCloudStorage walks from the camera
 * list to the plan screen. order picks a plan by the price its tile shows and returns the
 * confirmed order's intent, and pay chooses a method and follows the app to the screen it opens
 * next. Payments.paid marks an order paid on the server, so the next visit shows the active plan.
 * Further tests cover credit from an old plan, binding a package in My services, unbinding by the
 * camera's admin only with a camera restart, and motion sensitivity saved to both server and
 * simulated camera.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.iot.activity.CloudCameraSavePresentationActivity;
import com.bradalin.iot.activity.CloudCameraSaveBuySuccessActivity;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.ModifyMotionDetectionActivity;
import com.bradalin.iot.activity.MyServicesActivity;
import com.bradalin.iot.activity.PaypalWebviewActvity;
import com.bradalin.iot.activity.ValueAddedServicesBuyActivity;
import com.bradalin.iot.activity.ValueAddedServicesIndentActivity;
import com.bradalin.iot.fragment.InitCamFragment;
import com.bradalin.iot.model.DeviceDetailVo;
import com.soldavex.iotc.server.Payments;
import com.soldavex.iotc.setting.BradalinAVIOCTRLDEFs;
import com.soldavex.iotc.utils.AesUtil;
import com.soldavex.iotc.utils.SPUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.SimCameras;
import com.tutk.IOTC.SimState;
import com.tutk.IOTC.camera.InterfaceCtrl;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static com.soldavex.iotc.AlarmRecordsTest.confirm;
import static com.soldavex.iotc.AlarmRecordsTest.find;
import static com.soldavex.iotc.AlarmRecordsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud storage and detection services of camera 001 ("Front door"), reached from the
 * camera's quick menu. The WeChat SDK's classes carry no stack maps, so Robolectric rewrites them.
 */
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class CloudServicesTest extends AppHost {
    /**
     * The uid every test's account binds, shown as "Front door" in the local database.
     */
    private static final String CAM = "CAMERA00000000000001";

    /** The account's camera on this phone; role "client" when it is shared with the account. */
    private static CloudAccount here(CloudAccount account, String role) throws Exception {
        account.signInHere();
        new DatabaseManager(org.robolectric.RuntimeEnvironment.getApplication()).addDevice("Front door", CAM, "", "", "admin", "x", 3, 0, 0);
        // The role is stored under the uid followed by "_role". A null role leaves the key unset,
        // as it is for the camera's own account.
        if (role != null) {
            SPUtil.put(org.robolectric.RuntimeEnvironment.getApplication(), CAM + "_role", role);
        }
        return account;
    }

    /** Camera list, the camera's name, the quick menu's cloud entry. */
    private static Activity openCloudStorage() throws Exception {
        Activity main = launch(MainActivity.class, null);
        // Tapping the camera's name opens its quick menu; the cloud entry then starts the plan
        // screen, which next launches.
        clickText(main, "Front door");
        click(main, R.id.ly_ipc_cloud);
        Activity buy = next(main);
        assertEquals(ValueAddedServicesBuyActivity.class, buy.getClass());
        // Waits for every progress dialog to close, so the plan status from the server is shown
        // before any assertion.
        waitFor(() -> !dialogShown());
        return buy;
    }

    private static boolean dialogShown() {
        // Only progress dialogs count; other dialogs that are shown do not block the wait.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the plan screen: buy or renew, pick the tile showing the price, confirm the order. */
    private static Intent order(Activity buy, int tab, String price) throws Exception {
        // A tab of 0 keeps the first list of plans; any other value is the id of the tab to click.
        click(buy, R.id.tv_bt_service_renewal);
        Activity plans = next(buy);
        // The user sees the first list of plans before choosing another kind.
        waitFor(() -> ((RecyclerView) plans.findViewById(R.id.rl_services_buy_view)).getChildCount() > 0);
        if (tab != 0) {
            click(plans, tab);
        }
        waitFor(() -> shows(plans, price));
        tap(plans.getWindow().getDecorView(), price);
        assertEquals(price, text(plans, R.id.tv_pay_price));
        click(plans, R.id.tv_bt_set_intent);
        click(plans, R.id.tv_sure);
        // Returns the started intent without launching it, so one order can be paid several times
        // by different methods.
        return shadowOf(plans).getNextStartedActivity();
    }

    /** Pays with the chosen method and follows the app to the page it shows. */
    private static Activity pay(Intent order, int method) throws Exception {
        Activity indent = launch(ValueAddedServicesIndentActivity.class, order);
        // method is the id of the payment row. The app finishes the order screen and starts the
        // result page, which next launches.
        click(indent, method);
        click(indent, R.id.btn_pay);
        waitFor(indent::isFinishing);
        return next(indent);
    }

    private static String paypalOrder(Activity paypal) {
        String url = shadowOf((WebView) paypal.findViewById(R.id.webview_forshow)).getLastLoadedUrl();
        // The order number is everything after "orderNo=" (8 characters), so "...?orderNo=A1"
        // gives "A1".
        return url.substring(url.indexOf("orderNo=") + 8);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole response one token, so next returns the full body.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void plansOrderAndEachPaymentStaysUnpaid() throws Exception {
        here(CloudAccount.register("buyer@example.com", CAM), null);
        Activity buy = openCloudStorage();
        // With no paid plan the button offers to buy.
        assertEquals("Buy cloud storage", text(buy, R.id.tv_bt_service_renewal));
        click(buy, R.id.iv_right);
        Activity about = next(buy);
        assertEquals(CloudCameraSavePresentationActivity.class, about.getClass());
        assertEquals("About cloud storage", text(about, R.id.tv_title));

        // A plan picked before the other kind is chosen is not the one ordered.
        click(buy, R.id.tv_bt_service_renewal);
        Activity switched = next(buy);
        waitFor(() -> shows(switched, "27.0"));
        tap(switched.getWindow().getDecorView(), "27.0");
        click(switched, R.id.tv_all_time_video);
        click(switched, R.id.tv_bt_set_intent);
        // The plan tapped before switching kinds is dropped, so ordering shows this toast.
        assertEquals("Please choose a plan", ShadowToast.getTextOfLatestToast());

        Intent order = order(buy, 0, "27.0");
        Activity indent = launch(ValueAddedServicesIndentActivity.class, order);
        assertEquals("27.0", text(indent, R.id.tv_price_paid));
        click(indent, R.id.btn_pay);
        // With no method chosen the default one needs an app that is not installed, and only the
        // toast appears.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());

        // The method behind rl_zhifubao cannot complete here, so the result screen reports the
        // failure.
        Activity result = pay(order, R.id.rl_zhifubao);
        assertEquals(CloudCameraSaveBuySuccessActivity.class, result.getClass());
        assertEquals("Payment failed", text(result, R.id.tv_pay_status));

        Activity paypal = pay(order, R.id.rl_paypal);
        assertEquals(PaypalWebviewActvity.class, paypal.getClass());
        String page = shadowOf((WebView) paypal.findViewById(R.id.webview_forshow)).getLastLoadedUrl();
        // The page the web view loads comes from the cloud replacement and lists this order as
        // unpaid.
        assertTrue(get(page).contains(paypalOrder(paypal) + ": unpaid"));

        // After two unpaid attempts the camera still has no plan.
        assertEquals("Buy cloud storage", text(openCloudStorage(), R.id.tv_bt_service_renewal));
    }

    @Test
    public void aPaidOrderShowsAsTheActivePlan() throws Exception {
        here(CloudAccount.register("paid@example.com", CAM), null);
        // A paid 9.9 plan shows as Renew, with 30 days left and Monthly in its type.
        Activity paypal = pay(order(openCloudStorage(), 0, "9.9"), R.id.rl_paypal);
        Payments.paid(server, paypalOrder(paypal));

        Activity buy = openCloudStorage();
        assertEquals("Renew", text(buy, R.id.tv_bt_service_renewal));
        assertEquals("30", text(buy, R.id.tv_save_time_left));
        assertTrue(text(buy, R.id.tv_save_package_type).contains("Monthly"));
    }

    @Test
    public void theOldPlansCreditComesOffANewPlanButNeverToZero() throws Exception {
        here(CloudAccount.register("credit@example.com", CAM), null);
        // The 39.9 plan is bought from the all-time recording tab and paid before the plan screen
        // is opened again.
        Payments.paid(server, paypalOrder(pay(order(openCloudStorage(), R.id.tv_all_time_video, "39.9"), R.id.rl_paypal)));
        Activity buy = openCloudStorage();

        // Same recording period: a renewal at the full price.
        Activity indent = launch(ValueAddedServicesIndentActivity.class, order(buy, R.id.tv_all_time_video, "39.9"));
        assertEquals("39.9", text(indent, R.id.tv_price_paid));
        // Another period: the old plan's 39.9 comes off.
        indent = launch(ValueAddedServicesIndentActivity.class, order(buy, R.id.tv_all_time_video, "199.0"));
        // Another period at 199.0 minus the old plan's 39.9 is 159.1.
        assertEquals("159.1", text(indent, R.id.tv_price_paid));
        assertTrue(indent.findViewById(R.id.btn_pay).isEnabled());
        // A plan cheaper than the credit cannot be paid at 0.
        indent = launch(ValueAddedServicesIndentActivity.class, order(buy, 0, "9.9"));
        // 9.9 is less than the 39.9 credit, so the hint appears and paying is disabled.
        assertTrue(text(indent, R.id.tv_residue_money_hint).contains("more than the price"));
        assertFalse(indent.findViewById(R.id.btn_pay).isEnabled());
    }

    @Test
    public void myServicesBindsAndUnbindsAPackage() throws Exception {
        CloudAccount account = here(CloudAccount.register("services@example.com", CAM), null);
        // The package (product 101) is bought through the API with an empty deviceNo, so it starts
        // out unbound.
        Payments.paid(server, orderNo(account.call("/api/cloud/pay", "{\"type\":\"payPal\",\"product_id\":101,\"deviceNo\":\"\"}")));

        Activity main = launch(MainActivity.class, null);
        click(main, R.id.rly_my);
        click(main, R.id.rl_my_services);
        Activity services = next(main);
        assertEquals(MyServicesActivity.class, services.getClass());
        waitFor(() -> !dialogShown());
        RecyclerView devices = services.findViewById(R.id.rl_device_Unbing);
        // The bindable devices arrive just after the services: tap again until they are there.
        waitFor(() -> {
            tap(services.findViewById(R.id.rl_my_services), "Bind");
            return devices.getChildCount() > 0;
        });
        // Selects the first bindable device before confirming the binding.
        devices.getChildAt(0).findViewById(R.id.im_selector).performClick();
        click(services, R.id.tv_bind_sure);
        // Once bound, the package shows the camera's ID.
        waitFor(() -> shows(services, "ID:" + CAM));
        tap(services.findViewById(R.id.rl_my_services), "Unbind");
        confirm();
        waitFor(() -> shows(services, "Bind"));
        // After unbinding, the server reports no detection status for the camera.
        assertEquals(null, account.call("/api/device/detection/status", "{\"deviceNo\":\"" + CAM + "\"}").get("result"));
        // Binding again needs a device chosen again.
        waitFor(() -> {
            tap(services.findViewById(R.id.rl_my_services), "Bind");
            return services.findViewById(R.id.rl_lower_popup).getVisibility() == View.VISIBLE;
        });
        click(services, R.id.tv_bind_sure);
        // The earlier choice of device is cleared, so confirming again only shows the toast.
        assertEquals("Please choose a device to bind", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheCamerasAdminUnbindsItsPlan() throws Exception {
        CloudAccount owner = CloudAccount.register("owner@example.com", CAM);
        // The owner pays for product 301 on the camera directly, so it already has a plan.
        Payments.paid(server, orderNo(owner.call("/api/cloud/pay", "{\"type\":\"payPal\",\"product_id\":301,\"deviceNo\":\"" + CAM + "\"}")));
        CloudAccount guest = CloudAccount.register("guest@example.com");
        // The guest gets the camera through a share code and is marked as client on this phone.
        guest.call("/camera/app/v1/bindCameraByShare", "{\"camera\":\"" + shareCode(CAM) + "\"}");
        here(guest, "client");
        Activity buy = openCloudStorage();
        assertEquals("Renew", text(buy, R.id.tv_bt_service_renewal));
        // A client may not unbind, so only the toast appears.
        click(buy, R.id.tv_save_device_untie);
        assertEquals("Only the device owner can unbind the service", ShadowToast.getTextOfLatestToast());

        // Clears the client role and signs the owner in. The camera is then simulated so it can
        // answer the restart command that unbinding sends.
        SPUtil.remove(buy, CAM + "_role");
        owner.signInHere();
        SimCameras.initialise();
        SimCameras.add(CAM, "x", 0, 1);
        buy = openCloudStorage();
        // The command needs a connected camera, so the test waits until it is online.
        waitFor(() -> InitCamFragment.DeviceList.get(0).Online);
        AtomicInteger restarts = new AtomicInteger();
        // Counts restart responses from the camera to check that exactly one arrives.
        InitCamFragment.CameraList.get(0).TK_registerIOTCListener(new InterfaceCtrl.SimpleIRegisterIOTCListener() {
            @Override
            public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
                if (type == BradalinAVIOCTRLDEFs.IOTYPE_USER_BRADALIN_REBOOTCAMERA_RESP) {
                    restarts.incrementAndGet();
                }
            }
        });
        click(buy, R.id.tv_save_device_untie);
        confirm();
        Activity plan = buy;
        // The "rebooting" dialog closes when the status after the restart arrives.
        waitFor(() -> "Buy cloud storage".equals(text(plan, R.id.tv_bt_service_renewal)) && !dialogShown());
        // After unbinding, the server reports no storage status for the camera.
        assertEquals(null, owner.call("/api/device/storage/status", "{\"deviceNo\":\"" + CAM + "\"}").get("result"));
        waitFor(() -> restarts.get() == 1);
    }

    @Test
    public void motionDetectionSensitivityIsSetAndReadBack() throws Exception {
        CloudAccount account = here(CloudAccount.register("motion@example.com", CAM), null);
        // Both the server and the simulated camera start at sensitivity 0.
        account.call("/api/device/camera/setting/detection", "{\"deviceNo\":\"" + CAM + "\",\"sensitivity\":0}");
        SimCameras.initialise();
        SimCameras.add(CAM, "x", 0, 1);
        SimState.set(CAM, "motionSensitivity", 0);
        launch(MainActivity.class, null);
        waitFor(() -> !InitCamFragment.DeviceList.isEmpty() && InitCamFragment.DeviceList.get(0).Online);
        DeviceDetailVo device = new DeviceDetailVo();
        device.setDeviceNo(CAM);
        // As ValueAddedServicesBuyActivity.start(context, device, "1", 10) opens the detection plan.
        Activity buy = launch(ValueAddedServicesBuyActivity.class, new Intent().putExtra("EXTRA_DATA", device).putExtra("JUMP_ACTIVITY_TYPE", "1"));
        // The detection plan screen asks through an AndroidX AlertDialog; confirming it opens the
        // motion screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        Activity motion = next(buy);
        assertEquals(ModifyMotionDetectionActivity.class, motion.getClass());
        // Sensitivity 0 shows as the fourth level selected.
        assertTrue(motion.findViewById(R.id.rly_model4).isSelected());
        // Choosing the second level and saving stores 66, which the next two checks read back.
        click(motion, R.id.rly_model2);
        click(motion, R.id.tv_right);
        waitFor(motion::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(motion).getResultCode());
        // What the detection screen reads back from the server the next time.
        assertEquals(66, account.call("/api/device/info", "{\"deviceNo\":\"" + CAM + "\"}").getAsJsonObject("result").get("sensitivity").getAsInt());
        // and what the camera itself now holds
        waitFor(() -> (Integer) SimState.get(CAM, "motionSensitivity") == 66);
    }

    private static String orderNo(com.google.gson.JsonObject payPalReply) {
        String page = payPalReply.get("result").getAsString();
        // The reply's result is a page string; the order number lies between "orderNo=" and the
        // last single quote.
        return page.substring(page.indexOf("orderNo=") + 8, page.lastIndexOf("'"));
    }

    /** A share code holding the uid alone, encrypted as AddDeviceActivity does. */
    private static String shareCode(String uid) {
        // The share code is the JSON {"uid": ...} encrypted with the given key and IV strings.
        return new AesUtil().encrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", "{\"uid\":\"" + uid + "\"}");
    }
}
