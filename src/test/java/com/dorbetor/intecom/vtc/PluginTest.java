/*
 * Acts as the host platform toward the login plugin. startHost initializes it with a game
 * activity, the debug flag and a config bundle, then adds a dialog fragment through which doLogin
 * starts the Authen screen. The test drives Authen and hands its result to onFragmentResult by
 * hand, while Result records what reaches the callback. Other checks cover logout, the upload of
 * user info into static VTCString fields, ignoring foreign request codes, and the attribution
 * plugin taking its key from the platform config.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Authen;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.plugin.vtc.Impl.LoginAccessImpl;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.appsflyer;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** The login plugin and the attribution plugin, called as the host platform calls them. */
public class PluginTest extends SdkTestBase {

    /** What the host's ThirdLoginCallback received: "outcome code" and the user. */
    private static class Result implements ThirdLoginCallback {
        /**
         * Stays null until a callback arrives, which lets a test assert that none did.
         */
        String result;
        PDThirdUserInfo user;

        @Override
        public void onSuccess(int code, PDThirdUserInfo userInfo) {
            result = "success " + code;
            user = userInfo;
        }

        @Override
        public void onFailed(int code, PDThirdUserInfo userInfo) {
            // The user argument is ignored here, so user keeps whatever it held before.
            result = "failed " + code;
        }
    }

    private Activity game;
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh plugin and fragment.
     */
    private LoginAccessImpl plugin = new LoginAccessImpl();
    private DialogFragment fragment = new DialogFragment();

    /** The host: a game activity, init in debug with its config, a dialog fragment in the game. */
    private void startHost() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID gives the SDK a known device id.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Bundle config = new Bundle();
        config.putSerializable("pdloginpluginconfig", new PDLoginPluginConfig());
        // true is the debug flag; the first test expects it to switch the environment to sandbox.
        plugin.init(game, true, config);
        // commitNow attaches the fragment at once, so doLogin can reach the game activity through
        // it.
        game.getFragmentManager().beginTransaction().add(fragment, "login").commitNow();
    }

    @Test
    public void loginPluginSignsInLogsOutAndUploads() throws Exception {
        SDKManager.setEnviroment(SDKManager.ENVIRONMENT_REAL); // debug init must switch to sandbox
        startHost();
        // initStartSDK ran to its end: it starts attribution with the manifest key
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream()
                .anyMatch(l -> l.msg.equals("startTracking sdk-attribution-key")));

        // The account is created after init and before login, so the stub knows it when Authen
        // submits.
        server.createAccount("plugin1", "secret1", "", "");
        Result result = new Result();
        plugin.doLogin(fragment, new Bundle(), result);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The plugin starts Authen from the game activity with request code 829, the code
        // onFragmentResult later matches.
        assertEquals(829, started.requestCode);
        assertEquals(Authen.class.getName(), started.intent.getComponent().getClassName());

        Authen authen = Robolectric.buildActivity(Authen.class, started.intent).setup().get();
        type(authen, R.id.txt_UserName, "plugin1");
        type(authen, R.id.txt_Password, "secret1");
        authen.findViewById(R.id.btn_Login).performClick();
        waitFor(authen::isFinishing);
        // The result is passed by hand because Robolectric delivers none.
        plugin.onFragmentResult(fragment, started.requestCode, shadowOf(authen).getResultCode(),
                shadowOf(authen).getResultIntent());

        // Success arrives with code 0; the cancel test expects code 1 on failure.
        assertEquals("success 0", result.result);
        assertEquals("plugin1", result.user.getOpenName());
        // openId matches the account id held in SDKManager's static user model.
        assertEquals(SDKManager.userModel.getAccountId(), result.user.getOpenId());
        assertFalse(result.user.getOpenId().isEmpty());
        String token = Common.getPreferenceUtil(game).getValueString(VTCString.ACCESS_TOKEN);
        // The token handed to the host is the one stored in preferences.
        assertEquals(token, result.user.getToken());
        assertFalse(token.isEmpty());

        plugin.doLogout(game);
        // After logout the stored token reads as empty.
        assertEquals("", Common.getPreferenceUtil(game).getValueString(VTCString.ACCESS_TOKEN));

        PDPayUserInfo player = new PDPayUserInfo();
        player.setServerId("s12");
        player.setRoleId("role-7");
        plugin.uploadUserInfo(player);
        // uploadUserInfo writes into static fields, so these values outlive the call.
        assertEquals("s12", VTCString.SERVER_GAME);
        assertEquals("role-7", VTCString.EXTENTIONDATA);
    }

    @Test
    public void cancelledLoginFailsAndOtherRequestCodesAreIgnored() throws Exception {
        startHost();
        Result result = new Result();
        plugin.doLogin(fragment, new Bundle(), result);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Authen authen = Robolectric.buildActivity(Authen.class, started.intent).setup().get();
        // Finishing without setting a result leaves the result code at RESULT_CANCELED.
        authen.finish(); // the player leaves the sign-in screen

        // 830 is not the plugin's request code, so the callback stays untouched even with
        // RESULT_OK.
        plugin.onFragmentResult(fragment, 830, Activity.RESULT_OK, null);
        assertNull(result.result);
        plugin.onFragmentResult(fragment, started.requestCode, shadowOf(authen).getResultCode(),
                shadowOf(authen).getResultIntent());
        // The cancelled sign-in reaches onFailed with code 1.
        assertEquals("failed 1", result.result);
    }

    @Test
    public void attributionPluginStartsTrackingWithHostKey() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The key is a static channel parameter, set before init reads it.
        PlatformConfig.setChannelParam("pd_appslfyer_key", "host-key-42");
        new appsflyer().init(game, new PlatformConfig());
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").stream()
                .anyMatch(l -> l.msg.equals("startTracking host-key-42")));
    }
}
