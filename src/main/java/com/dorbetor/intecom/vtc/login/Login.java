/*
 * Runs the account sign-in screen: on creation it either sends an auto-login request with the
 * stored access token or shows the username/password form. A manual login sends the MD5 of the
 * password (or an already stored hash) to "/sdk/login", and replies come back through the
 * RequestListener callbacks, told apart by TypeActionConnection. A successful login saves the
 * token, name and account ID to preferences, fills SDKManager.userModel in initCallBack and
 * finishes with RESULT_OK. A successful auto-login opens ReLogin instead; its result returns here,
 * and cancelling it wipes the saved credentials and shows the form. Register, change-password,
 * reset-password and OTP screens are started with request codes 1, 2, 3 and 9, all handled in
 * onActivityResult.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Language;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Màn hình đăng nhập
 */
public class Login extends Activity implements View.OnClickListener, RequestListener {

	/** loading */
	private ProgressDialog progress;
	/**
	 * Set only in onActivityResult, from the extras of a result with code 1 for request 1.
	 */
	String accesToken;

	/** Account Controller */
	private EditText txtUserName, txtPassword;
	/** Button Controller */
	private Button btnLogin;
	private TextView tvRegister, tvForgetPassword, tvErrrorMsg;
	/** Container */
	private LinearLayout loutLoginHome, lout_container_view;

	/**
	 * Built by initSpinnerLanguage; picking an entry relabels the form through initLanguage.
	 */
	private Spinner spLanguage;
	private TextView tvChuaCoTK, tvHoac;
	
	/**
	 * When checked at the moment a login succeeds, onPostExecuteSuccess stores the password hash;
	 * when unchecked, it removes any stored hash.
	 */
	private CheckBox checkboxSavePass;
	
	private String[] valuesUserName = { "" };
	/**
	 * True while the password field is masked, so the next tap on the eye icon reveals it, and the
	 * tap after that masks it again.
	 */
	private boolean showPass = true;

	/** width window */
	private int width;
	/** height window */
	private int height;

	/** Class Contain Process Data */
	private VtcConnection vtcConnection;
	
	private boolean mIntentInProgress;

	/**
	 * Set in onCreate and read through getContext when building the progress dialog.
	 */
	private Context context;

	/**
	 * Set to 1 by initGetLogin when the FIRST_LOGIN preference matches the user name; after a
	 * successful login it triggers removal of that preference and is reset to 0.
	 */
	private int firstLogin = 0;
	
	/** Social Type */
	String socialType = "0";

	private boolean showInputUserDialog = false;

	/**
	 * Creates the connection before choosing a path, because initAutoLogin uses it at once; this
	 * activity is both its context and its listener. With a non-empty stored token and
	 * Util.FLAG_REGISTER not equal to 1, it auto-logs in; otherwise it shows the form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vtcConnection = new VtcConnection(this, this);
		context = this;
		
		/** Check được sử dụng để đăng ký hoặc đăng nhập lần đầu	*/
		if (!Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN).isEmpty() && Util.FLAG_REGISTER != 1) {
			// No layout is set on this path; the form appears only if the request fails
			// (onPostExecuteError) or ReLogin is cancelled.
			initAutoLogin(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME), Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN));
		} else {
			initShowLogin();
		}
	}

	/**
	 * Khởi tạo auto login
	 * 
	 * @param userName tên đăng nhập
	 * @param accessToken
	 */
	public void initAutoLogin(String userName, String accessToken) {
		// The user name, token and app details go into the URL query, and the tracking and device
		// details go into a JSON body.
		Map<String, String> requestAutoLogin = new HashMap<String, String>();
		requestAutoLogin.put("username", userName);
		requestAutoLogin.put("access_token", accessToken);
		requestAutoLogin.put("sdk_version", VTCString.SDK_VERSION);
		requestAutoLogin.put("bundle_id", this.getPackageName());
		requestAutoLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

		// clientId, clientSecrect, service_id jsonobject
		JSONObject jsonObject = new JSONObject();
		try {
			// The ACCOUNT_ID preference is parsed as an integer, so it must hold the digits saved
			// by an earlier successful login.
			jsonObject.put("accountId", Integer.valueOf(Common.getPreferenceUtil(this).getValueString(VTCString.ACCOUNT_ID)));
			jsonObject.put("clientId", VTCString.CLIENT_ID);
			jsonObject.put("clientSecret", VTCString.CLIENT_SECRET);
			jsonObject.put("serviceId", "100000");
			jsonObject.put("authenType", "0");
			jsonObject.put("modelName", Device.Model);
			jsonObject.put("manufacture", Device.Manufacturer);
			jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
			jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
			jsonObject.put("campaign", "");
			jsonObject.put("medium", "");
			jsonObject.put("source", "");
			// Putting null into org.json's JSONObject removes the key, so the body carries no
			// agency field.
			jsonObject.put("agency", null);
			jsonObject.put("deviceType", VTCString.DEVICE_TYPE);
			jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
			jsonObject.put("hitType", "event");
			jsonObject.put("eventCategory", "authen");
			jsonObject.put("eventAction", "Login");
			jsonObject.put("eventLabel", "vtc");
			jsonObject.put("oauthSystemId", "3");
			jsonObject.put("clientIp", VTCString.DEVICE_IP);
			jsonObject.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
			jsonObject.put("version", VTCString.VERSION_NAME);
			jsonObject.put("adsId", VTCString.AdsID);
			jsonObject.put("accountName", userName);
			jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
			jsonObject.put("gameVersion", VTCString.VERSION_NAME);
			jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
			jsonObject.put("bundleId", this.getPackageName());
			jsonObject.put("direct", Util.DOWNLOAD_TYPE);
		} catch (JSONException e) {
			// If a put fails, the object built so far is still logged and sent.
			e.printStackTrace();
		}

		Common.showLog("Auto Login:" + jsonObject.toString());

		// The stored token goes in a Bearer authorization header; the reply reaches
		// onPostExecuteSuccess or onPostExecuteError tagged TYPE_ACTION_AUTO_LOGIN.
		final String authorization = "Bearer " + accessToken;
		vtcConnection.onExcuteProcess(
		        TypeActionConnection.TYPE_ACTION_AUTO_LOGIN,
		        "/sdk/account/autologin" + VtcHttpConnection.urlEncodeUTF8(requestAutoLogin),
		        jsonObject, true, true, authorization);
	}

	/**
	 * Khởi tạo dữ liệu màn hình đăng nhập
	 */
	private void initController() {
		

		// Binds the views of the form layout, so it must run after setContentView in
		// initShowLogin.
		lout_container_view = (LinearLayout) findViewById(R.id.lout_container_view);

		checkboxSavePass = (CheckBox) findViewById(R.id.checkBox_SavePassword);
		checkboxSavePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					
					checkboxSavePass.setTextColor(Color.BLACK);
				} else {
					
					checkboxSavePass.setTextColor(Color.GRAY);
				}
			}
		});

		

		// Prefills the saved user name; an empty value or the literal text "null" leaves the field
		// blank.
		txtUserName = (EditText) findViewById(R.id.txt_UserName);
		if (!Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).isEmpty()) {
			if (Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).equals("null")) {
				txtUserName.setText("");
			} else {
				txtUserName.setText(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
			}
		} else {
			txtUserName.setText("");
		}

		txtPassword = (EditText) findViewById(R.id.txt_Password);
		// Focusing the password field clears it and drops the stored hash, so the next login
		// hashes whatever is typed rather than resending the saved one.
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					txtPassword.setText("");
					Common.getPreferenceUtil(Login.this).removeValueString(VTCString.PASSWORD);
				}
			}
		});

		// A stored hash other than "null" makes the field show fixed text and ticks the checkbox;
		// initGetLogin then sends the stored hash and ignores the text.
		if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty()
		        && !Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {
			if (Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("null")) {
				txtPassword.setText("");
				checkboxSavePass.setChecked(false);
			} else {
				txtPassword.setText("11111111");
				checkboxSavePass.setChecked(true);
			}

		} else {
			txtPassword.setText("");
			checkboxSavePass.setChecked(false);
		}
		
		/** Lấy phiên bản game	**/
		try {
            // The app's versionName goes into Util.CODE_VERSION for the game-version label below;
            // on NameNotFoundException the previous value is kept.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Util.CODE_VERSION = pInfo.versionName;

            Common.showLog("Version Code: " + Util.CODE_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        TextView tvSdkVersion = (TextView) findViewById(R.id.tv_SdkVersion);
        TextView tvGameVersion = (TextView) findViewById(R.id.tv_GameVersion);
        
        tvSdkVersion.setText(getResources().getString(R.string.sdk_sdk_version_title) + VTCString.SDK_VERSION);
        tvGameVersion.setText(getResources().getString(R.string.sdk_game_version_title) + Util.CODE_VERSION);
		
		/** TextView	*/
		tvRegister = (TextView) findViewById(R.id.tv_Register);
		// All clickable views here are routed to onClick, which dispatches on the view ID.
		tvRegister.setOnClickListener(this);
		
		TextView tvChangePassword = (TextView) findViewById(R.id.tv_Change_Password);
		tvChangePassword.setOnClickListener(this);
		
		tvForgetPassword = (TextView) findViewById(R.id.tv_ResetPassword);
		tvForgetPassword.setOnClickListener(this);

		ImageView imgEye = (ImageView) findViewById(R.id.img_Password);
		imgEye.setOnClickListener(this);
		
		/** Button */
		btnLogin = (Button) findViewById(R.id.btn_Login);
		btnLogin.setOnClickListener(this);

		tvErrrorMsg = (TextView) findViewById(R.id.tv_ErrorMsg);

		// On the register path, the registration screen opens at once under request code 1 and the
		// flag is cleared so the next onCreate does not repeat it; on this path the language
		// spinner is not set up.
		if (Util.FLAG_REGISTER == 1) {
	        startActivityForResult(new Intent(this, Register.class), 1);
	        Util.FLAG_REGISTER = 0;
	    } else {
	    	initSpinnerLanguage();
	    }
	}

	/**
	 * Handles a login payload from either the login reply or the "info" object of the ReLogin
	 * result. It sends an "af_login" tracking event with the account ID, copies the fields into
	 * SDKManager.userModel, then closes the screen with RESULT_OK. If the JSON does not parse, the
	 * exception is only logged and the activity stays open.
	 */
	private void initCallBack(String returnString) {
		Common.showLog("initCallBack:----" + returnString);

		// Initialize Return Json Object Data
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(returnString);

			// Thong tin vao game
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_login", jsonObject.optString("accountId"));

			SDKManager.hitActivityAppsFlyer(this, "af_login", eventValue);

			SDKManager.userModel.setAccessToken(jsonObject.optString("accessToken"));
			SDKManager.userModel.setBillingAccessToken(jsonObject.optString("billingAccessToken"));
			SDKManager.userModel.setExpiration(jsonObject.optString("expiration"));
			SDKManager.userModel.setAccountId(jsonObject.optString("accountId"));
			SDKManager.userModel.setAccountName(jsonObject.optString("accountName"));
			SDKManager.userModel.setEmail(jsonObject.optString("email"));
			SDKManager.userModel.setMobile(jsonObject.optString("mobile"));
			SDKManager.userModel.setUserStatus(jsonObject.optInt("userStatus"));
			SDKManager.userModel.setAvatarUrl(jsonObject.optString("avatarUrl"));
			SDKManager.userModel.setGameVersion(jsonObject.optString("gameVersion"));

			// Failures here are caught so that setResult and finish below still run.
			try {
				SDKManager.pushContent(jsonObject.optString("accountName"), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setResult(Activity.RESULT_OK);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hiện thị giao diện đăng nhập
	 */
	private void initShowLogin() {
		Common.showLog("initShowLogin");
		setContentView(R.layout.sdk_ui_login_current);
		loutLoginHome = (LinearLayout) findViewById(R.id.lout_Container);
		initController();
	}

	@Override
	public void onClick(View v) {
		// Request codes set here decide the branch taken in onActivityResult: 1 register, 2 change
		// password, 3 reset password.
		int id = v.getId();
		if (id == R.id.tv_Register) {
		    startActivityForResult(new Intent(this, RegisterNew.class), 1);
		} else if (id == R.id.tv_Change_Password) {
			startActivityForResult(new Intent(this, ChangePassword.class), 2);
		} else if (id == R.id.btn_Login) {
			// Only a non-blank name and a non-empty password reach the request; secure type and
			// code are null on a plain login.
			if (onClickLogin()) {
			    Log.e("TAG", "user: " + getUserName());
				initGetLogin(getUserName(), getPassword(), null, null);
			}
		} else if (id == R.id.img_Password) {
			// A null transformation method shows plain text; PasswordTransformationMethod masks it
			// again.
			if (showPass) {
				txtPassword.setTransformationMethod(null);
				showPass = false;
			} else {
				txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPass = true;
			}
		} else if (id == R.id.tv_ResetPassword) {
			startActivityForResult(new Intent(this, ResetPassword.class), 3);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.showLog("onActivityResult");
		Common.showLog("requestCode: " + requestCode + "----resultCode: " + resultCode);
		// Dispatches on the result code first and then on the request code, so the same request
		// code can mean different things; for example, reset-password returning 2 opens
		// registration, while returning RESULT_OK shows a success message.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// Request Register
			case 1:
				if (data != null) {
					// String.valueOf turns a missing extra into the text "null", which then
					// appears in the field.
					String userName = String.valueOf(data.getExtras().get("accountName"));
					String password = String.valueOf(data.getExtras().get("password"));
					txtUserName.setText(userName);
					txtPassword.setText(password);
					// Drops any stored hash so the next login hashes the new password filled in
					// from registration instead of resending an older stored hash.
					Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
					
					Crouton.makeText(this, data.getExtras().get("description").toString(), Style.CONFIRM).show();
				}
				break;
				
			case 2:
			    Crouton.makeText(this, getString(R.string.sdk_popup_change_pass_success), Style.CONFIRM).show();
			    break;
			    
			case 3:
			    Crouton.makeText(this, getString(R.string.sdk_popup_forget_pass_success), Style.CONFIRM).show();
			    break;
			    
			// ReLogin returns the full auto-login reply; its "info" object is the payload
			// initCallBack expects.
			case Util.REQUEST_CODE_RELOGIN:
				Common.showLog("REQUEST_CODE_RELOGIN");
				
				String info = data.getExtras().getString("responseData");
				
				try {
					JSONObject jsonInfo = new JSONObject(info);
					JSONObject jsonObject = jsonInfo.optJSONObject("info");
					initCallBack(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			// The OTP screen returns a secure type and code, and the login is retried with the
			// current field values plus those two values.
			case 9: //Extract SecureCode

				String secureCode = String.valueOf(data.getExtras().get(VTCString.SECURE_CODE));
				String secureType = String.valueOf(data.getExtras().get(VTCString.SECURE_TYPE));
				Common.showLog("socialType:" + socialType);
				initGetLogin(getUserName(), getPassword(), secureType, secureCode);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (requestCode) {
			case 3:
				startActivityForResult(new Intent(this, RegisterNew.class), 1);
				break;
			default:
				break;
			}
			break;
		// Cancelling ReLogin removes the token, name, password hash, authen type and account ID,
		// so the next onCreate takes the form path instead of auto-login.
		case Activity.RESULT_CANCELED:
			// Hủy màn hình đăng nhập lại: xóa thông tin đã lưu
			if (requestCode == Util.REQUEST_CODE_RELOGIN) {
				Common.showLog("REQUEST_CODE_RELOGIN");
				Common.getPreferenceUtil(this).removeValueString(VTCString.ACCESS_TOKEN);
				Common.getPreferenceUtil(this).removeValueString(VTCString.USER_NAME);
				Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
				Common.getPreferenceUtil(this).removeValueString(VTCString.AUTHEN_TYPE);
				Common.getPreferenceUtil(this).removeValueString(VTCString.ACCOUNT_ID);
				initShowLogin();
			}
			break;
			
			
		/** LOGIN TO LOGIN BY SOCIAL NETWOTK */
		case 1: 
			if (requestCode == 1 && data != null) {
				accesToken = String.valueOf(data.getExtras().get("accesToken"));
				socialType = String.valueOf(data.getExtras().get("socialType"));
				String authenLogin = String.valueOf(data.getExtras().get("authenLogin"));
			}
			break;
		}

	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Any open dialog is dismissed first, so at most one progress dialog is held in the field.
	 */
	private void initShowDialogProcess() {
		if (getContext() != null) {
			initCloseDialogProcess();
			progress = ProgressDialog
			        .show(getContext(), getContext().getResources().getString(R.string.sdk_dialog_message_title),
			                getContext().getResources().getString(R.string.sdk_dialog_process_txt), true);
		}
	}

	private void initCloseDialogProcess() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Validate user/pass đã nhập
	 * 
	 * @return true hoặc false
	 */
	private boolean onClickLogin() {
		// The name is trimmed before the check and the password is not. For example, a password of
		// "  " passes here, but getPassword trims it to "", and initGetLogin then sends an empty
		// password unless a hash is stored.
		String user = txtUserName.getText().toString().trim();
		String pass = txtPassword.getText().toString();
		boolean isLogin = true;

		if (user.equals("") || pass.equals("")) {
			isLogin = false;
			Crouton.makeText(this, getString(R.string.sdk_login_error_user_or_pass), Style.ALERT).show();
		}
		return isLogin;
	}

	private void initGetLogin(String user, String pasword, String secureType, String secureCode) {
		// A stored hash takes priority over the typed text; otherwise the typed password is
		// hashed, and "" or "null" leaves the password value empty.
		String pwMd5 = "";
		if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty()
				&& !Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {
			pwMd5 = Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD);
		} else {
			if (!pasword.equals("") && !pasword.equals("null")) {
				pwMd5 = HashUtil.md5(pasword);
			}
		}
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
		requestLogin.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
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
		requestLogin.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
		requestLogin.put("bundle_id", this.getPackageName());
		requestLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
		
		
		// The FIRST_LOGIN preference holds a user name; only when it equals the name being logged
		// in is first_login=1 sent and the flag set for cleanup after success.
		if (Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN) != "") {
            if(Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN).equals(user)) {
                requestLogin.put("first_login", "1");
                Common.showLog("first_login");
                firstLogin = 1;
            }
        }
		
		// Only the parameter names are logged, not their values.
		Common.showLog("Login VTC:" + requestLogin.keySet());
		// The reply arrives in the callbacks tagged TYPE_ACTION_LOGIN.
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN,
				"/sdk/login" + VtcHttpConnection.urlEncodeUTF8(requestLogin));
	}

	/**
	 * Returns "" before the form is bound, as on the auto-login path, where no layout has been
	 * set.
	 */
	private String getUserName() {
		return (txtUserName == null) ? "" : txtUserName.getText().toString()
				.trim();
	}

	/**
	 * Trims the password, unlike the check in onClickLogin.
	 */
	private String getPassword() {
		return (txtPassword == null) ? "" : txtPassword.getText().toString()
				.trim();
	}

	/**
	 * For a login, error code "-1000" opens the OTP screen under request 9 and then still shows
	 * the message below. An auto-login error shows the form and returns without a message.
	 */
	@Override
	public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode,
			String msg, String info, String reponseFullData) {
		Common.showLog("ErrorCode-----" + errorcode);
		Common.showLog("Msg-----" + msg);
		Common.showLog("Info-----" + info);

		// Login
		if (keyTypeConnection == TypeActionConnection.TYPE_ACTION_LOGIN) {
		    if (errorcode.equals("-1000")) { //User chưa verify nên bắt nhập secure code
                startActivityForResult(new Intent(this, LoginOtp.class), 9);
            }
		} else if (keyTypeConnection == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
			initShowLogin();
			return;
		}

		// With the English locale active, a fixed localized text replaces the server's message; an
		// empty or "null" message gives the generic error text.
		if (!msg.equals("") && !msg.equals("null")) {
			if (LanguageUtil.checkEnglish(this)) {
			    Crouton.makeText(this, getString(R.string.sdk_popup_login_fail_2), Style.ALERT).show();
			} else {
                Crouton.makeText(this, msg, Style.ALERT).show();
			}
		} else {
		    Crouton.makeText(this, getResources().getString(R.string.sdk_error_message), Style.ALERT).show();
		}
	}

	/**
	 * An empty or "null" reply body is ignored, and no preferences or screens change.
	 */
	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
		if (!response.equals("") && !response.equals("null")) {

			JSONObject jsonUser = null;
			try {
				jsonUser = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Get respinse Login vs Private AUTO Login
			if (keyType == TypeActionConnection.TYPE_ACTION_LOGIN) {
				Common.showLog("Login Response:-----" + jsonUser.toString());

				// The token and name are saved so that the next onCreate can auto-login.
				String accessToken = jsonUser.optString(VTCString.ACCESSTOKEN);
				String username = jsonUser.optString(VTCString.ACCOUNTNAME);
				Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, accessToken);

				Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, username);

				// With the box ticked, a hash is saved only if none is stored yet; an existing
				// stored hash is kept. With the box unticked, the stored hash is removed.
				if (checkboxSavePass != null && checkboxSavePass.isChecked()) {
					if (Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")
					        || Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty()) {
						String pwMd5 = "";
						if (!getPassword().equals("") && !getPassword().equals("null")) {
							pwMd5 = HashUtil.md5(getPassword());
						}
						Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, pwMd5);
					}
					} else {
						Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
				}
				
				Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "0");
				Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));
				
				Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);
				
				socialType = "0";
				// initCallBack calls finish(), but this method keeps running, so the FIRST_LOGIN
				// cleanup below still happens.
				initCallBack(response);
				if (firstLogin == 1) {
				    Common.getPreferenceUtil(this).removeValueString(VTCString.FIRST_LOGIN);
    			    firstLogin = 0;
                }
			} else if (keyType == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
				Common.showLog("Get AUTO Response:-----" + reponseFullData);
				Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, jsonUser.optString(VTCString.ACCESSTOKEN));
				Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, jsonUser.optString(VTCString.ACCOUNTNAME));
				Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));
				Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);

				Intent intent = new Intent(Login.this, ReLogin.class);
				Bundle bundle = new Bundle();
				bundle.putString("responseData", reponseFullData);
				intent.putExtras(bundle);
				startActivityForResult(intent, Util.REQUEST_CODE_RELOGIN);
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued Crouton messages for this activity when it is destroyed.
        Crouton.cancelAllCroutons();
    }
	
	@Override
    public void onBackPressed() {
        // No setResult is called on this path, so the caller gets the default cancelled result.
        super.onBackPressed();
        finish();
    }

	/**
	 * Fills the spinner with the language names in list order and selects currentLanguage.getId()
	 * as a position, so language IDs must match their index in the list. Nothing is set up when
	 * the list is null or empty.
	 */
	private void initSpinnerLanguage() {
		spLanguage = (Spinner) findViewById(R.id.spLanguage);
		tvChuaCoTK = (TextView) findViewById(R.id.tv_chua_co_tai_khoan);
		tvHoac = (TextView) findViewById(R.id.tv_hoac);
		
		final Language currentLanguage = LanguageUtil.getCurrentLanguage(this);
		final List<Language> list = LanguageUtil.getLanguageData(this);
		if (list != null && list.size() != 0) {
			String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = list.get(i).getName();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sdk_spiner_item, array);
			adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
			spLanguage.setAdapter(adapter);
			spLanguage.setSelection(currentLanguage.getId());
			spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
					// After the locale changes, already inflated views keep their old text until
					// initLanguage rereads the strings.
					Language language = list.get(i);
					LanguageUtil.changeLanguage(language, Login.this);
					SDKManager.userModel.setLanguage(language);
					initLanguage();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	/**
	 * Reloads hints and labels from resources in the newly applied language; it needs
	 * initController and initSpinnerLanguage to have bound these views first.
	 */
	private void initLanguage() {
		txtUserName.setHint(getString(R.string.sdk_login_username_hint));
		txtPassword.setHint(getString(R.string.sdk_login_password_hint));
		btnLogin.setText(getString(R.string.sdk_btn_login_txt));
		tvForgetPassword.setText(getString(R.string.sdk_login_forget_password_func));
		tvChuaCoTK.setText(getString(R.string.sdk_login_dont_have_account));
		tvRegister.setText(getString(R.string.sdk_login_register_func));
		checkboxSavePass.setText(getString(R.string.sdk_checkbox_save_password_txt));
	}
}
