package com.dorbetor.intecom.vtc.util;

import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.tracking.SDKManager;

// Stands for the SDK's global switches and values shared by the screens.
public class Util {

    /** SDKManager.ENVIRONMENT_SANDBOX (0) or SDKManager.ENVIRONMENT_REAL (1); picks the base URL. */
    public static int LIB_STATUS = SDKManager.ENVIRONMENT_SANDBOX;
    /**
     * Sets how account changes are allowed. It starts from SDKManager.ALLOW_CHANGE_ACCOUNT, and
     * this copy can be changed at run time.
     */
    public static int LIB_ALLOW_CHANGE_ACCOUNT = SDKManager.ALLOW_CHANGE_ACCOUNT;
    /** 1 when the login screen must open the register screen first. */
    public static int FLAG_REGISTER = 0;
    /** 0 store build, 1 direct-download build. */
    public static int DOWNLOAD_TYPE = 0;
    public static int PAYMENT_TYPE_SECURE = 0;
    public static String CODE_VERSION = "";
    public static String GAME_VERSION = "";
    /** reCAPTCHA site key of the register screens. */
    public static String SITE_KEY = "sdk-recaptcha-site-key";
    /** activityType of the first-install event. */
    public static final int ACTION_INSTALL = 1;
    /**
     * Request code for the re-login result. It must differ from the other request codes the same
     * activity starts screens with.
     */
    public static final int REQUEST_CODE_RELOGIN = 6;

    /**
     * Short handset description sent as "deviceDetail" with the phone register steps.
     */
    public static String getDeviceDetailt() {
        // Single spaces join the parts, so Manufacturer "M", Model "X1" and AndroidVersion "13"
        // give "M X1 Android 13". A null field appears as the text "null".
        return Device.Manufacturer + " " + Device.Model + " Android " + Device.AndroidVersion;
    }
}
