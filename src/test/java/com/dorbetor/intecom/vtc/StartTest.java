package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.service.VtcInstanceIDListenerService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.tracking.Services;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.obvanix.sdk.payplugin.application.ZlPayChannelApplication;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The game's start of the SDK, the device token, tracking calls and the APK
 * probe. SDKManager registers its token receiver once per process, so the start test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends SdkTestBase {

    /** The game's activity after initStartSDK, with the services it started run as the device would. */
    private static Activity startSdk() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A device's package is signed; Robolectric's has no signature unless given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.initStartSDK(game);
        Intent tracking = shadowOf(app).getNextStartedService();
        assertEquals(Services.class.getName(), tracking.getComponent().getClassName());
        Robolectric.buildService(Services.class, tracking).create().startCommand(0, 1);
        Intent token = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), token.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationService.class, token).create().handleIntent();
        return game;
    }

    private static long logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    private static String pref(String key) {
        return Common.getPreferenceUtil(RuntimeEnvironment.getApplication()).getValueString(key);
    }

    @Test
    public void a_startReadsConfigAndChecksFirstInstallOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ZlPayChannelApplication);
        assertEquals("1.0", VTCString.VERSION_NAME);
        Common.getPreferenceUtil(app).setValueString("Application", "close");
        // The first check meets no server: its failure must reopen the gate.
        System.setProperty("http.proxyPort", "1");
        startSdk();
        waitFor(() -> logged("VTC_SDK", "TYPE_ACTION_GET_IS_INSTALLED failed") == 1);
        server.useProxy();
        assertEquals("", pref("Application"));
        assertEquals("sdk-client-en", VTCString.CLIENT_ID);
        assertEquals("sdk-client", pref("CLIENT_ID"));
        assertEquals("sdk-client-secret", VTCString.CLIENT_SECRET);
        assertEquals("sdk-sender", VTCString.GCM_ID);
        assertEquals(app.getPackageName(), VTCString.PACKAGE_NAME);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels + "x"
                + app.getResources().getDisplayMetrics().heightPixels, VTCString.SCREEN_RESOLUTION);
        assertEquals(android.os.Build.MODEL, VTCString.DEVICE_MODEL_NAME);
        assertEquals(1, logged("AppsFlyerLib", "setAndroidIdData a1b2c3"));
        assertEquals(1, logged("AppsFlyerLib", "startTracking sdk-attribution-key"));
        assertFalse(pref("DeviceToken").isEmpty());
        assertEquals(pref("DeviceToken"), VTCString.DEVICE_TOKEN);
        assertEquals("", pref("INSTALLED_FLAG"));
        assertEquals(1, logged("VTC_SDK", "initCheckInstalled"));
        // Started again with the server up: one check, answered "0", so one install event.
        startSdk();
        waitFor(() -> !server.activities.isEmpty());
        assertEquals(2, logged("VTC_SDK", "initCheckInstalled"));
        assertEquals("true", pref("INSTALLED_FLAG"));
        assertEquals(1, server.activities.size());
        JSONObject install = server.activities.get(0);
        assertEquals(1, install.getInt("activityType"));
        assertEquals("installed", install.getJSONObject("trackingModel").getString("action"));
        assertEquals(pref("DeviceToken"), install.getString("deviceToken"));
        // Once the flag is stored no further check goes out.
        startSdk();
        waitFor(() -> logged("VTC_SDK", "CACHE_INSTALLED_FLAG") == 1);
        assertEquals(2, logged("VTC_SDK", "initCheckInstalled"));
        assertEquals(1, server.activities.size());
    }

    @Test
    public void b_startWithoutNotificationEntryOrAndroidId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove(VTCString.CONFIG_NOTIFICATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        VTCString.CLIENT_ID = "";
        SDKManager.initStartSDK(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("sdk-client-en", VTCString.CLIENT_ID);
        assertEquals(1, logged("AppsFlyerLib", "setCollectAndroidID false"));
        assertEquals(1, logged("AppsFlyerLib", "startTracking sdk-attribution-key"));
    }

    @Test
    public void c_tokenServicesWithAndWithoutSenderId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startSdk();
        String token = pref("DeviceToken");
        assertFalse(token.isEmpty());
        assertEquals(1, logged("AppsFlyerLib", "enableUninstallTracking sdk-sender"));
        Robolectric.buildService(VtcInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(1, logged("AppsFlyerLib", "updateServerUninstallToken " + token));
        // A game without a sender id: the stored token is reused, listeners still hear back, no refresh.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove(VTCString.CONFIG_GCM_ID);
        VTCString.DEVICE_TOKEN = "";
        startSdk();
        assertEquals(token, VTCString.DEVICE_TOKEN);
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "intecom.vtc.sdk.devicetoken".equals(i.getAction())).count());
        assertEquals(1, logged("AppsFlyerLib", "enableUninstallTracking"));
        Robolectric.buildService(VtcInstanceIDListenerService.class).create().startCommand(0, 1);
        assertEquals(1, logged("AppsFlyerLib", "updateServerUninstallToken"));
    }

    @Test
    public void d_trackingCallsReachServerAndScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = startSdk();
        int before = server.activities.size();
        SDKManager.hitActivity(TypeActionHitActivity.TYPE_ACTION_LOGIN, "player9", 42, "login");
        waitFor(() -> server.activities.size() > before);
        JSONObject hit = server.activities.get(before);
        assertEquals(3, hit.getInt("activityType"));
        assertEquals("LOGIN", hit.getString("activityTypeExtend"));
        assertEquals("player9", hit.getString("accountName"));
        assertEquals(42, hit.getInt("accountId"));
        assertEquals("sdk-client", hit.getString("clientId"));
        SDKManager.pushContent("player9", 1);
        waitFor(() -> !server.pushContents.isEmpty());
        JSONObject content = server.pushContents.get(0);
        assertEquals("player9", content.getString("accountName"));
        assertEquals(VTCString.SNT, content.getString("signature"));
        assertEquals("No", content.getString("root"));
        SDKManager.CompleteTutorial(game);
        SDKManager.LevelAchieved(game);
        assertEquals(1, logged("AppsFlyerLib", "trackEvent af_tutorial_completion {af_tutorial_completion=1}"));
        assertEquals(1, logged("AppsFlyerLib", "trackEvent af_level_achieved {af_level_achieved=1}"));
        SDKManager.updateGameInfo("s1", null);
        assertEquals("s1", VTCString.SERVER_GAME);
        assertEquals("null", VTCString.EXTENTIONDATA);
        for (int button : new int[] {R.id.btnOK, R.id.btn_Exit}) {
            SDKManager.showPopupSuccess("100");
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertEquals("100", ((TextView) popup.getContentView().findViewById(R.id.tv_Vang)).getText().toString());
            popup.getContentView().findViewById(button).performClick();
            assertFalse(popup.isShowing());
        }
        // Signout clears the session keys, only while the game's activity lives.
        String[] session = {VTCString.ACCESS_TOKEN, VTCString.AUTHEN_TYPE, VTCString.ACCOUNT_ID, VTCString.USER_NAME};
        for (boolean alive : new boolean[] {true, false}) {
            if (!alive) {
                game.finish();
            }
            for (String key : session) {
                Common.getPreferenceUtil(app).setValueString(key, "v");
            }
            SDKManager.Signout();
            for (String key : session) {
                assertEquals(key, alive && !key.equals(VTCString.USER_NAME) ? "" : "v", pref(key));
            }
        }
    }

    @Test
    public void e_apkProbeHashesEntriesSignatureAndVersion() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        String[] entries = {"classes.dex", "lib/armeabi-v7a/libmono.so", "lib/x86/libmono.so",
                "assets/bin/Data/Managed/Assembly-CSharp.dll", "res/raw/other.bin"};
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : entries) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        VTCString.DEX = "";
        startSdk();
        assertEquals("1.0/1", VTCString.VER);
        assertEquals(sha256(new Signature("30820122").toCharsString()), VTCString.SNT);
        assertEquals("classes.dex:" + sha256(entries[0]), VTCString.DEX);
        assertEquals("armeabi: " + sha256(entries[1]), VTCString.LIBARM);
        assertEquals("x86: " + sha256(entries[2]), VTCString.LIBX86);
        assertEquals(sha256(entries[3]), VTCString.DLL);
        assertEquals("No", VTCString.IS_ROOT);
        ShadowBuild.setTags("release,test-keys");
        SDKManager.initContent();
        assertEquals("Yes", VTCString.IS_ROOT);
    }

    private static String sha256(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
