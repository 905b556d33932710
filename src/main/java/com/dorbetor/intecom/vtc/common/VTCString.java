package com.dorbetor.intecom.vtc.common;

// Stands for the SDK's shared strings: server base URLs, preference keys, reply field names,
// manifest config names and the device/app values collected at start.
public class VTCString {

    /** Server base URLs; Util.LIB_STATUS picks one (sandbox over plain http, real over https). */
    public static final String URL_SANDBOX = "http://sandbox-sdk.example";
    public static final String URL_REAL = "https://api-sdk.example";

    /** Preference keys */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * Changing the text of any key here leaves values stored under the old text unreachable.
     */
    public static final String USER_NAME = "USER_NAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String AUTHEN_TYPE = "AUTHEN_TYPE";
    public static final String FIRST_LOGIN = "FIRST_LOGIN";
    public static final String LOGIN_VIA_FB = "LOGIN_VIA_FB";
    /** Both a preference key and the login reply field. */
    public static final String ACCOUNT_ID = "accountId";

    /** Login reply fields (inside "info") */
    public static final String ACCESSTOKEN = "accessToken";
    /**
     * Reply field names must match the server's text exactly, case included; accessToken and
     * ACCESS_TOKEN are different strings.
     */
    public static final String ACCOUNTNAME = "accountName";
    public static final String GAME_VERSION = "gameVersion";

    /** Intent extras between the OTP screens */
    public static final String SECURE_CODE = "secure_code";
    /**
     * The text must be the same on the screen that puts an extra and the one that reads it.
     */
    public static final String SECURE_TYPE = "secure_type";
    public static final String ACTIVE_OTP_CODE = "active_otp_code";

    /** Push notification: confirmation types and the extras put on the launch intent */
    public static final String NOTI_RECEIVED = "received";
    public static final String NOTI_CLICKED = "clicked";
    public static final String NOTI_INTENT_KEY_ACCOUNT_ID = "noti_account_id";
    public static final String NOTI_INTENT_KEY_ACCOUNT_NAME = "noti_account_name";
    public static final String NOTI_INTENT_KEY_TIME = "noti_time";
    public static final String NOTI_INTENT_KEY_ID = "noti_id";
    public static final String NOTI_INTENT_KEY_CLIENT_ID = "noti_client_id";

    /** Manifest meta-data names read with Common.getConfigValue */
    public static final String CONFIG_CLIENT_ID = "vtc_client_id";
    /**
     * Read through getConfigValue, these arrive as text, e.g. an integer 1 as "1", or as null when
     * absent.
     */
    public static final String CONFIG_CLIENT_ID_EN = "vtc_client_id_en";
    public static final String CONFIG_CLIENT_SECRET_KEY = "vtc_client_secret";
    public static final String CONFIG_NOTIFICATION = "vtc_notification_mode";
    public static final String CONFIG_DIRECT_DOWNLOAD = "vtc_direct_download";
    public static final String CONFIG_UTM = "vtc_utm";
    public static final String CONFIG_APPSFLYER_DEV_KEY = "vtc_appsflyer_key";
    public static final String CONFIG_GCM_ID = "vtc_gcm_id";

    /** App and config values filled at start */
    public static String SDK_VERSION = "2.0.18";
    /**
     * Each starts as "", not null, until start-up sets it.
     */
    public static String VERSION_NAME = "";
    public static String PACKAGE_NAME = "";
    public static String CLIENT_ID = "";
    public static String CLIENT_SECRET = "";
    public static String GCM_ID = "";
    public static String DEV_KEY = "";
    public static String UTM = "";
    public static String UTM_DIRECT = "";
    public static String AdsID = "";
    public static String SERVER_GAME = "";
    public static String EXTENTIONDATA = "";

    /** Device values */
    public static String DEVICE_TYPE = "4";
    public static String DEVICE_OPERATING_SYSTEM = "Android";
    public static String DEVICE_OPERATING_SYSTEM_VERSION = "";
    public static String DEVICE_MANUFACTURE = "";
    public static String DEVICE_MODEL_NAME = "";
    public static String DEVICE_IP = "";
    public static String DEVICE_TOKEN = "";
    public static String SCREEN_RESOLUTION = "";

    /** APK integrity values (cuscontent.Function, Root) */
    public static String SNT = "";
    public static String VER = "";
    public static String IS_ROOT = "";
    public static String DEX = "";
    public static String DLL = "";
    public static String LIBARM = "";
    public static String LIBX86 = "";
}
