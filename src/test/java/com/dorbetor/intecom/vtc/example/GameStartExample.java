package com.dorbetor.intecom.vtc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.login.Authen;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.obvanix.sdk.plugin.vtc.Impl.LoginAccessImpl;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

/**
 * The start: what a game does once with this SDK, on Robolectric as the device. It loads the login
 * plugin, opens the sign-in screen, registers an account there, hands the result back as the host
 * does and prints the user that the login callback receives.
 * Run: mvn -q test -Dtest=GameStartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer("Soạn tin gửi số SMS plus");
        server.start();
        server.useProxy();
        System.out.println("account server on 127.0.0.1:" + server.port());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // What the device gives: an ANDROID_ID and the app's signing certificate.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        LoginAccessImpl plugin = new LoginAccessImpl();
        Bundle config = new Bundle();
        config.putSerializable("pdloginpluginconfig", new PDLoginPluginConfig());
        plugin.init(game, true, config);

        DialogFragment hostFragment = new DialogFragment();
        game.getFragmentManager().beginTransaction().add(hostFragment, "login").commitNow();
        plugin.doLogin(hostFragment, new Bundle(), new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo user) {
                System.out.println("signed in: name=" + user.getOpenName() + " id=" + user.getOpenId()
                        + " token=" + user.getToken());
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo user) {
                System.out.println("sign-in failed: " + code);
            }
        });

        Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
        Authen authen = Robolectric.buildActivity(Authen.class, opened).setup().get();
        Fragment form = authen.getFragmentManager().findFragmentById(R.id.lout_Authen_Container);
        System.out.println("opened " + opened.getComponent().getShortClassName() + " showing "
                + form.getClass().getSimpleName());

        authen.findViewById(R.id.btn_Tab_Register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String name = "player" + (System.nanoTime() % 100000);
        ((TextView) authen.findViewById(R.id.txt_Register_UserName)).setText(name);
        ((TextView) authen.findViewById(R.id.txt_Register_Password)).setText("secret123");
        ((TextView) authen.findViewById(R.id.txt_Register_Confirm_Password)).setText("secret123");
        authen.findViewById(R.id.btn_Register).performClick();
        for (int i = 0; i < 250 && !authen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        plugin.onFragmentResult(hostFragment, 829, shadowOf(authen).getResultCode(),
                shadowOf(authen).getResultIntent());
        server.stop();
    }
}
