/*
 * Runs phone registration as a chain of activities. Login opens RegisterNew, which checks the
 * phone and then opens ActiveOtp for the SMS code and RegisterPassword for the password; the
 * result flows back until Login shows the new credentials. Robolectric only records started
 * activities, so started waits for each request and handBack delivers each finished child's result
 * code and intent to its parent. Other tests check the alert for each input rule and RegisterNew's
 * sign-in with a saved password. That sign-in depends on a static SDKManager flag, which the test
 * resets in finally.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.ActiveOtp;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.RegisterNew;
import com.dorbetor.intecom.vtc.login.password.RegisterPassword;
import com.dorbetor.intecom.vtc.login.password.TermUse;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** RegisterNew's phone registration (captcha, OTP, password) and the rules it rests on. */
public class PhoneRegisterTest extends SdkTestBase {

    /** Waits until the activity has started another one for a result and returns that request. */
    private static IntentForResult started(Activity a, Class<?> cls, int code) throws Exception {
        // Peeking leaves the request queued, and only once it is there does get remove it. The
        // start can follow a server round trip, as after the phone check.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(code, next.requestCode);
        return next;
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void handBack(Activity from, Activity to, IntentForResult request) {
        // Result code and intent are read at call time, so call this only after the child has
        // finished or set its result.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** True when a Crouton (or any view) of the activity shows this text; clears the Croutons. */
    private static boolean waitShows(Activity a, String text) throws Exception {
        // The whole decor view is searched, so the text counts wherever it appears in the window.
        View decor = a.getWindow().getDecorView();
        waitFor(() -> shows(decor, text));
        boolean found = shows(decor, text);
        // cancelAllCroutons clears alerts for every activity, so the next check starts without old
        // messages.
        Crouton.cancelAllCroutons();
        return found;
    }

    /**
     * Submits the phone through the continue button. The phone check and any OTP request run after
     * this returns, so callers wait for their effects.
     */
    private RegisterNew openRegisterNew(String phone) {
        RegisterNew reg = Robolectric.buildActivity(RegisterNew.class).setup().get();
        type(reg, R.id.txt_UserName, phone);
        reg.findViewById(R.id.btn_Register_Continue).performClick();
        return reg;
    }

    @Test
    public void phoneRegisterFillsLogin() throws Exception {
        String phone = "0981234567";
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Login asks for RegisterNew with request code 1. The test builds its own RegisterNew, and
        // only the request is used later to hand the result back.
        login.findViewById(R.id.tv_Register).performClick();
        IntentForResult toReg = started(login, RegisterNew.class, 1);
        RegisterNew reg = openRegisterNew(phone);

        // Once the phone is accepted, RegisterNew asks for ActiveOtp with request code 10.
        IntentForResult toOtp = started(reg, ActiveOtp.class, 10);
        ActiveOtp otp = Robolectric.buildActivity(ActiveOtp.class, toOtp.intent).setup().get();
        // lastOtp reads the code the stub generated for this phone.
        type(otp, R.id.edit_OTP_Code, server.lastOtp(phone));
        otp.findViewById(R.id.btn_Active).performClick();
        // Asserted right after the click with no waiting: the code step finishes synchronously,
        // unlike the password step below.
        assertTrue(otp.isFinishing());
        handBack(otp, reg, toOtp);

        // After the OTP result comes back, RegisterNew moves on to RegisterPassword with request
        // code 11.
        IntentForResult toPass = started(reg, RegisterPassword.class, 11);
        RegisterPassword pass = Robolectric.buildActivity(RegisterPassword.class, toPass.intent).setup().get();
        type(pass, R.id.txt_Register_Password, "phone123");
        type(pass, R.id.txt_Confirm_Password, "phone123");
        ((CheckBox) pass.findViewById(R.id.checkbox_Guide)).setChecked(true);
        // The terms box must be checked; registerPasswordRules shows the alert that appears
        // otherwise.
        pass.findViewById(R.id.btn_Register).performClick();
        waitFor(pass::isFinishing);
        handBack(pass, reg, toPass);
        // RegisterNew finishes as soon as it receives the password result.
        assertTrue(reg.isFinishing());
        handBack(reg, login, toReg);

        // Login fills both fields from the result that RegisterNew passed up.
        assertEquals(phone, ((TextView) login.findViewById(R.id.txt_UserName)).getText().toString());
        assertEquals("phone123", ((TextView) login.findViewById(R.id.txt_Password)).getText().toString());
    }

    @Test
    public void takenPhoneAndOtpRules() throws Exception {
        // An account already registered under this number makes RegisterNew refuse it.
        server.createAccount("0971234567", "secret1", "0971234567", "");
        RegisterNew reg = openRegisterNew("0971234567");
        assertTrue(waitShows(reg, reg.getString(R.string.sdk_so_dien_thoai_da_ton_tai)));
        // A null request shows that no OTP screen was opened.
        assertNull(shadowOf(reg).getNextStartedActivityForResult());

        // ActiveOtp is built directly, with only the PHONE_ACTIVE extra, to test its own checks.
        Intent extras = new Intent(reg, ActiveOtp.class).putExtra("PHONE_ACTIVE", "0961234567");
        ActiveOtp otp = Robolectric.buildActivity(ActiveOtp.class, extras).setup().get();
        otp.findViewById(R.id.btn_Active).performClick();
        assertTrue(waitShows(otp, otp.getString(R.string.sdk_popup_loginotp_empty_otp)));
        // Five digits is one short of the six the length alert requires.
        type(otp, R.id.edit_OTP_Code, "12345");
        otp.findViewById(R.id.btn_Active).performClick();
        assertTrue(waitShows(otp, "Mã xác thực OTP bao gồm 6 ký tự"));
        assertFalse(otp.isFinishing());
    }

    @Test
    public void registerPasswordRules() throws Exception {
        // RegisterPassword is started on its own with the PHONE_NUMBER and EXTEND extras.
        Intent extras = new Intent().putExtra("PHONE_NUMBER", "0961234567").putExtra("EXTEND", "none");
        RegisterPassword pass = Robolectric.buildActivity(RegisterPassword.class, extras).setup().get();
        String length = "Mật khẩu của bạn phải dài từ 6 đến 18 ký tự";
        // Each row holds the password, the confirmation, the terms box as "1" or "0" and the
        // expected alert. The last two rows use 5 and 19 characters, one outside each end of the 6
        // to 18 range.
        String[][] cases = {
                {"", "", "1", pass.getString(R.string.sdk_popup_register_empty_pass)},
                {"secret1", "", "1", pass.getString(R.string.sdk_popup_register_empty_repass)},
                {"secret1", "secret2", "1", pass.getString(R.string.sdk_reset_pw_otp_pass_incorrect)},
                {"secret1", "secret1", "0", pass.getString(R.string.sdk_popup_empty_guide)},
                {"12345", "12345", "1", length},
                {"1234567890123456789", "1234567890123456789", "1", length}};
        for (String[] c : cases) {
            type(pass, R.id.txt_Register_Password, c[0]);
            type(pass, R.id.txt_Confirm_Password, c[1]);
            ((CheckBox) pass.findViewById(R.id.checkbox_Guide)).setChecked(c[2].equals("1"));
            pass.findViewById(R.id.btn_Register).performClick();
            // The expected text doubles as the assertion message, so a failure names the rule that
            // broke.
            assertTrue(c[3], waitShows(pass, c[3]));
        }
        // No case gets past the checks, so the screen stays open.
        assertFalse(pass.isFinishing());

        // The terms link starts TermUse as a plain start, not for a result.
        pass.findViewById(R.id.tvGuide).performClick();
        assertEquals(TermUse.class.getName(), shadowOf(pass).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedPasswordOnRegisterNew() throws Exception {
        server.createAccount("rnUser1", "secret7", "", "");
        RegisterNew first = Robolectric.buildActivity(RegisterNew.class).setup().get();
        type(first, R.id.txt_UserName, "rnUser1");
        type(first, R.id.txt_Login_Password, "secret7");
        ((CheckBox) first.findViewById(R.id.checkBox_SavePassword)).setChecked(true);
        // RegisterNew's own login button signs in directly, with the save box checked.
        first.findViewById(R.id.btn_Login).performClick();
        waitFor(first::isFinishing);
        Common.PreferenceUtil prefs = Common.getPreferenceUtil(first);
        String saved = prefs.getValueString(VTCString.PASSWORD);
        // PASSWORD holds a non-empty saved value, and LOGIN_PASSWORD at least does not hold the
        // plain text.
        assertFalse(saved.isEmpty());
        assertNotEquals("secret7", prefs.getValueString(VTCString.LOGIN_PASSWORD));

        // With account changes allowed, onCreate signs in with the saved password and keeps it ...
        SDKManager.setAllowChangeAccount(1);
        try {
            RegisterNew auto = Robolectric.buildActivity(RegisterNew.class).setup().get();
            waitFor(auto::isFinishing);
            assertTrue(auto.isFinishing());
            assertEquals(saved, prefs.getValueString(VTCString.PASSWORD));
            // ... and shows the login screen when that sign-in is refused.
            prefs.setValueString(VTCString.PASSWORD, "0123456789abcdef0123456789abcdef");
            RegisterNew refused = Robolectric.buildActivity(RegisterNew.class).setup().get();
            // The login view appears only after the refused sign-in returns, so waitFor polls for
            // it.
            waitFor(() -> refused.findViewById(R.id.btn_Login) != null);
            assertNotNull(refused.findViewById(R.id.btn_Login));
            assertFalse(refused.isFinishing());
        } finally {
            // The flag is static, so it is reset even on failure to keep other tests on 0.
            SDKManager.setAllowChangeAccount(0);
        }
    }
}
