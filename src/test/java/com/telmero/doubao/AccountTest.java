/*
 * Tests registration, login and profile upload against the server that startServer starts and
 * stopServer stops around each test. sendCode runs step 1 and checks the SMS recorded by the
 * SmsManager shadow, register completes step 2 with that code, and login fills the login screen.
 * Server replies are awaited with waitFor-based helpers rather than read right after a click.
 * Dropping and recreating the tables clears the local account, so anything read back after a later
 * login came from the server.
 */
package com.telmero.doubao;

import static com.telmero.doubao.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.telmero.doubao.activity.MainActivity;
import com.telmero.doubao.activity.login.MdnLoginActivity;
import com.telmero.doubao.activity.register.MdnStep1InputMdnActivity;
import com.telmero.doubao.activity.register.MdnStep2InputPasswordActivity;
import com.telmero.doubao.activity.user.ShowUserInfoActivity;
import com.telmero.doubao.db.DBManager;
import com.telmero.doubao.net.DataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MDN = "13800001111";
    private StandInServer server;
    private DBManager db;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start();
        db = new DBManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the app starts that activity; activities started before it are passed over. */
    private static void waitForStarted(Activity activity, Class<?> started) throws InterruptedException {
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so intents ahead of the
            // target are drained and dropped; if none matches, this check returns false.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(started.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text also satisfies
        // it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Step 1 sends the code by SMS and hands it on to step 2, which is returned. */
    private MdnStep2InputPasswordActivity sendCode() {
        MdnStep1InputMdnActivity step1 = Robolectric.buildActivity(MdnStep1InputMdnActivity.class).setup().get();
        type(step1, R.id.ed_input_mdn, MDN);
        step1.findViewById(R.id.btn_send_vcode).performClick();
        // The intent step 1 started carries the generated code as the vcode extra.
        Intent next = shadowOf(step1).getNextStartedActivity();
        String vcode = next.getStringExtra("vcode");
        // The code must be six digits, and the SMS must go to MDN and contain it.
        assertTrue(vcode.matches("\\d{6}"));
        assertEquals(MDN, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains(vcode));
        // Step 2 is built from that same intent, so it sees the code that was sent.
        return Robolectric.buildActivity(MdnStep2InputPasswordActivity.class, next).setup().get();
    }

    private void register(String password) throws InterruptedException {
        MdnStep2InputPasswordActivity step2 = sendCode();
        type(step2, R.id.ed_input_vcode, step2.getIntent().getStringExtra("vcode"));
        type(step2, R.id.ed_input_password, password);
        step2.findViewById(R.id.btn_commit_mdn_register).performClick();
        waitForStarted(step2, MainActivity.class);
    }

    private MdnLoginActivity login(String password) {
        MdnLoginActivity activity = Robolectric.buildActivity(MdnLoginActivity.class).setup().get();
        type(activity, R.id.ed_input_mdn, MDN);
        type(activity, R.id.ed_input_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void registerWithTheSmsCodeStoresLoginAndUploadsTheAccount() throws Exception {
        db.updateAccountInfo("main_status", "prepare");
        // main_status is stored before registering, so the uploaded account carries a stage to
        // read back.
        register("secret");
        assertEquals("1", db.getAccountInfo("login_status"));
        assertEquals(MDN, db.getAccountInfo("mdn"));

        // the uploaded account comes back on the next login
        db.dropTables();
        db.createTables();
        // Logging in on emptied tables restores main_status prepare, which only the server could
        // supply.
        waitForStarted(login("secret"), MainActivity.class);
        assertEquals("prepare", db.getAccountInfo("main_status"));
        assertEquals("1", db.getAccountInfo("login_status"));
    }

    @Test
    public void wrongCodeSendsNothingAndARegisteredMdnIsRefused() throws Exception {
        MdnStep2InputPasswordActivity step2 = sendCode();
        // Picks a code that differs from the one sent: 000000, or 111111 if 000000 happened to be
        // sent.
        type(step2, R.id.ed_input_vcode, "000000".equals(step2.getIntent().getStringExtra("vcode")) ? "111111" : "000000");
        step2.findViewById(R.id.btn_commit_mdn_register).performClick();
        // The mismatch toast is checked without waiting, since step 2 compares the code itself.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        register("secret");
        MdnStep2InputPasswordActivity again = sendCode();
        type(again, R.id.ed_input_vcode, again.getIntent().getStringExtra("vcode"));
        again.findViewById(R.id.btn_commit_mdn_register).performClick();
        waitForToast("注册失败(ErrorMsg:mdn already registered)");
        // After the refusal login_status reads 0, although the earlier registration set it to 1.
        assertEquals("0", db.getAccountInfo("login_status"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("secret");
        // Clearing the tables makes the login depend only on the password the server holds.
        db.dropTables();
        db.createTables();
        MdnLoginActivity activity = login("other");
        waitForToast("登录失败(ErrorMsg:wrong mdn or password)");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed login stores nothing, so login_status stays absent in the recreated tables.
        assertNull(db.getAccountInfo("login_status"));
    }

    @Test
    public void profileSaveStoresAndUploadsTheAccount() throws Exception {
        register("secret");
        ShowUserInfoActivity activity = Robolectric.buildActivity(ShowUserInfoActivity.class).setup().get();

        activity.findViewById(R.id.user_info_1).performClick();
        // Each row click shows a popup or dialog; the latest one is fetched from the shadows and
        // its button is clicked directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_newborn).performClick();
        assertTrue(!popup.isShowing());
        activity.findViewById(R.id.user_info_2).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_select_girl_icon).performClick();
        activity.findViewById(R.id.user_info_3).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months are zero-based: month 2 is shown as 3 in info3 and comes back as
        // born_month 2 after the server round trip below.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-3-5", ((android.widget.TextView) activity.findViewById(R.id.info3)).getText().toString());

        activity.findViewById(R.id.btn_save_user_info).performClick();
        // The save finishes once the server answers, so the test waits for the screen to finish
        // before reading the stored stage.
        waitFor(activity::isFinishing);
        assertEquals("newborn", db.getAccountInfo("main_status"));

        db.dropTables();
        db.createTables();
        waitForStarted(login("secret"), MainActivity.class);
        assertEquals("newborn", db.getAccountInfo("main_status"));
        assertEquals("f", db.getAccountInfo("baby_gender"));
        assertEquals("2", db.getAccountInfo("born_month"));

        // a save the server refuses keeps the screen open for another try
        DataService.setTOKEN("expired");
        ShowUserInfoActivity refused = Robolectric.buildActivity(ShowUserInfoActivity.class).setup().get();
        refused.findViewById(R.id.btn_save_user_info).performClick();
        waitForToast("保存失败(ErrorMsg:not logged in)");
        assertTrue(!refused.isFinishing());
    }
}
