package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorbetor.intecom.vtc.login.LoginPassword;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.dorbetor.intecom.vtc.util.PhoneUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.tencent.gsdk.api.PayStage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Rules the screens rest on: phone numbers, the reply envelope, pay stages, and the password-only screen. */
public class RulesTest extends SdkTestBase {

    @Test
    public void phoneNumbersNeedTenCharactersAndAKnownPrefix() {
        assertTrue(PhoneUtil.isValidPhoneNumber("0961234567"));
        assertTrue(PhoneUtil.isValidPhoneNumber("0591234567"));
        assertFalse(PhoneUtil.isValidPhoneNumber("096123456"));
        assertFalse(PhoneUtil.isValidPhoneNumber("09612345678"));
        assertFalse(PhoneUtil.isValidPhoneNumber("0101234567"));
        assertFalse(PhoneUtil.isValidPhoneNumber("+849612345"));
        assertFalse(PhoneUtil.isValidPhoneNumber(""));
        assertFalse(PhoneUtil.isValidPhoneNumber(null));
    }

    @Test
    public void replyEnvelopeIsReadFromErrorMessageAndInfo() {
        String ok = "{\"error\":200,\"message\":\"ok\",\"info\":{\"accountName\":\"a\"}}";
        assertTrue(ParserJson.getStatusSuccess(ok));
        assertTrue(ParserJson.getStatusSuccess("{\"error\":\"200\"}"));
        assertEquals("{\"accountName\":\"a\"}", ParserJson.getResponse(ok));
        String refused = "{\"error\":-1000,\"message\":\"need otp\"}";
        assertFalse(ParserJson.getStatusSuccess(refused));
        assertEquals("-1000", ParserJson.getStatusErrorCode(refused));
        assertEquals("need otp", ParserJson.getStatusMsg(refused));
        assertEquals("", ParserJson.getResponse(refused));
        assertFalse(ParserJson.getStatusSuccess("<html>"));
        assertEquals("", ParserJson.getStatusMsg("<html>"));
        assertEquals("", ParserJson.getStatusErrorCode("<html>"));
    }

    @Test
    public void payStageFromCode() {
        assertEquals(PayStage.PayStart, PayStage.fromCode(0));
        assertEquals(PayStage.ClickPay, PayStage.fromCode(1));
        assertEquals(PayStage.PayDone, PayStage.fromCode(2));
        assertNull(PayStage.fromCode(3));
    }

    @Test
    public void loginPasswordOpensAndRefusesAnEmptyPassword() {
        LoginPassword screen = Robolectric.buildActivity(LoginPassword.class).setup().get();
        screen.findViewById(R.id.btn_Login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen, screen.getString(R.string.sdk_popup_register_empty_pass)));
        screen.findViewById(R.id.tvForgetPassword).performClick();
        assertEquals(ResetPassword.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
