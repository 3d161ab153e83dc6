/*
 * Drives the account screens end to end under Robolectric against the test server that AppHost
 * provides. Accounts and bound cameras are seeded over plain HTTP first; the tests then type into
 * fields, click views and follow each started activity with next() through login, registration,
 * password resets, the My tab, feedback, language and account deletion. Results are checked in
 * four places: toasts and started activity classes, AccountUtil's stored login state, the local
 * device table, and what the server reports through lastSent and feedback. Verification codes are
 * never guessed; each one is read back from the server for the address or number it was sent to.
 */
package com.soldavex.iotc;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bradalin.common.util.AccountUtil;
import com.bradalin.iot.activity.MainActivity;
import com.bradalin.iot.activity.WelcomeActivity;
import com.bradalin.iot.activity.login.EnterConfirmationCodeActivity;
import com.bradalin.iot.activity.login.LoginActivity;
import com.bradalin.iot.activity.login.LoginActivityFirst;
import com.bradalin.iot.activity.login.NewRegisterOrBindingEmailActivity;
import com.bradalin.iot.activity.login.NewSettingPasswordActivity;
import com.soldavex.iotc.utils.AesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, create an account, reset a password, the account screens. */
public class AccountTest extends AppHost {

    /** What another phone did before: an e-mail account with one camera bound as AddDeviceActivity binds it. */
    private void seedAccount(String email, String password, String uid, String cameraPassword) throws Exception {
        // Registers the account straight on the server, without any screen. The reply's result
        // carries the token that the bind call below needs.
        JSONObject user = post("/camera/app/v1/register", new JSONObject().put("email", email).put("password", password), null);
        String token = user.getJSONObject("result").getString("token");
        // The camera password is encrypted before binding, so the server holds only ciphertext.
        // The login test later expects the plain password in the local device table, which shows
        // that logging in decrypts it again.
        String encrypted = new AesUtil().encrypt("AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER", cameraPassword);
        post("/camera/app/v1/bindCamera", new JSONObject().put("camera",
                new JSONObject().put("uid", uid).put("name", "Porch").put("password", encrypted).put("devType", 0)), token);
    }

    /**
     * Sends body as a UTF-8 JSON POST. The token header is added only when a token is given, so
     * register can be called with null. Any reply whose code field is not 2000 fails the test,
     * with the whole reply as the message.
     */
    private JSONObject post(String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes next() return the whole stream as one token. An empty body
            // would make next() throw instead.
            JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals(reply.toString(), 2000, reply.getInt("code"));
            return reply;
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The activity started last. */
    private static String latest(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so two calls in a row return
        // different activities. If nothing was started, this throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Shows that a fresh phone logging into an existing account ends on MainActivity with the
     * session stored, and that the one bound camera is copied into the local device table with its
     * nickname and decrypted password.
     */
    @Test
    public void logInImportsTheAccountsCameras() throws Exception {
        seedAccount("ann@example.com", "secret1", "CAMERA00000000000001", "cam-pwd-1");
        Activity first = launch(LoginActivityFirst.class, null);
        clickText(first, "Log in");
        Activity login = next(first);
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), latest(login));

        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(AccountUtil.getInstance().isLogin(ctx));
        assertFalse(TextUtils.isEmpty(AccountUtil.getInstance().getToken(ctx)));
        assertEquals("ann@example.com", AccountUtil.getInstance().getAccountInfo(ctx).getEmail());
        // Columns 0, 1 and 2 follow the projection order. The count check after the first row
        // makes sure no second camera was imported.
        Cursor c = new DatabaseManager(ctx).getReadableDatabase().query("device", new String[]{"dev_uid", "dev_nickname", "view_pwd"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("CAMERA00000000000001", c.getString(0));
        assertEquals("Porch", c.getString(1));
        assertEquals("cam-pwd-1", c.getString(2));
        assertEquals(1, c.getCount());
        c.close();
    }

    /** Types into the hidden field of the VerifyCodeView, as the keyboard does. */
    private static void enterCode(Activity activity, String code) {
        ((EditText) ((ViewGroup) activity.findViewById(R.id.verify_code_view)).getChildAt(1)).setText(code);
        // Gives the code view time to react to the full code, which is what starts the next
        // screen.
        idle(100);
    }

    /** Logs in from a new LoginActivity and waits for the answer: the screen finishes when it is taken. */
    private Activity logIn(String account, String password) throws Exception {
        Activity login = launch(LoginActivity.class, null);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, password);
        // The toast count is taken before the click. The wait then ends on either outcome: the
        // screen finishing when the login is accepted, or any new toast when it is refused.
        // Callers decide which outcome they expected by checking isFinishing on the returned
        // activity.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.tv_login);
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }

    /**
     * Under the zh-rCN locale, registration asks for a phone number. The SMS code is taken from
     * the server for that number, and the final login with the new password shows that the account
     * really exists on the server.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void phoneRegistrationThroughTheCodeScreens() throws Exception {
        Activity first = launch(LoginActivityFirst.class, null);
        clickText(first, "Register");
        Activity phone = next(first);
        type(phone, R.id.et_account, "13800000001");
        click(phone, R.id.cb_user_agreement);
        click(phone, R.id.tv_button_operation);
        waitFor(phone::isFinishing);
        Activity code = next(phone);
        assertEquals(EnterConfirmationCodeActivity.class, code.getClass());
        enterCode(code, server.lastSent("13800000001"));
        Activity password = next(code);
        assertEquals(NewSettingPasswordActivity.class, password.getClass());
        type(password, R.id.et_pwd, "secret2");
        click(password, R.id.tv_register);
        waitFor(password::isFinishing);
        assertEquals(MainActivity.class.getName(), latest(password));
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(AccountUtil.getInstance().isLogin(ctx));
        assertEquals("13800000001", AccountUtil.getInstance().getAccountInfo(ctx).getPhone());
        assertTrue(logIn("13800000001", "secret2").isFinishing());
    }

    /**
     * Runs three flows on one account: e-mail registration, a reset in which the server mails a
     * new password, and a reset by code. After each reset, the old password is refused and only
     * the newest one works.
     */
    @Test
    public void emailRegistrationAndBothPasswordResets() throws Exception {
        // An English phone: "Register" asks for an e-mail address and mails a code.
        Activity first = launch(LoginActivityFirst.class, null);
        clickText(first, "Register");
        Activity email = next(first);
        type(email, R.id.et_account, "bob@example.com");
        click(email, R.id.cb_user_agreement);
        click(email, R.id.tv_button_operation);
        waitFor(email::isFinishing);
        Activity code = next(email);
        enterCode(code, server.lastSent("bob@example.com"));
        Activity password = next(code);
        type(password, R.id.et_pwd, "first1");
        click(password, R.id.tv_register);
        waitFor(password::isFinishing);
        assertEquals(MainActivity.class.getName(), latest(password));

        // Forgot password, by e-mail: the server mails a new one.
        Activity login = launch(LoginActivity.class, null);
        clickText(login, "Forgot password");
        Activity forgot = next(login);
        // tv_cutover switches the forgot-password screen to the e-mail branch, as the class check
        // on the next screen confirms.
        click(forgot, R.id.tv_cutover);
        Activity byMail = next(forgot);
        assertEquals(NewRegisterOrBindingEmailActivity.class, byMail.getClass());
        type(byMail, R.id.et_account, "bob@example.com");
        click(byMail, R.id.tv_button_operation);
        waitFor(byMail::isFinishing);
        String mailed = server.lastSent("bob@example.com");
        // A refused login leaves the screen open and shows a toast, so isFinishing false together
        // with the toast text proves the old password no longer works.
        assertFalse(logIn("bob@example.com", "first1").isFinishing());
        assertEquals("Wrong password", toast());
        assertTrue(logIn("bob@example.com", mailed).isFinishing());

        // Forgot password, by code: a code, then a password of one's own.
        login = launch(LoginActivity.class, null);
        clickText(login, "Forgot password");
        forgot = next(login);
        type(forgot, R.id.et_account, "bob@example.com");
        click(forgot, R.id.tv_button_operation);
        waitFor(forgot::isFinishing);
        code = next(forgot);
        enterCode(code, server.lastSent("bob@example.com"));
        Activity reset = next(code);
        type(reset, R.id.et_pwd, "third3");
        click(reset, R.id.tv_register);
        // This step waits for the toast instead of the screen finishing, because the toast is the
        // signal this screen gives that the reset was accepted.
        waitFor(() -> "Password reset".equals(toast()));
        assertFalse(logIn("bob@example.com", mailed).isFinishing());
        assertTrue(logIn("bob@example.com", "third3").isFinishing());
    }

    /**
     * Checks the refusal messages: a missing password is rejected locally, and an unknown account,
     * a wrong password and a wrong code are each refused by the server. A resent code is then
     * accepted.
     */
    @Test
    public void refusalsShowTheCodesMessages() throws Exception {
        seedAccount("ann@example.com", "secret1", "CAMERA00000000000001", "cam-pwd-1");
        Activity login = launch(LoginActivity.class, null);
        type(login, R.id.et_account, "ann@example.com");
        click(login, R.id.tv_login);
        // There is no wait here, because the empty password is refused before any request is made
        // and the toast is already showing.
        assertEquals("Please enter your account and password", toast());
        assertFalse(logIn("nobody@example.com", "secret1").isFinishing());
        assertEquals("Account does not exist", toast());
        assertFalse(logIn("ann@example.com", "secret9").isFinishing());
        assertEquals("Wrong password", toast());

        // A wrong code is refused; after the countdown a new code is sent, and it is taken.
        clickText(login, "Forgot password");
        Activity forgot = next(login);
        type(forgot, R.id.et_account, "ann@example.com");
        click(forgot, R.id.tv_button_operation);
        waitFor(forgot::isFinishing);
        Activity code = next(forgot);
        String first = server.lastSent("ann@example.com");
        // Builds a code that cannot match: if the server sent 000000 the test enters 111111, and
        // otherwise it enters 000000.
        enterCode(code, first.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong verification code", toast());
        assertFalse(code.isFinishing());
        // Sixty idle seconds let the countdown run out, so the countdown view becomes the resend
        // button again.
        idle(60000);
        click(code, R.id.tv_confirmation_code_countdown);
        waitFor(() -> "Verification code sent".equals(toast()));
        enterCode(code, server.lastSent("ann@example.com"));
        assertTrue(code.isFinishing());
    }

    /** The gallery app's index: every picture is one file, the one the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered. Every query answers with this path.
         */
        static String file;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection and selection, and returns one row with only the DATA
         * column. Any image URI the app resolves therefore leads to the written JPEG.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the row (the nearest view with a click listener) that shows the text. */
    private static void tap(Activity activity, String text) {
        // find returns a TextView, which is often not the clickable view. The loop climbs parents
        // until one has a click listener, and the assertion fails if none does or if the click is
        // not handled.
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue("nothing to tap at " + text, view != null && view.performClick());
        idle(100);
    }

    /**
     * Depth-first search in child order that returns the first visible TextView whose text equals
     * the given string. Views that are invisible or gone, and everything under them, are skipped.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits for the login screen to finish, takes the main screen it started, and switches to the
     * My tab.
     */
    private Activity myTab(Activity login) throws Exception {
        waitFor(login::isFinishing);
        Activity main = next(login);
        click(main, R.id.rly_my);
        return main;
    }

    /**
     * Presses the positive button of the most recently shown AlertDialog, then idles so its
     * handler runs.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void myTabScreens() throws Exception {
        seedAccount("ann@example.com", "secret1", "CAMERA00000000000001", "cam-pwd-1");
        Activity splash = launch(WelcomeActivity.class, null);
        // Three idle seconds let the welcome screen start its next screen before next() reads it.
        // The same wait is used after logging out.
        idle(3000);
        Activity privacy = next(splash);
        click(privacy, R.id.btn_enter);
        Activity first = next(privacy);
        clickText(first, "Log in");
        Activity login = next(first);
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        Activity main = myTab(login);
        // After login, the My tab header is expected to show the account's e-mail.
        assertEquals("ann@example.com", ((TextView) main.findViewById(R.id.tv_count)).getText().toString());

        // My QR code.
        tap(main, "My QR code");
        assertTrue(((TextView) next(main).findViewById(R.id.device_qr_number)).getText().toString().startsWith("IOTC-USER-"));

        // Change password: the old one is checked, then the user logs in again with the new one.
        click(main, R.id.re_my_info);
        Activity safe = next(main);
        tap(safe, "Change login password");
        Activity pwd = next(safe);
        type(pwd, R.id.et_old_pwd, "wrong1");
        type(pwd, R.id.et_new_pwd, "secret2");
        type(pwd, R.id.et_new_pwd_again, "secret2");
        click(pwd, R.id.tv_submit);
        waitFor(() -> "Wrong password".equals(toast()));
        type(pwd, R.id.et_old_pwd, "secret1");
        click(pwd, R.id.tv_submit);
        waitFor(pwd::isFinishing);
        // A password change signs the user out, and the refused login that follows shows the old
        // password is gone on the server too.
        assertFalse(AccountUtil.getInstance().isLogin(RuntimeEnvironment.getApplication()));
        assertFalse(logIn("ann@example.com", "secret1").isFinishing());

        // Sign out: the next start shows the login choice, and the login screen the last account.
        main = myTab(logIn("ann@example.com", "secret2"));
        click(main, R.id.re_my_info);
        safe = next(main);
        tap(safe, "Log out");
        confirmDialog();
        waitFor(safe::isFinishing);
        splash = launch(WelcomeActivity.class, null);
        idle(3000);
        first = next(splash);
        // On this second start, the welcome screen goes straight to the login choice; the privacy
        // screen from the first start does not appear again.
        assertEquals(LoginActivityFirst.class, first.getClass());
        clickText(first, "Log in");
        login = next(first);
        // The login field comes prefilled with the account that was last used.
        assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.et_account)).getText().toString());
        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.tv_login);
        main = myTab(login);

        // About, and its service agreement page.
        tap(main, "About");
        Activity about = next(main);
        tap(about, "Service Agreement");
        WebView page = next(about).findViewById(R.id.main_webview);
        // With the default English locale, the agreement page loads its English file.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/user_agreement/en.html"));

        // Help & Feedback: a message with a picture from the album.
        tap(main, "Help & Feedback");
        Activity help = next(main);
        click(help, R.id.btn_feedback);
        Activity feedback = next(help);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 800×600 JPEG at quality 90 into the cache directory, so the app has a
            // decodable picture to attach.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.file = picture.getPath();
        // Registers Gallery under the MediaStore authority, so the app's image queries reach it
        // instead of a real media index.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The storage permission is granted up front, so picking a picture opens the picker at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ViewGroup pictures = feedback.findViewById(R.id.gridLayout);
        pictures.getChildAt(0).performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle(100);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The reply is a content URI with id 1 under external images. Gallery answers it with the
        // written file, whatever the id.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        // The grid holds one child before the pick; two children mean the picture was attached.
        waitFor(() -> pictures.getChildCount() == 2);
        type(feedback, R.id.et_feedback, "The night view is too dark.");
        type(feedback, R.id.et_contact, "ann@example.com");
        click(feedback, R.id.tv_submit);
        waitFor(feedback::isFinishing);
        // The server stored the message text and a non-empty images field, so the picture was
        // uploaded with the feedback.
        assertEquals("The night view is too dark.", server.feedback().get(0).get("content").getAsString());
        assertFalse(server.feedback().get(0).get("images").getAsString().isEmpty());

        // Settings, language: Chinese; the main screen starts again and the help page follows.
        tap(main, "Settings");
        Activity settings = next(main);
        tap(settings, "Language");
        Activity language = next(settings);
        tap(language, "中文");
        // Picking Chinese restarts the main screen, so the new activity is taken and the My tab
        // opened again.
        main = next(language);
        click(main, R.id.rly_my);
        tap(main, "Help & Feedback");
        page = next(main).findViewById(R.id.webview_forshow);
        // The help page now loads the Chinese FAQ file, showing that the language choice reaches
        // the web content.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/faq/zh.html"));

        // Delete the account: a code, then the cancel request; the account is gone.
        click(main, R.id.re_my_info);
        safe = next(main);
        tap(safe, "Delete account");
        Activity cancel = next(safe);
        click(cancel, R.id.cb_user_agreement);
        click(cancel, R.id.tv_button_logout);
        // Three clicks are needed: the agreement box, then the two logout buttons.
        click(cancel, R.id.tv_btn_logout);
        waitFor(cancel::isFinishing);
        Activity confirm = next(cancel);
        enterCode(confirm, server.lastSent("ann@example.com"));
        click(confirm, R.id.tv_button_logout_confirm);
        waitFor(confirm::isFinishing);
        // After deletion the app goes back to the login choice and the session is cleared. A later
        // login is refused with the unknown-account message.
        assertEquals(LoginActivityFirst.class.getName(), latest(confirm));
        assertFalse(AccountUtil.getInstance().isLogin(RuntimeEnvironment.getApplication()));
        assertFalse(logIn("ann@example.com", "secret2").isFinishing());
        assertEquals("Account does not exist", toast());
    }
}
