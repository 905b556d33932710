/*
 * Robolectric tests that drive Authen the way a game would, against the account server set up in
 * SdkTestBase. SDKManager.SignIn starts Authen for a result, and the test builds the screen from
 * that Intent, types into its fields and clicks its buttons. Each finished flow is checked through
 * RESULT_OK on Authen and the account name in SDKManager.userModel. OTP flows start a second
 * screen; the helpers run that screen and hand its result back to Authen with receiveResult.
 */
package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.LoginScreenTest.assertCrouton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dorbetor.intecom.vtc.login.ActiveOtp;
import com.dorbetor.intecom.vtc.login.Authen;
import com.dorbetor.intecom.vtc.login.LoginOtpNew;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** SDKManager.SignIn opens Authen, whose fragments sign in or register and finish it. */
public class AuthenTest extends SdkTestBase {

    /**
     * Takes the Intent that SignIn started from the game's shadow, so Authen is built as the SDK
     * launched it.
     */
    private Authen openAuthen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.SignIn(game, 7);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Authen.class, intent).setup().get();
    }

    @Test
    public void signInFillsUserModel() throws Exception {
        server.createAccount("player1", "secret1", "", "");
        Authen authen = openAuthen();
        type(authen, R.id.txt_UserName, "player1");
        type(authen, R.id.txt_Password, "secret1");
        authen.findViewById(R.id.btn_Login).performClick();
        // The login answer arrives asynchronously, so the test polls until Authen finishes instead
        // of asserting right after the click.
        waitFor(authen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(authen).getResultCode());
        assertEquals("player1", SDKManager.userModel.getAccountName());
    }

    @Test
    public void registerTabRegistersThenSignsIn() throws Exception {
        Authen authen = openAuthen();
        // The register fields exist only after the tab switch, so the test waits for btn_Register
        // before typing.
        authen.findViewById(R.id.btn_Tab_Register).performClick();
        waitFor(() -> authen.findViewById(R.id.btn_Register) != null);
        type(authen, R.id.txt_Register_UserName, "newbie1");
        type(authen, R.id.txt_Register_Password, "secret2");
        type(authen, R.id.txt_Register_Confirm_Password, "secret2");
        authen.findViewById(R.id.btn_Register).performClick();
        waitFor(authen::isFinishing);
        assertTrue(authen.isFinishing());
        assertEquals("newbie1", SDKManager.userModel.getAccountName());
    }

    /** Taps login and returns the OTP screen it opened (code 9), or null once the answer landed without one. */
    private IntentForResult login(Authen authen, String password) throws Exception {
        type(authen, R.id.txt_Password, password);
        authen.findViewById(R.id.btn_Login).performClick();
        // The dialog is taken right after the click, so waiting for it to close covers the whole
        // server round trip. After that, a null from getNextStartedActivityForResult means no OTP
        // screen was started.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // getNextStartedActivityForResult also removes the entry it returns, so each attempt sees
        // only the screen it started.
        return shadowOf(authen).getNextStartedActivityForResult();
    }

    /** Lets the OTP screen finish with the code the server sent, and hands its result to Authen. */
    private void enterOtp(Authen authen, IntentForResult request, Class<? extends Activity> cls, int button, String code)
            throws Exception {
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        Activity otp = Robolectric.buildActivity(cls, request.intent).setup().get();
        type(otp, R.id.edit_OTP_Code, code);
        otp.findViewById(button).performClick();
        waitFor(otp::isFinishing);
        // Hands the OTP screen's result code and Intent to Authen as if that screen had returned,
        // which lets Authen finish the sign-in.
        shadowOf(authen).receiveResult(request.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
    }

    @Test
    public void thirdWrongPasswordAsksOtp() throws Exception {
        server.createAccount("player2", "secret3", "", "");
        Authen authen = openAuthen();
        type(authen, R.id.txt_UserName, "player2");
        // The first two wrong passwords start nothing; the third starts the OTP screen with
        // request code 9.
        assertNull(login(authen, "wrong1"));
        assertNull(login(authen, "wrong2"));
        assertEquals(9, login(authen, "wrong3").requestCode);
        // After three failures, even the right password goes through LoginOtpNew; the code is the
        // one the server last sent for player2.
        IntentForResult otp = login(authen, "secret3");
        enterOtp(authen, otp, LoginOtpNew.class, R.id.btn_Confirm, server.lastOtp("player2"));
        assertEquals(Activity.RESULT_OK, shadowOf(authen).getResultCode());
        assertEquals("player2", SDKManager.userModel.getAccountName());
    }

    /** Registers a phone number on the register tab and returns the OTP screen it opened. */
    private IntentForResult registerPhone(Authen authen, String phone, String password) throws Exception {
        authen.findViewById(R.id.btn_Tab_Register).performClick();
        waitFor(() -> authen.findViewById(R.id.btn_Register) != null);
        type(authen, R.id.txt_Register_UserName, phone);
        type(authen, R.id.txt_Register_Password, password);
        type(authen, R.id.txt_Register_Confirm_Password, password);
        authen.findViewById(R.id.btn_Register).performClick();
        // Phone registration starts ActiveOtp instead of finishing Authen, so the helper waits for
        // that start.
        waitFor(() -> shadowOf(authen).peekNextStartedActivityForResult() != null);
        return shadowOf(authen).getNextStartedActivityForResult();
    }

    @Test
    public void registerTabWithPhoneRunsOtpSteps() throws Exception {
        Authen authen = openAuthen();
        IntentForResult otp = registerPhone(authen, "0961234567", "secret4");
        // Request code 10 marks the phone-register OTP step, against 9 for the login OTP.
        assertEquals(10, otp.requestCode);
        enterOtp(authen, otp, ActiveOtp.class, R.id.btn_Active, server.lastOtp("0961234567"));
        assertEquals(Activity.RESULT_OK, shadowOf(authen).getResultCode());
        assertEquals("0961234567", SDKManager.userModel.getAccountName());
    }

    @Test
    public void otpRetryAfterFailedLastStepSendsTheServersSign() throws Exception {
        Authen authen = openAuthen();
        IntentForResult request = registerPhone(authen, "0951234567", "secret5");
        // The phone is taken between the steps, so the last step is refused; the retry meets the same refusal.
        server.createAccount("0951234567", "other1", "0951234567", "");
        ActiveOtp otp = Robolectric.buildActivity(ActiveOtp.class, request.intent).setup().get();
        type(otp, R.id.edit_OTP_Code, server.lastOtp("0951234567"));
        // Read from the screen's resources, so the check matches whichever language is active.
        String taken = otp.getString(R.string.sdk_so_dien_thoai_da_ton_tai);
        otp.findViewById(R.id.btn_Active).performClick();
        // assertCrouton clears the message, so the second click must show it anew for the next
        // check to pass.
        assertCrouton(otp, taken);
        otp.findViewById(R.id.btn_Active).performClick();
        assertCrouton(otp, taken);
        // After two refusals ActiveOtp stays open rather than returning a result.
        assertFalse(otp.isFinishing());
    }
}
