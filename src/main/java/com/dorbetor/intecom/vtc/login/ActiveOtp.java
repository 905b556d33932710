/*
 * Screen that collects a six-character OTP for a phone number, then either hands the code back or
 * uses it to finish a phone registration and sign the new account in. On creation it requests the
 * OTP guide text and reads the phone, password, captcha token and sign from the launching intent's
 * extras. With no password, a valid code is returned as the result. Otherwise registration runs as
 * two server calls, step 2 then step 3, where step 3 resends the extend value returned by step 2.
 * After step 3 succeeds it logs in with the same credentials, saves the session to preferences and
 * returns the login JSON with RESULT_OK.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lớp này dùng để set otp cho account
 */
public class ActiveOtp extends Activity implements View.OnClickListener, RequestListener{
	private EditText txtOtpCode;
	private RelativeLayout loutContentView;
	private TextView tvActiveTitle, tvGuideOTP, tvSMSPlus;
	private VtcConnection vtcConnection;
	private int height, width;
	/**
	 * Non-empty when the caller passes ACCOUNT_USING_NUMBER. initController then shows the update
	 * title and the masked number.
	 */
	private String accountUsingMobile = "";
	private String secureCode;
	/**
	 * Sent as "sign". It starts from the EXTEND extra and is replaced by the "extend" value of the
	 * step-2 response.
	 */
	private String extend;
	/**
	 * Registration stage sent to the server. It starts at 2 and becomes 3 after the first
	 * REGISTER_V2 success, and onPostExecuteSuccess branches on it.
	 */
	private int step = 2;
	private String username;
	/**
	 * Null when no PASSWORD extra is given, which makes onClick return the code instead of
	 * registering.
	 */
	private String password;
	private String token;
	private int countResend = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_otp_register);
		loutContentView = (RelativeLayout)findViewById(R.id.lout_Register_Otp_Content);
		initController();
	}

	private void initController(){
		// The activity is both context and listener, so every response for this connection arrives
		// in this class's onPostExecuteSuccess or onPostExecuteError.
		vtcConnection = new VtcConnection(ActiveOtp.this, ActiveOtp.this);
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE, RequestListener.API_CONNECTION_GET_OTP_GUIDE, false);
		Button btnActive = (Button)findViewById(R.id.btn_Active);
		btnActive.setOnClickListener(this);

		Button btnBack = (Button)findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);

		txtOtpCode = (EditText) findViewById(R.id.edit_OTP_Code);
		tvActiveTitle = (TextView)findViewById(R.id.tv_Active_Title);
		tvGuideOTP = (TextView)findViewById(R.id.tv_Otp_Guide);
		tvSMSPlus =(TextView)findViewById(R.id.tvSMSPlus);

		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// Bundle. Absent keys read as null.
		username = getIntent().getExtras().getString("PHONE_ACTIVE");
		password =getIntent().getExtras().getString("PASSWORD");
		token =getIntent().getExtras().getString("CAPTCHA_TOKEN");
		extend =getIntent().getExtras().getString("EXTEND");
		accountUsingMobile = getIntent().getExtras().getString("ACCOUNT_USING_NUMBER");
		// An existing account number switches the screen to update mode, with the masked number in
		// dark red. Otherwise it shows the generic description in black.
		if (accountUsingMobile != null && !accountUsingMobile.isEmpty()){
			tvActiveTitle.setText(getString(R.string.sdk_register_otp_titile_update));
			tvSMSPlus.setText(String.format(getString(R.string.sdk_all_login_smsplus), getTextShowUsername(accountUsingMobile)));
			tvSMSPlus.setVisibility(View.VISIBLE);
			tvSMSPlus.setTextColor(getApplicationContext().getResources().getColor(R.color.sdk_color_dark_red));
		}else{
			tvActiveTitle.setText(getString(R.string.sdk_register_otp_titile_new));
			tvSMSPlus.setText(getString(R.string.sdk_register_otp_desc));
			tvSMSPlus.setTextColor(getApplicationContext().getResources().getColor(R.color.sdk_black));
			tvSMSPlus.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Keeps the first three characters and replaces each remaining one with a star. For example, a
	 * 10-character number yields its first three digits plus seven stars. Input shorter than three
	 * characters makes substring throw.
	 */
	private String getTextShowUsername(String accountUsingMobile){
		String result =  accountUsingMobile.substring(0,3);
		int count = accountUsingMobile.length()-3;
		for (int i =0;i<count;i++){
			result = result + "*";
		}
		return result;
	}

	/**
	 * Opens a messaging app through ACTION_SENDTO with an smsto: URI and a prefilled body. The
	 * user still sends the message.
	 */
	private void sendSMS(String phoneNumber, String message)
	{
		Uri uri = Uri.parse("smsto:"+phoneNumber);
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
		smsIntent.putExtra("sms_body", message);
		startActivity(smsIntent);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.btn_Active) {
			// Kept in a field because the step-3 request, made from the step-2 response handler,
			// reuses it.
			secureCode = txtOtpCode.getText().toString().trim();
			boolean ok = onClickLogin(secureCode);
			// Without a password the caller only wants the code, so it is returned under
			// ACTIVE_OTP_CODE. With a password, registration is sent at the current step.
			if(ok && password == null){
				Intent it = new Intent();
				it.putExtra(VTCString.ACTIVE_OTP_CODE, secureCode);
				setResult(RESULT_OK, it);
				finish();
			} else if(ok){
				// step is 2 on the first press. After a step-2 success it stays 3, so a later
				// press resends step 3.
				verifyTokenOnServer(token,secureCode,step,extend);
			}
		}
	}

	/**
	 * Accepts exactly six characters of the trimmed code, without checking that they are digits.
	 * Empty input gets its own message before the length check.
	 */
	private boolean onClickLogin(String otp) {
		boolean valid = false;
		if(otp.equals("")){
			Crouton.makeText(this,getString(R.string.sdk_popup_loginotp_empty_otp) , Style.ALERT).show();
		} else if(otp.length() != 6){
			Crouton.makeText(this, "Mã xác thực OTP bao gồm 6 ký tự", Style.ALERT).show();
		} else{
			valid = true;
		}
		return valid;
	}

	/**
	 * Builds one registration body of device, tracking and account data and posts it to
	 * REGISTER_V2. Both steps use it and differ only in otp, step and sign.
	 */
	private void verifyTokenOnServer(String token, String otp,int step,String extend) {
		try{
			JSONObject requestRegister = new JSONObject();

			JSONObject jsonTrackingModel = new JSONObject();
			jsonTrackingModel.put("hitType", "event");
			jsonTrackingModel.put("category", "authen");
			jsonTrackingModel.put("action", "Register");
			jsonTrackingModel.put("label", "vtc");

			requestRegister.put("manufacture", Device.Manufacturer);
			requestRegister.put("modelName", Device.Model);
			requestRegister.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM+" "
					+ Device.AndroidVersion);
			requestRegister.put("operatingSystemVersion", Device.AndroidVersion);
			requestRegister.put("utm", Common.getPreferenceUtil(ActiveOtp.this).getValueString("url_install"));
			requestRegister.put("campaign", "");
			requestRegister.put("medium", "");
			requestRegister.put("source", "");
			// Putting null into an org.json JSONObject removes the key, so agency and email are
			// left out of the body.
			requestRegister.put("agency", null);
			requestRegister.put("clientId", VTCString.CLIENT_ID);
			requestRegister.put("accountName", username);				//So dien thoai dang ky
			requestRegister.put("deviceType", 4);
			requestRegister.put("deviceToken", VTCString.DEVICE_TOKEN); //Push Token
			requestRegister.put("password", password);				//Mat khau dang ky
			requestRegister.put("email", null);
			requestRegister.put("trackingModel", jsonTrackingModel);
			requestRegister.put("registerType", 2);				//Register by phone number
			requestRegister.put("serviceId", 100000);	//Service id
			requestRegister.put("clientIp", VTCString.DEVICE_IP);		//IP Device mobile
			requestRegister.put("version", VTCString.VERSION_NAME); //Version App;
			requestRegister.put("adsId", VTCString.AdsID);		//Device ADS
			requestRegister.put("screenResolution", VTCString.SCREEN_RESOLUTION);
			requestRegister.put("gameVersion", VTCString.VERSION_NAME);	//Version App;
			requestRegister.put("sdkVersion", VTCString.SDK_VERSION);
			requestRegister.put("bundleId", getPackageName());
			requestRegister.put("direct", Util.DOWNLOAD_TYPE);
			requestRegister.put("capchaToken", token);
			requestRegister.put("deviceDetail", Util.getDeviceDetailt());
			requestRegister.put("otp", otp);
			requestRegister.put("step", step);
			requestRegister.put("sign", extend);
			vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER_V2, requestRegister, RequestListener.API_CONNECTION_REGISTER_V2);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg, String info,
			String reponseFullData) {

		if(keyTypeConnection == TypeActionConnection.TYPE_ACTION_REGISTER_V2){
			// Error code "-46" shows the local sdk_so_dien_thoai_da_ton_tai message. Every other
			// error shows the server's msg.
			if(errorcode.equals("-46")){
				Crouton.makeText(this, getResources().getString(R.string.sdk_so_dien_thoai_da_ton_tai), Style.ALERT).show();
			}else{
				Crouton.makeText(this, msg, Style.ALERT).show();
			}
		}else{
			Crouton.makeText(this, msg, Style.ALERT).show();
		}
	}

	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
		JSONObject jsonUser = null;
		JSONArray jsonArray = null;
		switch (keyType){
			case TYPE_ACTION_GET_OTP_GUIDE:
				try {
					jsonArray = new JSONArray(response);
					// The guide is the configValue of the first array element. An empty array
					// makes get(0) throw JSONException, which is caught and leaves the guide text
					// unchanged.
					jsonUser = new JSONObject(jsonArray.get(0).toString());
					String otpGuide = jsonUser.optString("configValue");
					// Replaces the phrase "số SMS plus" with the PHONE_ACTIVE number before
					// rendering the text as HTML.
					tvGuideOTP.setText(Html.fromHtml(otpGuide.replace("số SMS plus", "số điện thoại "+getIntent().getExtras().getString("PHONE_ACTIVE"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TYPE_ACTION_REGISTER_V2:
				try {
					jsonUser = new JSONObject(response);
					Common.showLog("Register Response:-----"+jsonUser.toString());
					if(step == 2){
						// The first step returns a signature that confirms the registration in the next step;
						// it is kept so that a retry of the next step sends it again
						extend = jsonUser.optString("extend");
						// step is set to 3 before the call, so the next success takes the else
						// branch.
						step = 3;
						verifyTokenOnServer(token,secureCode,step,extend);
					} else {
						// Step-3 success records the af_complete_registration event and stores the
						// account name under FIRST_LOGIN, so initGetLogin sends first_login. It
						// then logs in with the registration credentials.
						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("af_complete_registration", 1);
						SDKManager.hitActivityAppsFlyer(ActiveOtp.this,"af_complete_registration",eventValue);
						Common.getPreferenceUtil(ActiveOtp.this).setValueString(VTCString.FIRST_LOGIN, jsonUser.optString("accountName"));
						Intent intent = new Intent();
						intent.putExtra("description", jsonUser.optString("description"));
						intent.putExtra("accountName", jsonUser.optString("accountName"));
						intent.putExtra("password", password);
						initGetLogin(username, password, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_ACTION_LOGIN:
				try {
					jsonUser = new JSONObject(response);
					Common.showLog("Login Response:-----"+jsonUser.toString());
					String accessToken = jsonUser.optString(VTCString.ACCESSTOKEN);
					// This local shadows the username field. It holds the name returned by the
					// server.
					String username = jsonUser.optString(VTCString.ACCOUNTNAME);
					Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, accessToken);
					Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, username);
					Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "0");
					Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));
					// Stores the session (access token, account name, authen type "0", account id)
					// and the game version before returning the raw login JSON under "jsonUser".
					Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);
					Intent it = new Intent();
					it.putExtra("jsonUser", response);
					setResult(RESULT_OK,it);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		default:
			break;
		}
	}

	/**
	 * The password is sent as an MD5 hash inside a URL-encoded query string appended to the login
	 * path. The call in this class passes null for secureType and secureCode.
	 */
	private void initGetLogin(String user, String password, String secureType, String secureCode) {
		Common.showLog("ActiveOTP: initGetLogin");
		String pwMd5 = HashUtil.md5(password);
		Map<String, String> requestLogin = new HashMap<String, String>();
		requestLogin.put("username", user);
		requestLogin.put("password", pwMd5);
		requestLogin.put("client_id",VTCString.CLIENT_ID );
		requestLogin.put("client_secret", VTCString.CLIENT_SECRET);
		requestLogin.put("grant_type", "password");
		requestLogin.put("service_id", "100000");
		requestLogin.put("authen_type", "0");
		requestLogin.put("model_name", Device.Model);
		requestLogin.put("manufacture", Device.Manufacturer);
		requestLogin.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM+" "
				+ Device.AndroidVersion);
		requestLogin.put("operating_system_version", Device.AndroidVersion);
		requestLogin.put("campaign", "");
		requestLogin.put("medium", "");
		requestLogin.put("source", "");
		requestLogin.put("agency", null);
		requestLogin.put("device_type", VTCString.DEVICE_TYPE);
		requestLogin.put("device_token", VTCString.DEVICE_TOKEN);
		requestLogin.put("hit_type", "event");
		requestLogin.put("event_category", "authen");
		requestLogin.put("event_action", "Login");
		requestLogin.put("event_label", "vtc");
		requestLogin.put("oauth_system_id", "3");

		requestLogin.put("client_ip", VTCString.DEVICE_IP);
		requestLogin.put("secure_type", secureType);
		requestLogin.put("secure_code", secureCode);
		requestLogin.put("game_version", VTCString.VERSION_NAME);
		requestLogin.put("ads_id", VTCString.AdsID);
		requestLogin.put("email", SDKManager.userModel.getEmail());
		requestLogin.put("sdk_version", VTCString.SDK_VERSION);
		requestLogin.put("utm", Common.getPreferenceUtil(ActiveOtp.this).getValueString("url_install"));
		requestLogin.put("bundle_id", getPackageName());
		requestLogin.put("direct",Util.DOWNLOAD_TYPE+"");
		// first_login is added only when FIRST_LOGIN is non-empty and equals this user, as right
		// after step 3 stored the same accountName.
		if (! Common.getPreferenceUtil(ActiveOtp.this).getValueString(VTCString.FIRST_LOGIN).equals("") && Common.getPreferenceUtil(ActiveOtp.this).getValueString(VTCString.FIRST_LOGIN).equals(user))
		{
			requestLogin.put("first_login", "1");
			Common.showLog("first_login");
		}
		Common.showLog("Login VTC:" + user);
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, RequestListener.API_CONNECTION_LOGIN + VtcHttpConnection.urlEncodeUTF8(requestLogin));
	}
}
