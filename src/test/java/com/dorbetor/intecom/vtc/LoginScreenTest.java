/*
 * Robolectric tests of the Login activity and its language spinner, run against the account
 * server. A successful sign-in writes the user name, access token and account id to preferences,
 * and with the box checked also the MD5 of the password. A later Login uses those values to start
 * ReLogin on its own, or, after an expired token, to sign in from the saved password. The helpers
 * poll for Crouton messages and button labels and read preferences through the same
 * Common.getPreferenceUtil that Login writes with.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.LoginOtp;
import com.dorbetor.intecom.vtc.login.ReLogin;
import com.dorbetor.intecom.vtc.login.RegisterNew;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import de.keyboardsurfer.android.widget.crouton.Crouton;

/** The login screen (login, -1000 OTP branch, saved password, links, auto-login) and the language switch. */
public class LoginScreenTest extends SdkTestBase {

    // Waits for a Crouton showing text, then clears it (one left showing holds back the next)
    static void assertCrouton(Activity a, String text) throws InterruptedException {
        // The waitFor result is not checked, so when the wait times out the assertTrue below
        // reports the failure.
        waitFor(() -> shows(a.getWindow().getDecorView(), text));
        assertTrue("shows " + text, shows(a.getWindow().getDecorView(), text));
        Crouton.cancelAllCroutons();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertButton(Activity a, String label) throws InterruptedException {
        // The label changes only after the spinner selection is handled, so the helper polls
        // before asserting.
        waitFor(() -> text(a, R.id.btn_Login).equals(label));
        assertEquals(label, text(a, R.id.btn_Login));
    }

    private static String pref(String key) {
        return Common.getPreferenceUtil(RuntimeEnvironment.getApplication()).getValueString(key);
    }

    private static Login openLogin() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void login(Login login, String name, String password) {
        type(login, R.id.txt_UserName, name);
        type(login, R.id.txt_Password, password);
        login.findViewById(R.id.btn_Login).performClick();
    }

    @Test
    public void changeAccountOpensLoginThatSignsIn() throws Exception {
        server.createAccount("lsUser1", "secret1", "", "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // changeAccount starts Login for a result with the game's request code, here 5.
        SDKManager.changeAccount(game, 5);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, started.intent).setup().get();
        login(login, "lsUser1", "secret1");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The stored token must equal the one in SDKManager.userModel and must not be empty.
        assertEquals("lsUser1", pref(VTCString.USER_NAME));
        assertEquals(SDKManager.userModel.getAccessToken(), pref(VTCString.ACCESS_TOKEN));
        assertFalse(pref(VTCString.ACCESS_TOKEN).isEmpty());
        assertEquals(SDKManager.userModel.getAccountId(), pref(VTCString.ACCOUNT_ID));
    }

    @Test
    public void wrongPasswordsShowServerMessageThenOtpSignsIn() throws Exception {
        server.createAccount("lsUser2", "secret2", "0912345678", "");
        SDKManager.setDefaultLanguage(SDKManager.VI); // Login shows server messages in Vietnamese only
        Login login = openLogin();
        // Attempts 0 and 1 show the server's plain refusal and start no screen.
        for (int i = 0; i < 2; i++) {
            login(login, "lsUser2", "wrong" + i);
            assertCrouton(login, "Account name or password is incorrect");
        }
        assertEquals(null, shadowOf(login).getNextStartedActivityForResult());
        // The third wrong password shows the OTP message and starts LoginOtp.
        login(login, "lsUser2", "wrong3");
        assertCrouton(login, "Password is incorrect; enter the OTP code with the right password");
        IntentForResult otpScreen = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginOtp.class.getName(), otpScreen.intent.getComponent().getClassName());

        // The right password goes into Login's field before the OTP result is handed back, as the
        // OTP message asks.
        type(login, R.id.txt_Password, "secret2");
        LoginOtp otp = Robolectric.buildActivity(LoginOtp.class, otpScreen.intent).setup().get();
        type(otp, R.id.edit_OTP_Code, server.lastOtp("lsUser2"));
        otp.findViewById(R.id.btn_Confirm).performClick();
        // The OTP result is handed to Login by hand; only after that does Login finish with
        // RESULT_OK.
        shadowOf(login).receiveResult(otpScreen.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("lsUser2", SDKManager.userModel.getAccountName());
    }

    @Test
    public void savedPasswordSignsInAfterExpiredSession() throws Exception {
        server.createAccount("lsUser3", "secret3", "", "");
        Login first = openLogin();
        ((CheckBox) first.findViewById(R.id.checkBox_SavePassword)).setChecked(true);
        login(first, "lsUser3", "secret3");
        waitFor(first::isFinishing);
        // With the box checked, the stored password is the MD5 hash of what was typed, not the
        // plain text.
        assertEquals(HashUtil.md5("secret3"), pref(VTCString.PASSWORD));

        Common.getPreferenceUtil(first).setValueString(VTCString.ACCESS_TOKEN, "expired"); // auto-login fails
        Login second = openLogin();
        // The second screen waits for its layout, then shows the box still checked from the saved
        // password.
        waitFor(() -> second.findViewById(R.id.btn_Login) != null);
        assertTrue(((CheckBox) second.findViewById(R.id.checkBox_SavePassword)).isChecked());
        // Nothing is typed: this click signs in from the saved name and the hashed password.
        second.findViewById(R.id.btn_Login).performClick();
        waitFor(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
    }

    private static IntentForResult reLogin(Login login) throws InterruptedException {
        // A stored token makes Login start ReLogin without any click, so the helper waits for that
        // start.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ReLogin.class.getName(), ask.intent.getComponent().getClassName());
        return ask;
    }

    @Test
    public void storedTokenAutoLogsInThroughReLogin() throws Exception {
        server.createAccount("lsUser4", "secret4", "", "");
        Login first = openLogin();
        login(first, "lsUser4", "secret4");
        waitFor(first::isFinishing);

        Login login = openLogin();
        IntentForResult ask = reLogin(login);
        ReLogin accept = Robolectric.buildActivity(ReLogin.class, ask.intent).setup().get();
        accept.findViewById(R.id.btn_Accept).performClick();
        // ReLogin's accept result is handed back, and Login finishes with RESULT_OK on the stored
        // session.
        shadowOf(login).receiveResult(ask.intent, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        Login again = openLogin();
        IntentForResult ask2 = reLogin(again);
        ReLogin cancel = Robolectric.buildActivity(ReLogin.class, ask2.intent).setup().get();
        cancel.findViewById(R.id.btn_Cancel).performClick();
        // Cancel passes no result Intent; Login stays open, clears the stored token, name and id
        // (so the three join to the empty string) and empties the name field.
        shadowOf(again).receiveResult(ask2.intent, shadowOf(cancel).getResultCode(), null);
        assertFalse(again.isFinishing());
        assertEquals("", pref(VTCString.ACCESS_TOKEN) + pref(VTCString.USER_NAME) + pref(VTCString.ACCOUNT_ID));
        assertEquals("", text(again, R.id.txt_UserName));
    }

    @Test
    public void linksOpenTheirScreens() {
        Login login = openLogin();
        int[] links = {R.id.tv_Register, R.id.tv_Change_Password, R.id.tv_ResetPassword};
        Class<?>[] screens = {RegisterNew.class, ChangePassword.class, ResetPassword.class};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            // getNextStartedActivity removes each start it returns, so every pass sees only the
            // screen that its own click opened.
            assertEquals(screens[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void languageSwitchesTexts() throws Exception {
        Login login = openLogin();
        Spinner spinner = (Spinner) login.findViewById(R.id.spLanguage);
        // Position 0 is Vietnamese and position 1 is English; the Login button relabels to match.
        spinner.setSelection(0); // Tiếng Việt
        assertButton(login, "Đăng nhập");
        spinner.setSelection(1); // English
        assertButton(login, "Log in");

        SDKManager.setDefaultLanguage(SDKManager.VI);
        Login vi = openLogin();
        // The default language sets the initial spinner position: VI gives 0 and ENG gives 1.
        assertEquals(0, ((Spinner) vi.findViewById(R.id.spLanguage)).getSelectedItemPosition());
        assertButton(vi, "Đăng nhập");
        SDKManager.initLanguageConfig(vi);
        assertEquals("Log in", vi.getString(R.string.sdk_btn_login_txt));
        SDKManager.setDefaultLanguage(SDKManager.ENG);
        Login en = openLogin();
        assertEquals(1, ((Spinner) en.findViewById(R.id.spLanguage)).getSelectedItemPosition());
        // No such account exists, so the login is refused. In English, Login shows its own failure
        // text; in Vietnamese it shows the server's message, as in the wrong-password test.
        login(en, "lsNobody", "whatever"); // in English a refusal shows the screen's own text
        assertCrouton(en, "Login failed.");
    }
}
