/*
 * Holds the JSON key names used in requests and responses, plus static helpers that pull status
 * fields out of a response body. The keys come in a camelCase group, whose constant names mostly
 * end in _J, and a snake_case group without that suffix. Each helper parses its input anew with
 * JSONObject and reads one field with an opt getter. On text that is not valid JSON or an absent
 * field, a helper returns a default ("" or false) instead of throwing JSONException. Calling
 * several helpers on one body parses it once per call.
 */
package com.dorbetor.intecom.vtc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

    public static final String API_PARAMETER_TRACKING_MODEL_J = "trackingModel";
    public static final String API_ADDRESS_J = "address";
    public static final String API_BIRTHDAY_J = "birthday";
    /**
     * API_AUTHEN_TYPE_J and API_PARAMETER_AUTHEN_TYPE_J both hold "authenType", so either name
     * yields the same key.
     */
    public static final String API_AUTHEN_TYPE_J = "authenType";
    public static final String API_PARAMETER_AUTHEN_TYPE_J = "authenType";
    public static final String API_PARAMETER_EVENT_ACTION_J = "eventAction";
    public static final String API_PARAMETER_EVENT_CATEGORY_J = "eventCategory";
    public static final String API_PARAMETER_EVENT_LABEL_J = "eventLabel";
    public static final String API_PARAMETER_HIT_TYPE_J = "hitType";
    public static final String API_PARAMETER_GA_TRACKING_ID_J = "gaTrackingId";
    public static final String API_PARAMETER_GA_CLIENT_ID_J = "gaClientId";
    public static final String API_PARAMETER_ACCOUNT_ID_J = "accountId";
    public static final String API_PARAMETER_ACCOUNT_NAME_J = "accountName";
    /**
     * This constant's name says DEVICE_ID, but its value is "deviceToken", the same text as
     * API_DEVICE_TOKEN_J on the next line.
     */
    public static final String API_PARAMETER_DEVICE_ID_J = "deviceToken";
    public static final String API_DEVICE_TOKEN_J = "deviceToken";
    public static final String API_PARAMETER_GAME_VERSION_J = "gameVersion";
    public static final String API_PARAMETER_SDK_VERSION_J = "sdkVersion";
    public static final String API_PARAMETER_OS_TYPE_J = "osType";
    public static final String API_PARAMETER_DEVICE_TYPE_J = "deviceType";
    public static final String API_PARAMETER_OPERATING_SYSTEM_J = "operatingSystem";
    public static final String API_PARAMETER_OPERATING_SYSTEM_VERSION_J = "operatingSystemVersion";
    public static final String API_PARAMETER_MANUFACTURE_J = "manufacture";
    public static final String API_PARAMETER_MODEL_NAME_J = "modelName";
    public static final String API_PARAMETER_CLIENT_IP_J = "clientIp";
    public static final String API_PARAMETER_PAGE_J = "page";
    public static final String API_PARAMETER_EXTEND_DATA_J = "extendData";
    public static final String API_PARAMETER_REQUEST_DATA_J = "requestData";
    public static final String API_PARAMETER_SIZE_J = "size";
    public static final String API_PARAMETER_SOURCE_J = "source";
    public static final String API_PARAMETER_MEDIUM_J = "medium";
    public static final String API_PARAMETER_CATEGORY_J = "category";
    public static final String API_PARAMETER_ACTION_J = "action";
    public static final String API_PARAMETER_LABEL_J = "label";
    public static final String API_PARAMETER_DIRECT_J = "direct";
    public static final String API_PARAMETER_CAMPAIGN_J = "campaign";
    public static final String API_PARAMETER_ADS_ID_J = "adsId";
    public static final String API_PARAMETER_NEW_PASS_J = "newPassword";
    public static final String API_PARAMETER_OLD_PASS_J = "oldPassword";
    public static final String API_WARD_ID_J = "wardId";
    public static final String API_DISTRIC_ID_J = "districtId";
    public static final String API_LOCATION_ID_J = "locationId";
    public static final String API_PACKAGE_ID_J = "packageId";
    public static final String API_PACKAGE_NAME_J = "packageName";
    /**
     * The ORDER_ID name maps to the key "transactionIAP"; API_PARAMETER_ORDER_NO_J is the one
     * holding "orderNo".
     */
    public static final String API_PARAMETER_ORDER_ID_J = "transactionIAP";
    public static final String API_PARAMETER_ORDER_NO_J = "orderNo";
    public static final String API_RECEIPT_DATA_J = "receiptData";
    public static final String API_RECEIPT_TRANSACTION_ID_J = "relatedTransactionId";
    public static final String API_PRODUCT_ID_J = "productId";
    public static final String API_PURCHASE_DATE_J = "purchaseDate";
    public static final String API_MOBILE_J = "mobile";
    public static final String API_GENDER_J = "gender";
    public static final String API_USER_NAME_J = "userName";
    public static final String API_FULL_NAME_J = "fullName";
    public static final String API_PARAMETER_AGENCY_J = "agency";
    public static final String API_SERVER_GAME = "serverGame";
    public static final String API_PARAMETER_VALUE_J = "value";
    /**
     * These constants without the _J suffix repeat the values of API_PARAMETER_AGENCY_J,
     * _CAMPAIGN_J, _SOURCE_J, _DIRECT_J and _MEDIUM_J above, so either name yields the same key.
     */
    public static final String API_PARAMETER_AGENCY = "agency";
    public static final String API_PARAMETER_CAMPAIGN = "campaign";

    public static final String API_PARAMETER_SOURCE = "source";
    public static final String API_PARAMETER_DIRECT = "direct";
    public static final String API_PARAMETER_MEDIUM = "medium";
    public static final String API_PARAMETER_AMOUNT_J = "amount";

    public static final String API_TYPE_IAP_J = "typeIAP";

    public static final String API_FROM_IP_J = "fromIp";
    public static final String API_TO_ACCOUNT_NAME_J = "toAccountName";
    public static final String API_PARAMETER_SECURE_CODE_J = "secureCode";
    public static final String API_PARAMETER_SECURE_TYPE_J = "secureType";
    public static final String API_PARAMETER_SERVICE_ID_J = "serviceId";
    public static final String API_PARAMETER_EMAIL_J = "email";

    public static final String API_PARAMETER_ACTIVITY_TYPE_J = "activityType";
    public static final String API_PARAMETER_ACTIVITY_TYPE_EXTEND_J = "activityTypeExtend";

    public static final String API_BILLING_ACCESS_TOKEN_J = "billingAccessToken";

    public static final String API_PARAMETER_OAUTH_SYSTEM_ID_J = "oauthSystemId";
    /**
     * These are OAuth client fields in camelCase; their snake_case counterparts client_id,
     * client_secret and oauth_system_id appear further down.
     */
    public static final String API_PARAMETER_CLIENT_SECRET_J = "clientSecret";
    public static final String API_PARAMETER_CLIENT_ID_J = "clientId";
    /**
     * Same value as SIGN further down.
     */
    public static final String API_SIGN_J = "sign";


    public static final String API_PARAMETER_BUNDLE_ID_J = "bundleId";


    /**
     * API_PARAMETER_VER below also holds "version".
     */
    public static final String API_PARAMETER_VERSION_NAME = "version";

    /**
     * From here the keys are mostly snake_case, for example "bundle_id" against the camelCase
     * "bundleId" above; the two spellings are distinct JSON keys, so swapping one constant for its
     * twin changes the field name sent or read.
     */
    public static final String API_PARAMETER_USERNAME = "username";
    public static final String API_PARAMETER_PASSWORD = "password";
    public static final String API_PARAMETER_PHONE = "phone";
    /**
     * Same text as API_PARAMETER_EMAIL_J, since "email" has no separate snake form.
     */
    public static final String API_PARAMETER_EMAIL = "email";
    public static final String API_PARAMETER_BUNDLE_ID = "bundle_id";
    public static final String API_PARAMETER_AUTHEN_TYPE = "authen_type";
    public static final String API_PARAMETER_DEVICE_TYPE = "device_type";
    /**
     * This is the snake_case counterpart of API_PARAMETER_DEVICE_ID_J; again the DEVICE_ID name
     * holds a token key.
     */
    public static final String API_PARAMETER_DEVICE_ID = "device_token";

    public static final String API_PARAMETER_OPERATING_SYSTEM = "operating_system";
    public static final String API_PARAMETER_OPERATING_SYSTEM_VERSION = "operating_system_version";

    public static final String API_PARAMETER_AUTO_AUTHEN = "auto_authen";

    public static final String API_PARAMETER_UTM = "utm";

    /**
     * API_PARAMETER_UTM and API_PARAMETER_UTM_J hold the same "utm".
     */
    public static final String API_PARAMETER_UTM_J = "utm";

    public static final String API_PARAMETER_UTM_SOURCE = "utm_source";
    public static final String API_PARAMETER_UTM_MEDIUM = "utm_medium";
    public static final String API_PARAMETER_UTM_CAMPAIGN = "utm_campaign";
    public static final String API_PARAMETER_AUTHEN_SOCIAL = "authen_social";
    /**
     * Key read by getAuthToken.
     */
    public static final String API_PARAMETER_AUTH_TOKEN = "auth_token";
    public static final String API_PARAMETER_ACCESS_TOKEN = "access_token";
    /**
     * Every status helper reads this code field: getStatusSuccess compares it with 200 and
     * getStatusErrorCode returns it as text.
     */
    public static final String API_PARAMETER_ERROR_CODE = "error";
    /**
     * This constant also holds "error", so reading this key gives the status code, not a separate
     * success flag.
     */
    public static final String API_PARAMETER_SUCCESS = "error";
    /**
     * Key read by getStatusMsg; KEY_NOTI_MESSAGE holds the same text.
     */
    public static final String API_PARAMETER_MESSAGE = "message";
    /**
     * Key read by getResponse.
     */
    public static final String API_PARAMETER_INFO = "info";
    public static final String API_PARAMETER_PACKAGE_KEY = "package_key";
    public static final String API_PARAMETER_SERVICE_ID = "service_id";
    public static final String API_PARAMETER_CLIENT_ID = "client_id";
    public static final String API_PARAMETER_CLIENT_SECRET = "client_secret";
    public static final String API_PARAMETER_OAUTH_SYSTEM_ID = "oauth_system_id";
    public static final String API_PARAMETER_CLIENT_IP = "client_ip";
    public static final String API_PARAMETER_GAME_VERSION = "game_version";
    public static final String API_PARAMETER_SDK_VERSION = "sdk_version";
    public static final String API_PARAMETER_MODEL_NAME = "model_name";
    public static final String API_PARAMETER_MANUFACTURE = "manufacture";
    public static final String API_PARAMETER_EVENT_ACTION = "event_action";
    public static final String API_PARAMETER_EVENT_LABEL = "event_label";
    public static final String API_PARAMETER_EVENT_CATEGORY = "event_category";
    public static final String API_PARAMETER_HIT_TYPE = "hit_type";
    public static final String API_PARAMETER_ADS_ID = "ads_id";
    public static final String API_PARAMETER_OS_TYPE = "os_type";
    public static final String API_PARAMETER_VER = "version";
    public static final String API_PARAMETER_NAME = "name";
    public static final String API_PARAMETER_UUID = "uuid";
    public static final String API_PARAMETER_DLL = "dll";
    public static final String API_PARAMETER_DEX = "dex";
    public static final String API_PARAMETER_ARM = "arm";
    public static final String API_PARAMETER_X86 = "x86";
    public static final String API_PARAMETER_IS_ROOT = "root";
    /**
     * This is a camelCase value even though it sits among snake_case keys.
     */
    public static final String API_PARAMETER_SCREEN_RESOLUTION = "screenResolution";
    public static final String API_PARAMETER_GRANT_TYPE = "grant_type";
    public static final String API_PARAMETER_GA_CLIENT_ID = "gaclient_id";
    public static final String API_PARAMETER_GA_TRACKING_ID = "gatracking_id";

    public static final String API_PARAMETER_SECURE_CODE = "secure_code";
    public static final String API_PARAMETER_SECURE_TYPE = "secure_type";
    public static final String API_PARAMETER_FIRST_LOGIN = "first_login";
    public static final String PAYMENT_PARAMETER_NORMAL = "normal";

    public static final String API_PARAMETER_REGISTER_TYPE = "registerType";

    public static final String OTP = "otp";

    public static final String SIGN = "sign";

    public static final String DEVICE_DETAIL = "deviceDetail";

    /**
     * The key text is spelled "capchaToken", and any request or response built with this constant
     * uses exactly that spelling.
     */
    public static final String CAPTCHA_TOKEN = "capchaToken";

    public static final String API_PARAMETER_RESSPONSE_DATA = "responseData";

    /**
     * The SNT name holds the key "signature", which is distinct from the "sign" key of SIGN and
     * API_SIGN_J.
     */
    public static final String API_PARAMETER_SNT = "signature";
    public static final String STEP = "step";

    public static final String PAYMENT_HISTORY = "showTransactionHistory";

    /**
     * These are fields of a notification payload; KEY_NOTI_ACCOUNT_NAME, KEY_NOTI_CLIENT_ID and
     * KEY_NOTI_ACCOUNT_ID share their text with API_PARAMETER_ACCOUNT_NAME_J,
     * API_PARAMETER_CLIENT_ID_J and API_PARAMETER_ACCOUNT_ID_J, and KEY_NOTI_URL_BIG_PICTURE is
     * just "url".
     */
    public static final String KEY_NOTI_TIME = "time";
    public static final String KEY_NOTI_ACCOUNT_NAME = "accountName";
    public static final String KEY_NOTI_CLIENT_ID = "clientId";
    public static final String KEY_NOTI_MESSAGE = "message";
    public static final String KEY_NOTI_TITLE = "title";
    public static final String KEY_NOTI_URL_BIG_PICTURE = "url";
    public static final String KEY_NOTI_TITLE_BIG_PICTURE = "titleBigPicture";
    public static final String KEY_NOTI_ACCOUNT_ID = "accountId";
    public static final String KEY_NOTI_NOTICE_ID = "noticeId";
    public static final String EXTEND = "extend";

    /**
     * These are payment fields; PAYMENT_PARAMETER_NAME holds "title", the same key as
     * KEY_NOTI_TITLE, and PAYMENT_PARAMETER_MONTHCARD holds "monthly".
     */
    public static final String PAYMENT_PARAMETER_PACKAGE = "packages";
    public static final String PAYMENT_PARAMETER_GUIDE_URL = "guideUrl";
    public static final String PAYMENT_PARAMETER_WAP_URL = "wapUrl";
    public static final String PAYMENT_PARAMETER_TERM_CONTENT = "termContent";
    public static final String PAYMENT_PARAMETER_TERM_TITLE = "termTitle";
    public static final String PAYMENT_PARAMETER_GUIDE_TITLE = "guideTitle";
    public static final String PAYMENT_PARAMETER_NAME = "title";
    public static final String PAYMENT_PARAMETER_GUIDE_CONTENT = "guideContent";
    public static final String PAYMENT_PARAMETER_POLICY_URL = "policyUrl";
    public static final String PAYMENT_PARAMETER_MONTHCARD = "monthly";

    public static final String PAYMENT_PARAMETER_VCOIN = "vcoin";
    public static final String PAYMENT_PARAMETER_IAP = "inAppPurchase";

    public static final String KEY_PREFERER_CONFIRM_IAP_HASHMAP = "hashmapIap";
    public static final String KEY_PREFERER_CONFIRM_IAP_OBJ = "objIap";
    public static final String KEY_PREFERER_CONFIRM_IAP_ACCESS_TOKEN = "accessTokenIap";

    /**
     * Returns true when the "error" field of the json equals 200.
     *
     * @param strJson
     *            : json text.
     * @return status
     */
    public static boolean getStatusSuccess(String strJson) {

        int status = 40000;
        boolean isSucess = false;
        try {
            JSONObject jStatus = new JSONObject(strJson);
            // optInt yields 0 when "error" is missing or not numeric, and it converts a numeric
            // string, so {"error":200} and {"error":"200"} both give 200 while {} gives 0.
            status = jStatus.optInt(API_PARAMETER_ERROR_CODE);
            // Only exactly 200 counts as success; 201 or 0 return false, and so does text that
            // fails to parse, because isSucess keeps its false start value.
            if (status == 200) {
                isSucess = true;
            } else {
                isSucess = false;
            }
        } catch (JSONException e) {
        }
        return isSucess;
    }

    /**
     * Returns the "message" field of the json.
     *
     * @param strJson
     *            : json text.
     * @return Message
     */
    public static String getStatusMsg(String strJson) {
        String message = "";
        try {
            JSONObject jMessage = new JSONObject(strJson);
            // optString returns "" for a missing field and the text form of a non-string value, so
            // {"message":5} gives "5".
            message = jMessage.optString(API_PARAMETER_MESSAGE);
        } catch (JSONException e) {
        }
        return message;
    }

    /**
     * Returns the "error" field of the json as text.
     *
     * @param strJson
     *            : json text.
     * @return error code
     */
    public static String getStatusErrorCode(String strJson) {
        String errorCode = "";
        try {
            JSONObject jErrorCode = new JSONObject(strJson);
            // The status code comes back as text: {"error":200} gives "200" and {"error":404}
            // gives "404", while a missing field or unparseable input gives "".
            errorCode = jErrorCode.optString(API_PARAMETER_ERROR_CODE);
        } catch (JSONException e) {
        }
        return errorCode;
    }

    /**
     * Returns the "info" field of the json.
     *
     * @param strJson
     *            : json text.
     * @return info
     */
    public static String getResponse(String strJson) {
        String message = "";
        try {
            JSONObject jStatus = new JSONObject(strJson);
            // optString never gives null, so only the emptiness test decides; an absent or empty
            // "info" leads to "", and a nested object or array comes back as its JSON text.
            if (jStatus.optString(API_PARAMETER_INFO) != null
                    && !jStatus.optString(API_PARAMETER_INFO).isEmpty()) {
                message = jStatus.optString(API_PARAMETER_INFO);
            } else {
                message = "";
            }
        } catch (JSONException e) {
        }
        return message;
    }


    /**
     * Returns the "auth_token" field as text, or "" when it is absent or the input does not parse;
     * like the other helpers it reads only the top level, so a token nested under "info" is not
     * found.
     */
    public static String getAuthToken(String strJson) {
        String authToken = "";
        try {
            JSONObject jStatus = new JSONObject(strJson);
            authToken = jStatus.optString(API_PARAMETER_AUTH_TOKEN);
        } catch (JSONException e) {
        }
        return authToken;
    }

}
