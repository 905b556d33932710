/*
 * Declares the callback contract through which a network request's outcome reaches the object that
 * started it, together with the endpoint paths callers pass to VtcConnection. An implementer, such
 * as an activity, hands itself to VtcConnection as listener and starts a request tagged with a
 * TypeActionConnection value. The outcome comes back through onPostExecuteSuccess or
 * onPostExecuteError carrying that same tag. This lets one listener switch on the tag to handle
 * several kinds of requests.
 */
package com.dorbetor.intecom.vtc.interfaces;

import com.dorbetor.intecom.vtc.enums.TypeActionConnection;

/**
 * Mỗi service sẽ hiện thực hàm này, sau khi thực hiện xong thì kết quả sẽ nối ra các hàm này.
 */
public interface RequestListener {
	/**
	 * Most values are paths starting with a slash. LOGIN, LOGIN_FB and LOGIN_GG hold the same
	 * path, and ActiveOtp appends URL-encoded parameters to it.
	 */
	public static final String API_CONNECTION_LOGIN = "/sdk/login";
	public static final String API_CONNECTION_LOGIN_FB = "/sdk/login";
	public static final String API_CONNECTION_LOGIN_GG = "/sdk/login";
	public static final String API_CONNECTION_AUTO_LOGIN = "/sdk/account/autologin";
	public static final String API_CONNECTION_REGISTER = "/sdk/user/registerVtc";
	public static final String API_CONNECTION_GET_BALANCE = "/sdk/account/balancevcoin";
	public static final String API_CONNECTION_WAP_INFO = "/sdk/account/wapinfo";
	public static final String API_CONNECTION_GET_ACCOUNT_DETAIL = "/sdk/account/detail";
	public static final String API_CONNECTION_CHANGE_PASSWORD = "/sdk/user/changepassword";
	public static final String API_CONNECTION_GET_PACKAGE_GAME = "/sdk/manage/game-packages";
	public static final String API_CONNECTION_GET_PACKAGE_NORMAL = "/sdk/manage/packagenormal";
	public static final String API_CONNECTION_GET_PACKAGE_MONTH_CARD = "/sdk/manage/packagemonthcard";
	public static final String API_CONNECTION_GET_PACKAGE_IAP = "/sdk/manage/packageiap";
	public static final String API_CONNECTION_CREATE_ORDER = "/sdk/transaction/createorderpayment";
	public static final String API_CONNECTION_UPDATE_PROFILE = "/sdk/account/updateprofile";
	public static final String API_CONNECTION_RESET_PASSWORD_PHONE = "/sdk/user/resetpassbyotp";
	public static final String API_CONNECTION_RESET_PASSWORD_EMAIL = "/sdk/user/resetpassbyemail";
	public static final String API_CONNECTION_PUSH_CONTENT = "/sdk/loginfogame/createloginforgame";
	/**
	 * GAME_PROFILE and GA_ID end with a slash, ready for a value to be appended after them.
	 */
	public static final String API_CONNECTION_GAME_PROFILE = "/sdk/manage/game-profile/";
	public static final String API_CONNECTION_GA_ID = "/sdk/manage/trackingid/";
	public static final String API_CONNECTION_HIT_ACTION_TO_SERVER ="/sdk/app/activity";
	public static final String API_CONNECTION_CHECK_INSTALLED = "/sdk/app/firstinstall";
	public static final String API_CONNECTION_GET_OTP_GUIDE ="/sdk/config/getallconfig/DESCRIPTION_OTP";
	/**
	 * Unlike the rest, both CONFIRM_RECEIVED_NOTI constants are full URLs rather than paths.
	 */
	public static final String API_CONNECTION_CONFIRM_RECEIVED_NOTI = "http://203.0.113.10:8182/pushnoti/push-notice/comfirm-notice-reveive";
	public static final String API_CONNECTION_CONFIRM_ORDER= "/sdk/transaction/gamepaymentiap";
	public static final String API_CONNECTION_REGISTER_V2 = "/sdk/user/registerVtcByMobile";
	public static final String API_CONNECTION_CONFIRM_RECEIVED_NOTI_REAL = "https://push.example/pushnoti/push-notice/comfirm-notice-reveive";
	public static final String API_CONNECTION_GET_SUCCESS_SECTION = "/sdk/report/transaction-history-success";
	public static final String API_CONNECTION_GET_REFUND_SECTION = "/sdk/report/transaction-history-refund";


	/**
	 * Receives the tag of the failed request and the server's error code as text. ActiveOtp
	 * compares errorcode with strings such as "-46" and shows msg to the user.
	 */
	public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg, String info, String reponseFullData);

	/**
	 * ActiveOtp and LoginOtp parse responseFullMessage as JSON: an array for the OTP guide, and an
	 * object for registration and login.
	 */
	public void onPostExecuteSuccess(TypeActionConnection keyType, String responseFullMessage, String reponseFullData);
}
