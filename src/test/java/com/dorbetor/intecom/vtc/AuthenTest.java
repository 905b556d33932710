package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorbetor.intecom.vtc.login.Authen;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: SDKManager.SignIn opens Authen, whose fragments sign in or register and finish it. */
public class AuthenTest extends SdkTestBase {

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
        waitFor(authen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(authen).getResultCode());
        assertEquals("player1", SDKManager.userModel.getAccountName());
    }

    @Test
    public void registerTabRegistersThenSignsIn() throws Exception {
        Authen authen = openAuthen();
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
}
