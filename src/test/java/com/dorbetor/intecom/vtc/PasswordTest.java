/*
 * Drives the change-password screen and the reset chain under Robolectric, against the stub
 * account server inherited from SdkTestBase. The reset chain runs from account entry to a method
 * chooser to a code screen. Each test seeds an account with server.createAccount, fills fields
 * with type and clicks confirm. It then checks either an on-screen alert through shows or the
 * server's state through logsIn. Codes are fetched from the stub with sms, so a valid code exists
 * only after that call. Robolectric only records started activities, so the reset tests follow
 * each request by hand with next and relay result codes back with receiveResult.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPasswordOTP;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPasswordType;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** ChangePassword and ResetPassword -> ResetPasswordType -> ResetPasswordOTP. */
public class PasswordTest extends SdkTestBase {

    /** The reply envelope of a GET to the account server. */
    private static JSONObject get(String pathAndQuery) throws Exception {
        // The URL points at the local stub on the port the shared server reports. The whole body
        // is parsed as one JSON object, so a non-JSON reply throws and fails the test.
        // try-with-resources closes the stream in either case.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The user texts the service and receives a code. */
    private static String sms(String account) throws Exception {
        // The stub returns the code in the envelope's info field, and the tests type it in as the
        // OTP.
        return get("/stub/sms?accountName=" + account).getString("info");
    }

    private static boolean logsIn(String account, String password) throws Exception {
        // The password goes out hashed by HashUtil.md5, and the result is true only when the
        // reply's error field is 200; any other code counts as refused.
        return get("/sdk/login?username=" + account + "&password=" + HashUtil.md5(password)).getInt("error") == 200;
    }

    /** Clicks confirm and tells whether text is shown afterwards (then clears the alerts). */
    private static boolean confirmShows(Activity activity, String text) {
        activity.findViewById(R.id.btn_Confirm).performClick();
        // Idling the main looper runs the work the click posted, so the alert is already in the
        // view tree when shows looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        boolean seen = shows(activity, text);
        // Clearing the alerts keeps one check's message from satisfying the next check on the same
        // activity, which changePasswordRules relies on.
        Crouton.clearCroutonsForActivity(activity);
        return seen;
    }

    /**
     * All five fields are set on every call, so each call overwrites every earlier value, an empty
     * code included.
     */
    private static void fillChange(Activity a, String user, String old, String p1, String p2, String code) {
        type(a, R.id.edit_UserName, user);
        type(a, R.id.edit_Current_Password, old);
        type(a, R.id.edit_New_Password, p1);
        type(a, R.id.edit_New_Password_2, p2);
        type(a, R.id.edit_Code, code);
    }

    /**
     * Selects spinner index 1, then idles so the selection listener runs. Until this is called the
     * type stays unset, which changePasswordRules expects to trigger its last client-side alert.
     */
    private static void chooseSmsOtp(ChangePassword a) {
        ((Spinner) a.findViewById(R.id.sp_Otp_Type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePasswordWithOtp() throws Exception {
        server.createAccount("chg1", "oldpass1", "0912000001", "");
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        chooseSmsOtp(a);
        // sms is called after the account exists and before confirm, so the stub holds a code to
        // compare against.
        fillChange(a, "chg1", "oldpass1", "newpass1", "newpass1", sms("chg1"));
        a.findViewById(R.id.btn_Confirm).performClick();
        // The change completes asynchronously; waitFor polls until the activity finishes itself.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The two logins together show that the server stored the new password and no longer
        // accepts the old one.
        assertTrue(logsIn("chg1", "newpass1"));
        assertFalse(logsIn("chg1", "oldpass1"));
    }

    @Test
    public void changePasswordRules() throws Exception {
        server.createAccount("chg2", "oldpass2", "0912000002", "");
        ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // Expected alert text for incomplete input, shared by the empty-code case and the
        // blank-user-name case.
        String empty = "Nhập thông tin chưa đầy đủ";
        fillChange(a, "chg2", "oldpass2", "newpass2", "newpass2", "");
        assertTrue(confirmShows(a, empty));
        // A user name made only of spaces is treated as empty, giving the same alert as a missing
        // code.
        fillChange(a, "   ", "oldpass2", "newpass2", "newpass2", "123456");
        assertTrue(confirmShows(a, empty));
        // All fields are filled here, so the mismatch of newpass2 and newpass3 is the first
        // failing check.
        fillChange(a, "chg2", "oldpass2", "newpass2", "newpass3", "123456");
        assertTrue(confirmShows(a, "Mật khẩu không trùng nhau."));
        // Every field is valid now, and the only check left is the OTP type, still unset because
        // chooseSmsOtp has not run yet.
        fillChange(a, "chg2", "oldpass2", "newpass2", "newpass2", "123456");
        assertTrue(confirmShows(a, "Chưa chọn phương thức xác thực"));
        // A type chosen, the server refuses a code it never sent: the screen stays, the password too.
        chooseSmsOtp(a);
        // The fields from the last fillChange remain, so this confirm sends code 123456, which the
        // stub never issued.
        a.findViewById(R.id.btn_Confirm).performClick();
        waitFor(() -> shows(a, "OTP code is incorrect"));
        assertTrue(shows(a, "OTP code is incorrect"));
        assertFalse(a.isFinishing());
        assertTrue(logsIn("chg2", "oldpass2"));
    }

    /** Follows the next screen the activity started, checking its class and request code. */
    private static <T extends Activity> T next(Activity from, Class<T> cls, int requestCode) {
        // getNextStartedActivityForResult removes the request from the shadow's queue, so each
        // call yields the next unseen start. Its intent then builds the target with the same
        // extras.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /**
     * The reset screen forwards the typed account with request code 4.
     */
    private static ResetPasswordType openResetType(String account) {
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        type(reset, R.id.edit_UserName, account);
        reset.findViewById(R.id.btn_Confirm).performClick();
        return next(reset, ResetPasswordType.class, 4);
    }

    @Test
    public void resetByPhoneOtpAndByEmail() throws Exception {
        server.createAccount("rst1", "oldpass1", "0912000003", "rst1@example.com");
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        type(reset, R.id.edit_UserName, "rst1");
        reset.findViewById(R.id.btn_Confirm).performClick();
        IntentForResult toType = shadowOf(reset).getNextStartedActivityForResult();
        // The account name reaches the chooser as the username extra.
        assertEquals("rst1", toType.intent.getStringExtra("username"));
        ResetPasswordType chooser = Robolectric.buildActivity(ResetPasswordType.class, toType.intent).setup().get();

        chooser.findViewById(R.id.btn_Phone).performClick();
        // Both methods open the code screen with request code 5; the otptype extra, Phone or
        // Email, selects its mode.
        ResetPasswordOTP phone = next(chooser, ResetPasswordOTP.class, 5);
        assertEquals("Phone", phone.getIntent().getStringExtra("otptype"));
        // The SMS instruction appears asynchronously, and waiting for it ensures the screen's
        // start-up work is done before typing.
        waitFor(() -> shows(phone, "Soạn tin gửi số SMS plus"));
        assertTrue(shows(phone, "Soạn tin gửi số SMS plus"));
        type(phone, R.id.edit_New_Password, "newpass9");
        type(phone, R.id.edit_New_Password_Confirm, "newpass9");
        // The code is fetched only now, once the phone screen is up.
        type(phone, R.id.edit_OTP_Code, sms("rst1"));
        phone.findViewById(R.id.btn_Confirm).performClick();
        // The success text is read from resources, so the check follows the current string.
        String success = phone.getString(R.string.sdk_popup_reset_password_success);
        waitFor(() -> shows(phone, success));
        assertTrue(shows(phone, success));
        assertTrue(logsIn("rst1", "newpass9"));
        assertFalse(logsIn("rst1", "oldpass1"));

        // The same chooser is reused. Its first request was already consumed by next, so this call
        // picks up the second.
        chooser.findViewById(R.id.btn_Email).performClick();
        ResetPasswordOTP email = next(chooser, ResetPasswordOTP.class, 5);
        assertEquals("Email", email.getIntent().getStringExtra("otptype"));
        // The mail count taken before confirm is the index at which the new mail appears in
        // server.mails.
        int mails = server.mails.size();
        // In e-mail mode the OTP field holds the address rather than a code.
        type(email, R.id.edit_OTP_Code, "rst1@example.com");
        email.findViewById(R.id.btn_Confirm).performClick();
        waitFor(() -> server.mails.size() > mails);
        JSONObject mail = server.mails.get(mails);
        assertEquals("rst1", mail.getString("accountName"));
        // The password carried in the mail signs in, so the server replaced the password rather
        // than only sending a message.
        assertTrue(logsIn("rst1", mail.getString("password")));

        // The login link closes the chain: -2 is relayed up to the caller of ResetPassword.
        email.findViewById(R.id.tv_Login_Footer).performClick();
        // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so each parent can tell this
        // exit apart from success and cancel.
        assertEquals(-2, shadowOf(email).getResultCode());
        // Each receiveResult feeds the child's code to the parent's onActivityResult. The
        // assertions show the parent then sets the same code on itself.
        shadowOf(chooser).receiveResult(email.getIntent(), -2, null);
        assertEquals(-2, shadowOf(chooser).getResultCode());
        shadowOf(reset).receiveResult(toType.intent, -2, null);
        // At the top of the chain the reset screen also finishes, handing -2 to whoever started
        // it.
        assertTrue(reset.isFinishing());
        assertEquals(-2, shadowOf(reset).getResultCode());
    }

    @Test
    public void resetOtpRules() throws Exception {
        // The account is never created. The phone checks stop on the client, and the e-mail
        // request is expected to fail anyway.
        ResetPasswordType chooser = openResetType("rst2");
        chooser.findViewById(R.id.btn_Phone).performClick();
        ResetPasswordOTP phone = next(chooser, ResetPasswordOTP.class, 5);
        // Each confirm adds one more field, so the alerts show the check order: new password,
        // confirmation, match, then code.
        assertTrue(confirmShows(phone, phone.getString(R.string.sdk_reset_pw_otp_empty_pass)));
        type(phone, R.id.edit_New_Password, "newpass1");
        assertTrue(confirmShows(phone, phone.getString(R.string.sdk_reset_pw_otp_empty_pass_confirm)));
        type(phone, R.id.edit_New_Password_Confirm, "newpass2");
        assertTrue(confirmShows(phone, phone.getString(R.string.sdk_reset_pw_otp_pass_incorrect)));
        type(phone, R.id.edit_New_Password_Confirm, "newpass1");
        assertTrue(confirmShows(phone, phone.getString(R.string.sdk_reset_pw_otp_empty_otp)));

        // E-mail mode asks no password, only the address; a wrong one is refused by the server.
        chooser.findViewById(R.id.btn_Email).performClick();
        ResetPasswordOTP email = next(chooser, ResetPasswordOTP.class, 5);
        // The current-password layout is hidden in e-mail mode.
        assertEquals(View.GONE, email.findViewById(R.id.lout_Curent_Password).getVisibility());
        assertTrue(confirmShows(email, email.getString(R.string.sdk_reset_pw_otp_empty_email)));
        int mails = server.mails.size();
        type(email, R.id.edit_OTP_Code, "nobody@example.com");
        email.findViewById(R.id.btn_Confirm).performClick();
        String fail = email.getString(R.string.sdk_popup_reset_password_fail);
        waitFor(() -> shows(email, fail));
        assertTrue(shows(email, fail));
        // An unchanged mail count shows that the server refused before sending anything.
        assertEquals(mails, server.mails.size());
    }
}
