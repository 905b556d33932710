package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.LoginScreenTest.assertCrouton;
import static com.dorbetor.intecom.vtc.LoginScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.RegisterNew;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


/** The register screen, opened by SDKManager.Register (through Login) and RegisterNew. */
public class RegisterScreenTest extends SdkTestBase {

    private static Register register(Intent intent, String name, String password) {
        Register register = Robolectric.buildActivity(Register.class, intent).setup().get();
        type(register, R.id.txt_Register_UserName, name);
        type(register, R.id.txt_Register_Password, password);
        type(register, R.id.txt_Register_Confirm_Password, password);
        register.findViewById(R.id.btn_Register).performClick();
        return register;
    }

    private static Intent opened(Activity a, Class<?> screen) {
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return next.intent;
    }

    @Test
    public void sdkRegisterRegistersThenLoginSignsIn() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.Register(game, 8);
        Login login = Robolectric.buildActivity(Login.class, opened(game, Login.class)).setup().get();
        Intent toRegister = opened(login, Register.class);

        Register register = register(toRegister, "rsUser1", "secret1");
        waitFor(register::isFinishing);
        assertEquals("rsUser1", Common.getPreferenceUtil(login).getValueString(VTCString.FIRST_LOGIN));
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("rsUser1", text(login, R.id.txt_UserName));
        assertCrouton(login, "Account rsUser1 has been registered");

        login.findViewById(R.id.btn_Login).performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("rsUser1", SDKManager.userModel.getAccountName());
        assertEquals("", Common.getPreferenceUtil(login).getValueString(VTCString.FIRST_LOGIN));
    }

    @Test
    public void registerFastOnRegisterNewHandsTheAccountBack() throws Exception {
        RegisterNew registerNew = Robolectric.buildActivity(RegisterNew.class).setup().get();
        registerNew.findViewById(R.id.btn_RegisterFast).performClick();
        Intent toRegister = opened(registerNew, Register.class);

        Register register = register(toRegister, "rsUser2", "secret2");
        waitFor(register::isFinishing);
        shadowOf(registerNew).receiveResult(toRegister, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(registerNew).getResultCode());
        assertEquals("rsUser2", shadowOf(registerNew).getResultIntent().getStringExtra("accountName"));
    }

    @Test
    public void registerRules() throws Exception {
        SDKManager.setDefaultLanguage(SDKManager.VI); // Register shows server messages in Vietnamese only
        assertCrouton(register(null, "", "secret3"), "Vui lòng nhập tên tài khoản.");
        assertCrouton(register(null, "rsUser3", ""), "Vui lòng nhập mật khẩu.");

        // 6 to 18 characters, both ends
        assertCrouton(register(null, "rsUser3", "12345"), "Password must be 6 to 18 characters");
        assertCrouton(register(null, "rsUser3", "1234567890123456789"), "Password must be 6 to 18 characters");
        for (String ok : new String[] {"123456", "123456789012345678"}) {
            Register r = register(null, "rsUser" + ok.length(), ok);
            waitFor(r::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        }

        // A taken name: the server's message, or the screen's own text in English
        Register taken = register(null, "rsUser6", "secret3");
        assertCrouton(taken, "Account name already exists");
        assertFalse(taken.isFinishing());
        SDKManager.setDefaultLanguage(SDKManager.ENG);
        assertCrouton(register(null, "rsUser6", "secret3"), "Registration failed.");
    }
}
