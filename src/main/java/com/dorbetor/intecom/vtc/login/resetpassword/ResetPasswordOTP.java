/*
 * Handles the last step of the reset, in one of two modes picked by the "otptype" extra. "Phone"
 * shows the new-password fields and sends the code and the new password to resetpassbyotp. Any
 * other value asks for an e-mail address in the code field and sends it to resetpassbyemail. All
 * network calls go through one VtcConnection, whose answers come back to onPostExecuteSuccess or
 * onPostExecuteError keyed by TypeActionConnection. Setup also fetches the OTP guide text. Footers
 * end the screen with 2 or -2 for ResetPasswordType to relay.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordOTP extends Activity implements View.OnClickListener, RequestListener {

	private EditText password, confirmPassword;
	private EditText otpCode;
	private LinearLayout loutOTP;
	/**
	 * Created in initController with this activity as listener, and used for the guide fetch and
	 * both reset requests.
	 */
	private VtcConnection vtcConnection;
	private TextView tvError, tvGuide;
	/**
	 * "Phone" selects phone mode. Any other value, such as "Email", selects e-mail mode.
	 */
	private String type = "";
	private String username = "";

	private int width, height;

	/**
	 * When true, the next tap on the eye icon shows the text in plain form. When false, the next
	 * tap masks it again. showConfirmPass does the same for the confirm field.
	 */
	private boolean showPass = true;
	private boolean showConfirmPass = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_forget_password_otp);
		// The activity must be started with extras that include "otptype", because a null bundle
		// or a null type would throw here or at the first type.equals call.
		Bundle bundle = getIntent().getExtras();
		username = bundle.getString("username");
		type = bundle.getString("otptype");
		Common.showLog("Type-----" + type);
		Common.showLog(username);

		loutOTP = (LinearLayout) findViewById(R.id.lout_OTP_Container);

		Map<String, Integer> screenParam = Common.getOrientation(this, loutOTP);

		// A null map leaves width and height at 0 instead of failing.
		if (screenParam != null) {
			width = screenParam.get("width");
			height = screenParam.get("height");
		}
		initController();

	}

	private void initController() {
		// This must run before initGetOtpGuide below, which sends its request through this
		// connection.
		vtcConnection = new VtcConnection(this, this);
		RelativeLayout loutAccountName = (RelativeLayout) findViewById(R.id.lout_Account_Name);
		RelativeLayout loutCurrentPass2 = (RelativeLayout) findViewById(R.id.lout_Curent_Password2);
		RelativeLayout loutCurrentPass = (RelativeLayout) findViewById(R.id.lout_Curent_Password);
		// The match is exact and case-sensitive, so any other spelling gets the e-mail layout.
		if (type.equals("Phone")) {
			loutAccountName.setVisibility(View.GONE);
			loutCurrentPass2.setVisibility(View.VISIBLE);
			loutCurrentPass.setVisibility(View.VISIBLE);
		} else {
			loutAccountName.setVisibility(View.VISIBLE);
			loutCurrentPass2.setVisibility(View.GONE);
			loutCurrentPass.setVisibility(View.GONE);
		}

		TextView tvAccountName = (TextView) findViewById(R.id.tv_Account_Name);
		tvAccountName.setText(username);
		Button btnBack = (Button) findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);

		Button btnAccept = (Button) findViewById(R.id.btn_Confirm);
		btnAccept.setOnClickListener(this);

		ImageView imgShowPassword = (ImageView) findViewById(R.id.img_show_Current_Password);
		imgShowPassword.setOnClickListener(this);

		ImageView imgShowConfirmPassword = (ImageView) findViewById(R.id.img_show_Confirm_Password);
		imgShowConfirmPassword.setOnClickListener(this);

		TextView tvRegister = (TextView) findViewById(R.id.tv_Register_Footer);
		tvRegister.setOnClickListener(this);

		TextView tvLogin = (TextView) findViewById(R.id.tv_Login_Footer);
		tvLogin.setOnClickListener(this);

		RelativeLayout loutOtpRow = (RelativeLayout) findViewById(R.id.lout_OTP);
		tvError = (TextView) findViewById(R.id.tv_ErrorMsg);
		tvGuide = (TextView) findViewById(R.id.tv_Otp_Guide);
		TextView tvGuideVT = (TextView) findViewById(R.id.tv_Otp_Guide_VT);
		// tvGuide is assigned above, so the guide response handled in onPostExecuteSuccess has a
		// view to write into.
		initGetOtpGuide();
		password = (EditText) findViewById(R.id.edit_New_Password);
		confirmPassword = (EditText) findViewById(R.id.edit_New_Password_Confirm);
		otpCode = (EditText) findViewById(R.id.edit_OTP_Code);
		if (type.equals("Phone")) {
			loutOtpRow.setVisibility(View.VISIBLE);
			tvGuide.setVisibility(View.VISIBLE);
			tvGuideVT.setVisibility(View.GONE);
		} else {
			// In email mode the code field takes the e-mail address
			otpCode.setHint(getResources().getString(R.string.sdk_input_email_txt));
			tvGuide.setVisibility(View.GONE);
			tvGuideVT.setVisibility(View.GONE);
		}
	}

	private void sendSMS(String phoneNumber, String message) {

		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", message);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {
			finish();
		} else if (id == R.id.btn_Confirm) {

			// A request is sent only when validation passes. On failure, onClickConfirm has
			// already shown the message.
			if (onClickConfirm()) {
				if (type.equals("Phone")) {

					initPhoneRequest(username, otpCode.getText().toString(), password.getText().toString());

				} else {
					// In this mode the otpCode field holds the e-mail address typed by the user.
					initEmailRequest(username, otpCode.getText().toString());

				}
			}

		} else if (id == R.id.img_show_Current_Password) {
			if (showPass) {
				// A null transformation shows the password as plain text, and the else branch
				// masks it again.
				password.setTransformationMethod(null);
				showPass = false;
			} else {
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPass = true;
			}

		} else if (id == R.id.img_show_Confirm_Password) {
			if (showConfirmPass) {
				confirmPassword.setTransformationMethod(null);
				showConfirmPass = false;
			} else {
				confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showConfirmPass = true;
			}

		} else if (id == R.id.tv_Register_Footer) {

			// The footers return 2 or -2, which ResetPasswordType passes on to its own caller.
			setResult(2);
			finish();

		} else if (id == R.id.tv_Login_Footer) {
			setResult(-2);
			finish();

		}

	}

	/**
	 * The checks run in order and stop at the first failure, showing one message. In phone mode
	 * the order is: empty password, empty confirmation, mismatch, then the code field. In e-mail
	 * mode only the code field is checked. Example: in phone mode, password "abc" and confirmation
	 * "abd" show the mismatch text and return false before the code field is looked at.
	 */
	private boolean onClickConfirm() {
		if (type.equals("Phone")) {
			if (password.getText().toString().isEmpty()) {
				LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_pass));
				return false;
			}
			if (confirmPassword.getText().toString().isEmpty()) {
				LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_pass_confirm));
				return false;
			}

			// The text is compared exactly, so a difference in case or spacing counts as a
			// mismatch.
			if (!String.valueOf(confirmPassword.getText()).equals(String.valueOf(password.getText()))) {
				LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_pass_incorrect));
				return false;
			}
		}

		if (otpCode.getText().toString().isEmpty()) {
			if (type.equals("Phone")) {
				LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_otp));
			} else {
				LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_email));
			}
			return false;
		}
		return true;

	}

	private void initGetOtpGuide() {
		// The response is expected as a JSON array whose first element carries the guide in
		// "configValue".
		String actionPath = "/sdk/config/getallconfig/DESCRIPTION_OTP";
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE, actionPath, false);
	}

	public void initEmailRequest(String userName, String email) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("accountName", userName);
			jsonObject.put("clientIp", VTCString.DEVICE_IP);
			jsonObject.put("email", email);
			jsonObject.put("manufacture", VTCString.DEVICE_MANUFACTURE);
			jsonObject.put("modelName", VTCString.DEVICE_MODEL_NAME);
			// Only the e-mail request adds Device.AndroidVersion to operatingSystem. The phone
			// request sends the bare value.
			jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
			jsonObject.put("operatingSystemVersion", VTCString.DEVICE_OPERATING_SYSTEM_VERSION);
			jsonObject.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
			jsonObject.put("clientId", VTCString.CLIENT_ID);
			jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
			jsonObject.put("deviceType", 4);
			jsonObject.put("adsId", VTCString.AdsID);
			jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
			jsonObject.put("gameVersion", VTCString.VERSION_NAME);
			jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
			jsonObject.put("bundleId", getPackageName());
			jsonObject.put("direct", Util.DOWNLOAD_TYPE);
			Common.showLog("TYPE_ACTION_RESET_PASS_EMAIL" + jsonObject.toString());
			String actionPath = "/sdk/user/resetpassbyemail";
			vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_RESET_PASS_EMAIL, jsonObject, actionPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initPhoneRequest(String userName, String code, String password) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("manufacture", VTCString.DEVICE_MANUFACTURE);
			jsonObject.put("modelName", VTCString.DEVICE_MODEL_NAME);
			jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM);
			jsonObject.put("operatingSystemVersion", VTCString.DEVICE_OPERATING_SYSTEM_VERSION);
			jsonObject.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
			jsonObject.put("clientId", VTCString.CLIENT_ID);
			jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
			jsonObject.put("deviceType", 4);
			jsonObject.put("accountName", userName);
			jsonObject.put("clientIp", VTCString.DEVICE_IP);
			jsonObject.put("secureCode", code);
			jsonObject.put("secureType", 1);
			jsonObject.put("password", password);
			jsonObject.put("adsId", VTCString.AdsID);
			// The e-mail comes from the shared SDKManager.userModel, not from any field on this
			// screen.
			jsonObject.put("email", SDKManager.userModel.getEmail());
			jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
			jsonObject.put("gameVersion", VTCString.VERSION_NAME);
			jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
			jsonObject.put("bundleId", getPackageName());
			jsonObject.put("direct", Util.DOWNLOAD_TYPE);
			String actionPath = "/sdk/user/resetpassbyotp";
			vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_RESET_PASS_PHONE, jsonObject, actionPath);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info, String reponseFullData) {

		// In English, every error shows the fixed failure text, including a failed guide fetch. In
		// other languages, the server's msg is shown only for the two reset actions, and a guide
		// failure shows nothing.
		if (LanguageUtil.checkEnglish(this)) {
			LanguageUtil.makeText(this, getString(R.string.sdk_popup_reset_password_fail));
		} else {

			switch (keyType) {
			case TYPE_ACTION_RESET_PASS_EMAIL:
				LanguageUtil.makeText(this, msg);
				break;
			case TYPE_ACTION_RESET_PASS_PHONE:
				LanguageUtil.makeText(this, msg);
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
		// A successful reset shows a confirmation but keeps the screen open, so the user leaves
		// through back or a footer.
		switch (keyType) {
		case TYPE_ACTION_RESET_PASS_EMAIL:
			Crouton.makeText(this, getString(R.string.sdk_popup_reset_password_success), Style.CONFIRM).show();
			break;
		case TYPE_ACTION_RESET_PASS_PHONE:
			Crouton.makeText(this, getString(R.string.sdk_popup_reset_password_success), Style.CONFIRM).show();
			break;
		case TYPE_ACTION_GET_OTP_GUIDE:

			try {

				JSONArray jsonArray = new JSONArray(response);
				// An empty array makes get(0) throw a JSONException, which is caught, and the
				// guide text stays unchanged. optString returns an empty string when "configValue"
				// is absent.
				JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());
				String otpGuide = jsonObject.optString("configValue");
				// The guide is rendered as HTML markup, not shown as plain text.
				tvGuide.setText(Html.fromHtml(otpGuide));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// No result is set, so the caller receives RESULT_CANCELED and ResetPasswordType stays
		// open.
		finish();
	}
}
