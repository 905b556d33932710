/*
 * Acts as the app's Application class and as a static front for a game SDK that handles login
 * screens, device tracking and activity reporting. onCreate stores the application context and
 * reads device details and the app version name. The host activity must then call initStartSDK,
 * which loads config values into VTCString, starts the tracking and device-token services, builds
 * the shared VtcConnection and starts AppsFlyer when a dev key is configured. When the
 * device-token broadcast arrives, the install URL is normalized and a first-install check is sent;
 * its reply, handled in onPostExecuteSuccess, caches an installed flag and may post an install
 * event. All state is held in static fields shared by every caller, so most methods depend on
 * initStartSDK having set mActivity, func, root and vtcConnection.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.annotation.StringDef;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dorbetor.intecom.vtc.VTCModel.Conversion;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.cuscontent.Function;
import com.dorbetor.intecom.vtc.cuscontent.Root;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.Authen;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.nofication.NotiVtc;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.util.Language;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because onCreate stores this instance as the static requestListener, replies to requests sent
 * through connections built here come back to onPostExecuteSuccess and onPostExecuteError on this
 * one object.
 */
public class SDKManager extends MultiDexApplication implements RequestListener {


    /**
     * Values meant for setEnviroment, which copies any int into Util.LIB_STATUS without checking
     * it.
     */
    public static final int ENVIRONMENT_SANDBOX = 0;
    public static final int ENVIRONMENT_REAL = 1;
    /**
     * ENG and VI are the only strings DefaultLanguage lists; setDefaultLanguage compares against
     * them ignoring case.
     */
    public static final String ENG = "eng";
    public static final String VI = "vi";
    /**
     * Value meant for setAllowChangeAccount, which stores whatever int it receives in
     * Util.LIB_ALLOW_CHANGE_ACCOUNT.
     */
    public static final int ALLOW_CHANGE_ACCOUNT = 0;

    /**
     * These start as empty strings rather than null, and only the private accessors below read or
     * write them.
     */
    private static String scategory = "";
    private static String saction = "";
    private static String slabel = "";

    /**
     * mContext is the Application, set in onCreate. mActivity is set only by initStartSDK, so it
     * stays null until the host activity calls that method.
     */
    private static Context mContext;
    private static Activity mActivity;
    public static UserModel userModel = new UserModel();
    public static Conversion conversion = new Conversion();
    private static Function func;
    private static Root root;
    public static onSignOutCallBack onSignOutCallBack;
    public static DidPurchaseSuccessfully didPurchaseSuccessfully;
    /**
     * Created lazily by initStartSDK or hitActivity and bound to mActivity and requestListener; it
     * is shared by every request this class sends.
     */
    private static VtcConnection vtcConnection;
    private static RequestListener requestListener;
    private Context mContextNon;
    /**
     * Starts true and is set false only when the first-install check answers "0".
     */
    private static boolean isInstalled = true;
    /**
     * Kept static and checked for null so the receiver is registered only once, even when
     * initStartSDK runs from several activities.
     */
    private static BroadcastReceiver mReceiverDeviceToken;
    /**
     * Guards the first-install request. initCheckInstalled clears it before sending, and both
     * reply handlers set it back to true, so repeated broadcasts cannot start a second request
     * while one is pending.
     */
    private static boolean flagCheckInstall = true;
    private static int PERMISSION_READ_STATE = 500;

    public static void setEnviroment(int env) {
        Util.LIB_STATUS = env;
    }

    public static void setAllowChangeAccount(int allow) {
        Util.LIB_ALLOW_CHANGE_ACCOUNT = allow;
    }

    /**
     * Needs mContext, so it only works after onCreate. Any code other than VI or ENG falls back to
     * Vietnamese with index 0. For example "ENG" selects English with index 1, while "en" or "fr"
     * selects Vietnamese.
     */
    public static void setDefaultLanguage(@DefaultLanguage String code) {
        Language currentLanguage;
        if (code.equalsIgnoreCase(VI)) {
            currentLanguage = new Language(0, mContext.getString(R.string.language_vietnamese), mContext.getString(R.string.language_vietnamese_code));
        } else if (code.equalsIgnoreCase(ENG)) {
            currentLanguage = new Language(1, mContext.getString(R.string.language_english), mContext.getString(R.string.language_english_code));
        } else {
            currentLanguage = new Language(0, mContext.getString(R.string.language_vietnamese), mContext.getString(R.string.language_vietnamese_code));
        }
        LanguageUtil.changeLanguage(currentLanguage, mContext);
    }

    /**
     * Source retention means lint checks these values only at compile time; at run time any string
     * can arrive, and the else branch above handles those.
     */
    @StringDef({VI, ENG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultLanguage {
    }

    public interface DidPurchaseSuccessfully {
        void onDidPurchaseSuccessfully();
    }

    /**
     * Getter and setter hold one static listener, so setting a new one replaces the previous one.
     */
    public static DidPurchaseSuccessfully getDidPurchaseSuccessfully() {
        return didPurchaseSuccessfully;
    }

    public static void setDidPurchaseSuccessfully(DidPurchaseSuccessfully didPurchaseSuccessfully) {
        SDKManager.didPurchaseSuccessfully = didPurchaseSuccessfully;
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Despite its name, this returns the Activity stored by initStartSDK, not the application
     * context, and it returns null before that call.
     */
    public static Activity getmContext() {
        return mActivity;
    }

    public interface onSignOutCallBack {
        void onSignout();
    }

    private static String getScategory() {
        return scategory;
    }

    private static String getSaction() {
        return saction;
    }

    private static String getSlabel() {
        return slabel;
    }

    private static void setScategory(String scategory) {
        SDKManager.scategory = scategory;
    }

    private static void setSaction(String saction) {
        SDKManager.saction = saction;
    }

    private static void setSlabel(String slabel) {
        SDKManager.slabel = slabel;
    }

    @Override
    public void onCreate() {
        MultiDex.install(this); //Break 64K method
        super.onCreate();
        // The context and listener are stored before intStartSDK runs so that later static calls
        // and new VtcConnection instances have them.
        mContext = this;
        requestListener = this;
        mContextNon = this;
        // StartSDK
        intStartSDK(mContext);
        // If the package lookup fails, VERSION_NAME keeps its previous value, and that value is
        // what later payloads send as gameVersion.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VTCString.VERSION_NAME = pInfo.versionName;
            Common.showLog("versionName: " + VTCString.VERSION_NAME);
            Common.showLog("versioncode: " + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void intStartSDK(Context mContext) {
        // Infomation Handset
        intGetInfomationDevice(mContext);
    }

    /**
     * Starts RegistrationService with the given context. The receiver that initStartSDK registers
     * for the device-token action is what triggers initCheckURL.
     */
    private static void intGetDeviceToken(Context mContext) {
        Intent intentService = new Intent(mContext, RegistrationService.class);
        mContext.startService(intentService);
    }

    private static void initTrackingDevice(Activity activity) {
        Intent intentSevice = new Intent(activity, Services.class);
        activity.startService(intentSevice);
    }

    /**
     * String.valueOf on a String argument turns null into the text "null" instead of storing null.
     */
    public static void updateGameInfo(String areaID, String extentionData) {
        VTCString.SERVER_GAME = areaID;
        VTCString.EXTENTIONDATA = String.valueOf(extentionData);
    }

    /**
     * Removes the access token, authentication type and account id only when an activity is set
     * and not finishing; otherwise the call has no effect.
     */
    public static void Signout() {
        if (mActivity != null && !mActivity.isFinishing()) {
            Common.getPreferenceUtil(mActivity).removeValueString(VTCString.ACCESS_TOKEN);
            Common.getPreferenceUtil(mActivity).removeValueString(VTCString.AUTHEN_TYPE);
            Common.getPreferenceUtil(mActivity).removeValueString(VTCString.ACCOUNT_ID);
        }
    }

    public static SDKManager.onSignOutCallBack getOnSignOutCallBack() {
        return onSignOutCallBack;
    }


    public static void setOnSignOutCallBack(SDKManager.onSignOutCallBack onSignOutCallBack) {
        SDKManager.onSignOutCallBack = onSignOutCallBack;
    }

    /**
     * Copies the static Device fields into VTCString. If getLocalIpAddress throws SocketException,
     * DEVICE_IP keeps its previous value.
     */
    private static void intGetInfomationDevice(Context mContext) {
        VTCString.DEVICE_MANUFACTURE = Device.Manufacturer;
        VTCString.DEVICE_MODEL_NAME = Device.Model;
        VTCString.DEVICE_OPERATING_SYSTEM_VERSION = Device.AndroidVersion;
        try {
            VTCString.DEVICE_IP = Device.getLocalIpAddress(mContext);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the English locale on the given activity's resources, whatever setDefaultLanguage
     * chose.
     */
    public static void initLanguageConfig(Activity context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        conf.locale = Locale.ENGLISH;
        res.updateConfiguration(conf, dm);
    }

    /**
     * The steps run in order: mActivity is stored first because most later calls read it, and
     * GCM_ID is loaded before initAppsFlyer uses it for uninstall tracking.
     */
    public static void initStartSDK(Activity activity) {
        mActivity = activity;
        initTrackingDevice(activity); //Call tracking device
        VTCString.GCM_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_GCM_ID);
        if (mReceiverDeviceToken == null) {
            mReceiverDeviceToken = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    initCheckURL();
                }
            };
            // Registered on the application context, so the receiver outlives the activity. This
            // requires onCreate to have set mContext.
            mContext.registerReceiver(mReceiverDeviceToken, new IntentFilter("intecom.vtc.sdk.devicetoken"));
        }
        // The token service starts only after the receiver is registered, so its broadcast has a
        // listener by then.
        intGetDeviceToken(mActivity);
        if (vtcConnection == null) {
            vtcConnection = new VtcConnection(mActivity, requestListener);
        }

        // No notification entry counts as "all", as in NotiVtc.notiHandle.
        if (Common.getConfigValue(mActivity, VTCString.CONFIG_NOTIFICATION) == null || Common.getConfigValue(mActivity, VTCString.CONFIG_NOTIFICATION).equals("all")) {
            Common.checkPerms(mActivity);
        }

        VTCString.PACKAGE_NAME = mActivity.getPackageName();
        // UTM is reset to an empty string on every call. initCheckURL later encodes it and stores
        // it under url_install.
        VTCString.UTM = "";
        // Only the exact value "yes" switches to direct download. Any other value, or no entry,
        // leaves DOWNLOAD_TYPE, SDK_VERSION and PAYMENT_TYPE_SECURE unchanged.
        if (Common.getConfigValue(mActivity, VTCString.CONFIG_DIRECT_DOWNLOAD) != null) {
            if (Common.getConfigValue(mActivity, VTCString.CONFIG_DIRECT_DOWNLOAD).equals("yes")) {
                Util.DOWNLOAD_TYPE = 1;
                VTCString.SDK_VERSION = "2.0.19";
                Util.PAYMENT_TYPE_SECURE = 1;

                if (Common.getConfigValue(mActivity, VTCString.CONFIG_UTM) != null) {
                    VTCString.UTM_DIRECT = Common.getConfigValue(mActivity, VTCString.CONFIG_UTM);
                }

                Common.showLog("UTM_DIRECT: " + VTCString.UTM_DIRECT);
                // When the token broadcast arrives, initCheckURL writes VTCString.UTM to this same
                // url_install key, replacing this value.
                Common.getPreferenceUtil(mContext).setValueString("url_install", VTCString.UTM_DIRECT);
            }
        }
        // With English active, a missing or empty English client id falls back to the default
        // CONFIG_CLIENT_ID.
        if (LanguageUtil.checkEnglish(mContext)) {
            VTCString.CLIENT_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_ID_EN);
            if (TextUtils.isEmpty(VTCString.CLIENT_ID)) {
                VTCString.CLIENT_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_ID);
            }
        } else {
            VTCString.CLIENT_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_ID);
        }

        VTCString.CLIENT_SECRET = Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_SECRET_KEY);
        Common.showLog("CLIENT_ID: " + VTCString.CLIENT_ID);
        // Only whether the secret is present is logged, never its value.
        Common.showLog("CLIENT_SECRET: " + (TextUtils.isEmpty(VTCString.CLIENT_SECRET) ? "empty" : "set"));
        // The CLIENT_ID preference always receives the default config id, even when
        // VTCString.CLIENT_ID took the English one. pushContent and the hit methods read this
        // preference.
        Common.getPreferenceUtil(mContext).setValueString("CLIENT_ID", Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_ID));

        NotiVtc.startInit(mActivity);

        VTCString.SCREEN_RESOLUTION = Common.initGetScreenResolution(mActivity);
        Common.showLog("SCREEN_RESOLUTION: " + VTCString.SCREEN_RESOLUTION);

        // initL must come first because initContent dereferences func and root.
        initL();
        initContent();
        //init Appsflyer
        if (Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY) != null && !Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY).equals("")) {
            Common.showLog("DEV KEY: " + Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY));
            VTCString.DEV_KEY = Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY);
            initAppsFlyer(mActivity);
        } else {
            Common.showLog("DEV KEY is null or empty");
        }
    }

    private static void initL() {
        func = new Function(mActivity);
        root = new Root();
    }

    /**
     * Tracking starts only after the Android id and the uninstall token have been handed to
     * AppsFlyer.
     */
    private static void initAppsFlyer(Activity mActivity) {

        String android_id = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Common.showLog("Android ID: " + android_id);
        // Settings.Secure can return null for ANDROID_ID. Only a non-null, non-empty id is passed
        // to AppsFlyer. Otherwise collection of the id is turned off.
        if (!TextUtils.isEmpty(android_id)) {
            AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        } else {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }
        // Uninstall tracking is turned on only when a GCM id was loaded from config.
        if (!TextUtils.isEmpty(VTCString.GCM_ID)) {
            AppsFlyerLib.getInstance().enableUninstallTracking(VTCString.GCM_ID);
        }
        // The cast holds because the application context is this Application object.
        AppsFlyerLib.getInstance().startTracking((Application) mActivity.getApplicationContext(), VTCString.DEV_KEY);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /**
     * Passes the call straight to AppsFlyer with no checks; the event map is sent as given.
     */
    public static void hitActivityAppsFlyer(Context context, String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValue);
    }

    /**
     * Sends the event with a one-entry map whose key matches the event name and whose value is 1;
     * LevelAchieved below follows the same pattern.
     */
    public static void CompleteTutorial(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_tutorial_completion", 1);
        hitActivityAppsFlyer(context, "af_tutorial_completion", eventValue);
    }

    public static void LevelAchieved(Context context) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level_achieved", 1);
        hitActivityAppsFlyer(context, "af_level_achieved", eventValue);
    }

    /**
     * A loginFunction of 1 selects the login action type, and any other value selects plain push
     * content; both post to the same path. If vtcConnection is still null, nothing is sent and no
     * error is reported.
     */
    public static void pushContent(String Username, int loginFunction) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clientId", Common.getPreferenceUtil(mContext).getValueString("CLIENT_ID"));
            jsonObject.put("deviceToken", Common.getPreferenceUtil(mContext).getValueString("DeviceToken"));
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("adsId", Common.getPreferenceUtil(mContext).getValueString("AdsID"));
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("bundle_id", VTCString.PACKAGE_NAME);
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
            jsonObject.put("root", VTCString.IS_ROOT);
            // SNT, VER and IS_ROOT are filled by initContent; before that, they hold whatever
            // VTCString started with.
            jsonObject.put("signature", VTCString.SNT);
            jsonObject.put("version", VTCString.VER);
            jsonObject.put("dex", VTCString.DEX);
            jsonObject.put("arm", VTCString.LIBARM);
            jsonObject.put("x86", VTCString.LIBX86);
            jsonObject.put("dll", VTCString.DLL);
            jsonObject.put("accountName", Username);
            Common.showLog("initPushContent:---" + jsonObject);

            if (vtcConnection != null) {
                if (loginFunction == 1) {
                    vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_PUSH_CONTENT_LOGIN, jsonObject, "/sdk/loginfogame/createloginforgame", true, false);
                } else {
                    vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_PUSH_CONTENT, jsonObject, "/sdk/loginfogame/createloginforgame", true, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when the device-token broadcast arrives. It stores the normalized UTM and then starts
     * the first-install check.
     */
    private static void initCheckURL() {
        Common.showLog("initCheckURL");
        try {
            String url = URLDecoder.decode(VTCString.UTM, "UTF-8");
            // Encode only if the value is not already encoded
            if (VTCString.UTM.equals(url)) {
                VTCString.UTM = URLEncoder.encode(VTCString.UTM, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Common.getPreferenceUtil(mContext).setValueString("url_install", VTCString.UTM);
        initCheckInstalled();
    }

    /**
     * A single try covers all four steps, so an exception in one of them skips the rest and leaves
     * those fields unchanged.
     */
    public static void initContent() {
        try {

            VTCString.SNT = func.getSnt(mActivity.getPackageName(), true);
            VTCString.VER = func.getVersionName(mActivity.getPackageName());
            func.getFile();
            VTCString.IS_ROOT = root.isDeviceRooted() ? "Yes" : "No";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initCheckInstalled() {
        // The request is sent only while no INSTALLED_FLAG has been cached. After any successful
        // reply the flag is "true", and later calls only log it.
        if (Common.getPreferenceUtil(mContext).getValueString("INSTALLED_FLAG").equals("")) {
            if (flagCheckInstall) {
                flagCheckInstall = false;
                Common.showLog("initCheckInstalled");
                Map<String, String> requestInstalled = new HashMap<>();
                requestInstalled.put("ads_id", VTCString.AdsID);
                requestInstalled.put("client_id", VTCString.CLIENT_ID);
                requestInstalled.put("bundle_id", VTCString.PACKAGE_NAME);
                requestInstalled.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
                // The query string is built from the map by urlEncodeUTF8 and appended to the
                // path.
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_IS_INSTALLED, "/sdk/app/firstinstall" + VtcHttpConnection.urlEncodeUTF8(requestInstalled), false, "");
            }

        } else {
            Common.showLog("CACHE_INSTALLED_FLAG: " + Common.getPreferenceUtil(mContext).getValueString("INSTALLED_FLAG"));
        }
    }

    /**
     * On failure only the guard is reset, and INSTALLED_FLAG stays unset, so the next token
     * broadcast retries the check.
     */
    @Override
    public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg,
                                   String info, String reponseFullData) {
        switch (keyType) {
            case TYPE_ACTION_GET_IS_INSTALLED:
                flagCheckInstall = true;
                break;
            default:
                break;
        }
    }

    /**
     * Reports with an amount of 0.
     */
    public static void hitActivity(TypeActionHitActivity actionType, String username, int userId, String type) {
        hitActivity(actionType, username, userId, type, 0);
    }

    /**
     * type must be non-null, because toUpperCase runs before anything else can stop it and only
     * JSONException is caught.
     */
    public static void hitActivity(TypeActionHitActivity actionType, String username, int userId, String type, int amount) {
        try {
            JSONObject trackingModel = new JSONObject();
            trackingModel.put("gaTrackingId", Common.getPreferenceUtil(mContext).getValueString("GA_ID"));
            trackingModel.put("gaClientId", Common.getPreferenceUtil(mContext).getValueString("GA_CLIENT_ID"));
            trackingModel.put("hitType", "event");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityType", actionType.getValuesTypeAction());
            jsonObject.put("activityTypeExtend", type.toUpperCase());
            jsonObject.put("amount", amount);
            jsonObject.put("accountName", username);
            jsonObject.put("accountId", userId);
            jsonObject.put("clientId", Common.getPreferenceUtil(mContext).getValueString("CLIENT_ID"));
            jsonObject.put("deviceType", 4);
            jsonObject.put("deviceToken", Common.getPreferenceUtil(mContext).getValueString("DeviceToken"));
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("adsId", Common.getPreferenceUtil(mContext).getValueString("AdsID"));
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(mContext).getValueString("url_install"));
            // In org.json, putting a null value removes the key, so agency is absent from the sent
            // object.
            jsonObject.put("agency", null);
            jsonObject.put("trackingModel", trackingModel);
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", VTCString.PACKAGE_NAME);
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("hitActivityServer:---" + jsonObject);
            // Builds the connection when it is missing. That uses mActivity, which is null before
            // initStartSDK.
            if (vtcConnection != null) {
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", jsonObject, true, "");
            } else {
                vtcConnection = new VtcConnection(mActivity, requestListener);
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", jsonObject, true, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null connection and an empty typeAction, so the shared vtcConnection is used and
     * activityTypeExtend is sent as "".
     */
    private static void initHitActionServer(Context mContext,
                                            String category, String action, String label, String value, int activityType) {
        initHitActionServer(null, mContext, category, action, label, value, activityType, "");

    }

    /**
     * A null mVtcConnection selects the shared vtcConnection, which must already exist.
     */
    private static void initHitActionServer(VtcConnection mVtcConnection, Context mContext,
                                            String category, String action, String label, String value, int activityType, String typeAction) {
        try {
            JSONObject trackingModel = new JSONObject();
            trackingModel.put("gaTrackingId", Common.getPreferenceUtil(mContext).getValueString("GA_ID"));
            trackingModel.put("gaClientId", Common.getPreferenceUtil(mContext).getValueString("GA_CLIENT_ID"));
            trackingModel.put("hitType", "event");
            // label and value may be null; org.json then leaves those keys out of trackingModel.
            trackingModel.put("category", category);
            trackingModel.put("action", action);
            trackingModel.put("label", label);
            trackingModel.put("value", value);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityType", activityType);
            jsonObject.put("clientId", Common.getPreferenceUtil(mContext).getValueString("CLIENT_ID"));
            jsonObject.put("deviceType", 4);
            jsonObject.put("deviceToken", Common.getPreferenceUtil(mContext).getValueString("DeviceToken"));
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("adsId", Common.getPreferenceUtil(mContext).getValueString("AdsID"));
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(mContext).getValueString("url_install"));
            jsonObject.put("agency", null);
            jsonObject.put("trackingModel", trackingModel);
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("activityTypeExtend", typeAction.toUpperCase());
            jsonObject.put("bundleId", VTCString.PACKAGE_NAME);
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("initHitActionServer:---" + jsonObject);
            if (mVtcConnection == null) {
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", jsonObject, true, "");
            } else {
                mVtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", jsonObject, true, "");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the general hit, this takes the account name and id from stored preferences and sends
     * campaign, medium and source as empty strings, which, unlike nulls, stay in the JSON.
     */
    private static void initHitActionPayment(VtcConnection mVtcConnection, Context mContext,
                                             String category, String action, String label, String value, int activityType, String accountID) {
        try {
            JSONObject trackingModel = new JSONObject();
            trackingModel.put("gaTrackingId", Common.getPreferenceUtil(mContext).getValueString("GA_ID"));
            trackingModel.put("gaClientId", Common.getPreferenceUtil(mContext).getValueString("GA_CLIENT_ID"));
            trackingModel.put("hitType", "event");
            trackingModel.put("category", category);
            trackingModel.put("action", action);
            trackingModel.put("label", label);
            trackingModel.put("value", value);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityType", activityType);
            jsonObject.put("clientId", Common.getPreferenceUtil(mContext).getValueString("CLIENT_ID"));
            jsonObject.put("deviceType", 4);
            jsonObject.put("deviceToken", Common.getPreferenceUtil(mContext).getValueString("DeviceToken"));
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("adsId", Common.getPreferenceUtil(mContext).getValueString("AdsID"));
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(mContext).getValueString("url_install"));
            jsonObject.put("campaign", "");
            jsonObject.put("medium", "");
            jsonObject.put("source", "");
            jsonObject.put("agency", null);
            jsonObject.put("trackingModel", trackingModel);
            jsonObject.put("accountName", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            jsonObject.put("accountId", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCOUNT_ID));
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", VTCString.PACKAGE_NAME);
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("initHitActionServer:---" + jsonObject);
            if (mVtcConnection == null) {
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", jsonObject, true, "");
            } else {
                mVtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", jsonObject, true, "");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String info, String reponseFullData) {
        // info must be non-null for the install case, because equals is called on it directly.
        switch (keyType) {
            case TYPE_ACTION_GET_IS_INSTALLED:
                flagCheckInstall = true;
                // The flag is cached for any successful reply, so the first-install check never
                // repeats. Only a reply of "0" counts as a new install and posts the install
                // event, with null label and value.
                Common.getPreferenceUtil(this).setValueString("INSTALLED_FLAG", "true");
                if (info.equals("0")) {
                    isInstalled = false;
                    initHitActionServer(mContext, "inappEvent", "installed", null, null, Util.ACTION_INSTALL);
                }
                break;
            case TYPE_ACTION_ACTIVITY_SERVER:
                Common.showLog("TYPE_ACTION_ACTIVITY_SERVER:" + reponseFullData);
                break;
            default:
                break;
        }
    }

    /**
     * Authen is launched for a result, so the outcome reaches the caller's onActivityResult with
     * the given requestCode.
     */
    public static void SignIn(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, Authen.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * FLAG_REGISTER is set after the launch call returns; the Login activity itself is created
     * later on the main thread.
     */
    public static void Register(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, Login.class);
        activity.startActivityForResult(intent, requestCode);
        Util.FLAG_REGISTER = 1;
    }

    /**
     * Clears the Facebook-login flag and the stored password before opening Login, while the
     * access token stays in place.
     */
    public static void changeAccount(Activity activity, int requestCode) {
        Common.getPreferenceUtil(activity).removeValueString(VTCString.LOGIN_VIA_FB);
        Common.getPreferenceUtil(activity).removeValueString(VTCString.PASSWORD);
        Intent intent = new Intent(activity, Login.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Requires mActivity. The popup fills the screen and takes focus, and both buttons only
     * dismiss it.
     */
    public static void showPopupSuccess(String point) {
        LinearLayout viewGroup = new LinearLayout(mActivity);
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.sdk_dl_notification, null);
        final PopupWindow pw = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        pw.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);

        Button btnExit = (Button) popupView.findViewById(R.id.btn_Exit);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        Button btnAccept = (Button) popupView.findViewById(R.id.btnOK);
        btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        TextView tvVang = (TextView) popupView.findViewById(R.id.tv_Vang);
        // The point string is shown as given, without formatting.
        tvVang.setText(point);
    }
}
