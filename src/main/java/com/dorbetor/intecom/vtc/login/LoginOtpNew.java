/*
 * Collects a one-time code for a username and password passed in as intent extras, then sends a
 * login request that carries both. On creation it asks the server for guide text, and on confirm
 * it sends the login request. Replies arrive through the RequestListener callbacks, which branch
 * on the TypeActionConnection type. A successful login writes the access token, account name and
 * account id to preferences, then returns the raw response to the caller with RESULT_OK. Back
 * returns RESULT_CANCELED, and the register footer returns result code 2.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class LoginOtpNew extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RequestListener {
	private LinearLayout loutContentView;
	private Context mContext;
	private EditText txtOtpCode;
	private TextView tvGuideOTP;
	private VtcConnection vtcConnection;
	private String secureCode;
	private String username;
	private String password;
	private int width, height;
	/**
	 * Sent as secure_type; stays "1" unless onItemSelected replaces it with the selected position
	 * plus one, so position 0 gives "1" and position 2 gives "3".
	 */
	private String secureType = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_otp_login);
		mContext = this;
		loutContentView 	= (LinearLayout) findViewById(R.id.lout_OTP_Container);
		// The returned map must hold both "width" and "height", because unboxing a missing entry
		// into an int throws NullPointerException.
		Map<String, Integer> sizes = Common.getOrientation(this, loutContentView);
		width = sizes.get("width");
		height = sizes.get("height");
		// Passing this as the listener routes every reply from this connection to
		// onPostExecuteSuccess or onPostExecuteError.
		vtcConnection = new VtcConnection(this, this);
		initController();
	}
	private void initController() {
		// The guide request goes out first; its reply is handled in onPostExecuteSuccess under
		// TYPE_ACTION_GET_OTP_GUIDE and written into tvGuideOTP.
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE, "/sdk/config/getallconfig/DESCRIPTION_OTP", false);
		// getExtras() returns null when the launching intent has no extras, so callers must always
		// supply "username" and "password" or this throws.
		username = getIntent().getExtras().getString("username");
		password = getIntent().getExtras().getString("password");
		// Button 
		Button btnConfirm = (Button) findViewById(R.id.btn_Confirm);
		btnConfirm.setOnClickListener(this);
		Button btnBack		= (Button) findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);
		txtOtpCode = (EditText) findViewById(R.id.edit_OTP_Code);
		tvGuideOTP = (TextView) findViewById(R.id.tv_Otp_Guide);
	}
	private void sendSMS(String phoneNumber, String message) {
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", message);
		startActivity(it);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (id == R.id.btn_Confirm) {
			// onClickLogin both validates the input and stores the trimmed code in secureCode,
			// which initGetLogin then sends; nothing is sent while the field is empty.
			if(onClickLogin()) {
				// Login
				initGetLogin(username, password, secureType, secureCode);
			}
		// Register Footer
		} else if (id == R.id.tv_Register_Footer) {
			setResult(2);
			finish();
		}
	}
	/**
	 * Verify the OTP input
	 * @return true if an OTP code was entered
	 */
	private boolean onClickLogin()
	{
		// Trimming makes input of only spaces count as empty and be rejected.
		secureCode = txtOtpCode.getText().toString().trim();
		if(secureCode.equals("")) {
			Crouton.makeText(this, getString(R.string.sdk_popup_loginotp_empty_otp), Style.ALERT).show();
			return false;
		} 
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		secureType = String.valueOf(position + 1);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	@Override
	public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info, String reponseFullData) {
		// Errors from any other request, such as the guide fetch, are ignored without a message.
		if (keyType == TypeActionConnection.TYPE_ACTION_LOGIN) {
			Crouton.makeText(this, msg, Style.ALERT).show();
		}
	}
	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
		switch (keyType) {
		case TYPE_ACTION_LOGIN:
			try {
				JSONObject jsonUser = new JSONObject(response);
				Common.showLog("Login Response received");
				// optString yields an empty string for a missing key, so absent fields are saved
				// as empty strings instead of throwing.
				String accessToken = jsonUser.optString(VTCString.ACCESSTOKEN);
				// This local shadows the field, so the account name returned by the server is
				// saved, not the name the user typed.
				String username = jsonUser.optString(VTCString.ACCOUNTNAME);
				// save AccessToken into preferences
				Common.getPreferenceUtil(LoginOtpNew.this).setValueString(
						VTCString.ACCESS_TOKEN, accessToken);
				// save Username into preferences
				Common.getPreferenceUtil(LoginOtpNew.this).setValueString(
						VTCString.USER_NAME, username);
				// Authentication type "0" matches the authen_type sent in the login request.
				Common.getPreferenceUtil(LoginOtpNew.this).setValueString(
						VTCString.AUTHEN_TYPE, "0");
				// AccountID
				Common.getPreferenceUtil(LoginOtpNew.this).setValueString(
						VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));

				// Util.GAME_VERSION is static, so the value read here is visible to any other code
				// that reads it after this login.
				Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);
				// Return the login response
				Intent intent = new Intent();
				// The caller gets the full unparsed login JSON under the key "jsonUser".
				intent.putExtra("jsonUser", response);
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				// On a parse failure no result is set and the activity stays open without telling
				// the user.
				e.printStackTrace();
			}
			break;
		case TYPE_ACTION_GET_OTP_GUIDE:
			try {
				
				JSONArray jsonArray = new JSONArray(response);
				
				// Only the first array element is used; an empty array makes get(0) throw
				// JSONException, which the catch below absorbs, leaving the guide text unchanged.
				JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
				String otpGuide = jsonObject.optString("configValue");
				// configValue is treated as HTML, so its markup is rendered rather than shown
				// literally.
				tvGuideOTP.setText(Html.fromHtml(otpGuide));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}
	// Login
		private void initGetLogin(String user, String password, String secureType, String secureCode) {
			Common.showLog("LoginOTP New");
			// The password is sent as its HashUtil.md5 digest, never as the typed text.
			String pwMd5 = HashUtil.md5(password);

			Map<String, String> requestLogin = new HashMap<String, String>();
			requestLogin.put("username", user);
			requestLogin.put("password", pwMd5);
			requestLogin.put("client_id", VTCString.CLIENT_ID);
			requestLogin.put("client_secret", VTCString.CLIENT_SECRET);
			requestLogin.put("grant_type", "password");
			requestLogin.put("service_id", "100000");
			requestLogin.put("authen_type", "0");
			requestLogin.put("model_name", Device.Model);

			requestLogin.put("manufacture", Device.Manufacturer);
			requestLogin.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " "
					+ Device.AndroidVersion);
			requestLogin.put("operating_system_version", Device.AndroidVersion);
			
			// Campaign, medium and source are always sent empty from this screen.
			requestLogin.put("campaign", "");
			// Medium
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
			// The OTP type and code travel with the normal credentials in a single request; there
			// is no separate verification call.
			requestLogin.put("secure_type", secureType);
			requestLogin.put("secure_code", secureCode);
			requestLogin.put("game_version", VTCString.VERSION_NAME);
			requestLogin.put("ads_id", VTCString.AdsID);
			// SDKManager.userModel is a static that must already be set, or getEmail() throws.
			requestLogin.put("email", SDKManager.userModel.getEmail());
			requestLogin.put("sdk_version", VTCString.SDK_VERSION);
			requestLogin.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
			requestLogin.put("bundle_id", getPackageName());
			requestLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
			
			// first_login=1 is added only when the stored first-login name equals this user;
			// otherwise the key is left out of the request entirely.
			if (Common.getPreferenceUtil(this).getValueString(
					VTCString.FIRST_LOGIN) != ""
					&& Common.getPreferenceUtil(this).getValueString(
							VTCString.FIRST_LOGIN).equals(user)) {
				requestLogin.put("first_login", "1");
				Common.showLog("first_login");
			}
			// Only the key names are logged, so values such as the hashed password and client
			// secret do not reach the log.
			Common.showLog("Login VTC:"+requestLogin.keySet().toString());
			// The map is URL-encoded by VtcHttpConnection.urlEncodeUTF8 and appended to the path;
			// the reply comes back as TYPE_ACTION_LOGIN.
			vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(requestLogin));
		}

}
