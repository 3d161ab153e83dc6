/*
 * Runs one long scenario on NewMultiViewActivity's device list: a saved camera is shown, gets a
 * thumbnail after a live view, is shared as a QR code, is deleted with a long press, and is added
 * back through LAN search. Activities are built with Robolectric controllers or launch, and
 * results are passed between them by hand with shadow receiveResult calls. State is read from
 * InitCamFragment's static lists after checking that InitCamFragment and InitCamActivity share one
 * CameraList. Native graphics mode gives the QR bitmap real pixels so it can be decoded.
 */
package com.soldavex.iotc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradalin.iot.fragment.InitCamFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldavex.iotc.utils.AesUtil;
import com.tutk.IOTC.SimCameras;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The multi-view home on the camera list's device lists (its quit path ends the process: not run). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiViewTest extends AppHost {

    /**
     * The UID appears in the list, the QR text and the search result.
     */
    private static final String UID = "MULTIVIEWCAM00000001";

    @Test
    public void listThumbnailShareDeleteAndAdd() throws Exception {
        LiveViewTest.setUpPhone();
        SimCameras.add(UID, "pass12", 0, 1);
        // Saved directly, with 3 and 0 before type 0 and without the "_passwd" preference that
        // LiveViewTest.saved also writes.
        new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice("Door", UID, "", "", "admin", "pass12", 3, 0, 0);
        ActivityController<NewMultiViewActivity> screen = Robolectric.buildActivity(NewMultiViewActivity.class, new Intent()).setup();
        NewMultiViewActivity multi = screen.get();
        idle(100);
        assertSame(InitCamFragment.CameraList, InitCamActivity.CameraList);
        LinearLayout list = multi.findViewById(R.id.cam_list_ll);
        View item = list.getChildAt(0);
        ImageView image = item.findViewById(R.id.item_image);
        assertEquals("Door", ((Button) item.findViewById(R.id.btn_left)).getText().toString());
        // The image has no drawable before any live view has run.
        assertNull(image.getDrawable());

        // the camera connects; its live view's last picture becomes its thumbnail
        waitFor(() -> "Online".equals(InitCamFragment.DeviceList.get(0).Status));
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // After the down and up pair, performClick is also called. The started intent is then
        // taken from the shadow and built into a LiveViewNewActivity by hand.
        image.performClick();
        ActivityController<LiveViewNewActivity> live = Robolectric.buildActivity(LiveViewNewActivity.class,
                shadowOf(multi).getNextStartedActivity()).setup();
        waitFor(() -> "Online".equals(LiveViewTest.text(live.get(), R.id.btn_ConnectionStatus)));
        click(live.get(), R.id.rl_online);
        waitFor(() -> LiveViewTest.showsVideo(live.get()));
        // Pausing the live view writes its last picture. Pausing and resuming the list makes it
        // reread the thumbnail, and the receiver count checks that resume leaves exactly one
        // "pushReceiver" receiver registered.
        live.pause();
        screen.pause().resume();
        assertEquals(1, shadowOf(multi.getApplication()).getReceiversForIntent(new Intent("pushReceiver")).size());
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, item.findViewById(R.id.bg_image).getVisibility());

        // share: the QR code holds the encrypted UID and password
        item.findViewById(R.id.img_dev_share).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imgView);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decrypted text is the UID, the password and "client" joined by slashes, e.g.
        // "MULTIVIEWCAM00000001/pass12/client"; decrypt gets the key and IV strings exactly as
        // written here.
        assertEquals(UID + "/pass12/client", new AesUtil().decrypt("AES_KEY_16_BYTES", "AES_IV_16_BYTES_", text));
        ShadowDialog.getLatestDialog().dismiss();

        // long press, yes: gone from the list, the shared lists and the database
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent and then 700 ms pass, so the press is held long enough to open
        // the delete confirmation.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(700);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertEquals(0, list.getChildCount());
        assertTrue(InitCamFragment.DeviceList.isEmpty());
        assertEquals(View.VISIBLE, multi.findViewById(R.id.layout_no_device).getVisibility());
        assertEquals(0, new DatabaseManager(multi).getReadableDatabase().query("device", null, null, null, null, null, null).getCount());

        // add: + then LAN search, which finds the camera; the device the add screen saved joins the list
        click(multi, R.id.btn_plus);
        // btn_Bcttr in the add dialog starts the LAN search for a result; its request intent is
        // reused below to return that result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Bcttr).performClick();
        Intent search = shadowOf(multi).getNextStartedActivityForResult().intent;
        Activity lan = launch(LanSerchActivity.class, search);
        android.widget.ListView lv = lan.findViewById(R.id.lstLanSearch);
        // The search's first row shows the simulated camera's UID.
        assertEquals(UID, ((android.widget.TextView) lv.getChildAt(0)).getText().toString());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent add = shadowOf(lan).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        // The add screen isn't run. The test inserts the row itself and builds the result extras,
        // passing the new row id as db_id.
        long id = new DatabaseManager(multi).addDevice("Hall", UID, "", "", "admin", "pass12", 3, 0, 1);
        shadowOf(lan).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("db_id", id)
                .putExtra("dev_nickname", "Hall").putExtra("dev_uid", UID).putExtra("view_acc", "admin")
                .putExtra("view_pwd", "pass12").putExtra("camera_channel", 0).putExtra("dev_type", 1));
        // The LAN screen's result code and intent are then forwarded to the list under the
        // original search request.
        shadowOf(multi).receiveResult(search, shadowOf(lan).getResultCode(), shadowOf(lan).getResultIntent());
        idle(100);
        assertEquals(1, list.getChildCount());
        assertEquals("Hall", ((Button) list.getChildAt(0).findViewById(R.id.btn_left)).getText().toString());
        assertEquals(UID, InitCamFragment.CameraList.get(0).getUID());
    }
}
