/*
 * Runs a login screen: it restores the saved user name and password hash into the form, sends the
 * login request through a VtcConnection that reports back via the RequestListener callbacks, and
 * on success stores session values in preferences, fills the shared SDKManager user model and
 * finishes the host activity with RESULT_OK. Views are bound in onActivityCreated, not
 * onCreateView, because initController needs both the inflated view and the activity. Register,
 * change-password, reset-password, OTP and relogin screens are opened for results, and
 * onActivityResult dispatches on their request codes. The saved password preference holds an MD5
 * hash, and initGetLogin sends that hash in place of the field text whenever one is present.
 */
package com.dorbetor.intecom.vtc.login.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorbetor.intecom.vtc.login.LoginOtpNew;
import com.dorbetor.intecom.vtc.login.ReLogin;
import com.dorbetor.intecom.vtc.login.RegisterNew;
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

public class LoginFragment extends Fragment implements View.OnClickListener, RequestListener {

	private View view;
	private Context context;
	private VtcConnection vtcConnection;
	private CheckBox checkboxSavePass;
	private TextView tvForgetPassword;
	private LinearLayout loutLoginHome;
	private LinearLayout lout_container_view;
	private EditText txtUserName, txtPassword;
	String accesToken;
	private Button btnLogin;
	private ProgressDialog progress;
	private String[] valuesUserName = { "" };
	private TextView tvErrrorMsg;
	private boolean mIntentInProgress;
 	/**
 	 * True while the password is masked; the eye icon in onClick flips it together with the
 	 * transformation method.
 	 */
 	private boolean showPass = true;
 	private Spinner spLanguage;
 	private TextView tvChuaCoTK;
 	/**
 	 * Set to 1 when a login request carried first_login, so the success path knows to remove the
 	 * FIRST_LOGIN preference; reset to 0 after every successful login.
 	 */
 	private int firstLogin = 0;
 	/**
 	 * Reset to "0" after each password login; the register screen's custom result can overwrite
 	 * it.
 	 */
 	String socialType = "0";
	/**
	 * The arguments bundle is empty, and nothing in this class reads it back.
	 */
	public static LoginFragment newInstance() {
		Bundle args = new Bundle();
		LoginFragment fragment = new LoginFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Only inflates here; widgets are looked up later in initController, called from
		// onActivityCreated once the activity exists for preferences and the connection.
		view = inflater.inflate(R.layout.sdk_ui_login_current, container, false);
		return view;
	}

	private void initController() {
		lout_container_view = (LinearLayout) view.findViewById(R.id.lout_container_view);
		checkboxSavePass = (CheckBox) view.findViewById(R.id.checkBox_SavePassword);
		// Text turns black when checked and gray when not, which is purely visual; whether the
		// hash is kept is decided in onPostExecuteSuccess.
		checkboxSavePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					checkboxSavePass.setTextColor(Color.BLACK);
				} else {
					checkboxSavePass.setTextColor(Color.GRAY);
				}
			}
		});

		txtUserName = (EditText) view.findViewById(R.id.txt_UserName);
		
		// A missing user name and a stored literal "null" both leave the field blank.
		if(!Common.getPreferenceUtil(getActivity()).getValueString(VTCString.USER_NAME).isEmpty()){
			if(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.USER_NAME).equals("null")){
				txtUserName.setText("");
			}else{
				txtUserName.setText(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.USER_NAME));
			}
		} else {
			txtUserName.setText("");
		}
		
		txtPassword = (EditText) view.findViewById(R.id.txt_Password);
		// Focusing the field discards both the shown text and the saved hash, so whatever is typed
		// next is hashed fresh in initGetLogin rather than replaced by the stored hash.
		txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					txtPassword.setText("");
					Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.PASSWORD);
				}
			}
		});

		// Follows the user name rule: a stored hash shows a fixed masked text and ticks the box,
		// while no hash or "null" leaves the field empty and the box unticked.
		if(!Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).isEmpty() && !Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).equals("")){
			if(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).equals("null")){
				txtPassword.setText("");
				checkboxSavePass.setChecked(false);
			} else {
				// placeholder text; the saved hash is sent instead
				txtPassword.setText("11111111");
				checkboxSavePass.setChecked(true);
			}
		} else {
			txtPassword.setText("");
			checkboxSavePass.setChecked(false);
		}
		
		try {
			// Util.CODE_VERSION receives the app's versionName, which is also shown next to the
			// SDK version below; a NameNotFoundException only logs and leaves the previous value.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			Util.CODE_VERSION = pInfo.versionName;
			Common.showLog("Version Code: "+Util.CODE_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView tvSdkVersion = (TextView)view.findViewById(R.id.tv_SdkVersion);
		TextView tvGameVersion = (TextView)view.findViewById(R.id.tv_GameVersion);
		tvSdkVersion.setText(getResources().getString(R.string.sdk_sdk_version_title)+ VTCString.SDK_VERSION);
		tvGameVersion.setText(getResources().getString(R.string.sdk_game_version_title)+ Util.CODE_VERSION);
		TextView tvChangePassword = (TextView) view.findViewById(R.id.tv_Change_Password);
		tvChangePassword.setOnClickListener(this);
		tvForgetPassword = (TextView) view.findViewById(R.id.tv_ResetPassword);
		tvForgetPassword.setOnClickListener(this);
		ImageView imgEye = (ImageView) view.findViewById(R.id.img_Password);
		imgEye.setOnClickListener(this);
		btnLogin = (Button) view.findViewById(R.id.btn_Login);
		btnLogin.setOnClickListener(this);

		tvErrrorMsg = (TextView) view.findViewById(R.id.tv_ErrorMsg);

		// A pending register flag sends the user straight to Register under request code 1 and is
		// cleared so it fires once; the language spinner is not set up in that pass.
		if(Util.FLAG_REGISTER ==1){
			Intent intent = new Intent(getActivity(), Register.class);
			startActivityForResult(intent, 1);
			Util.FLAG_REGISTER =0;
		}else{
			initSpinnerLanguage();
		}
	}

	/**
	 * Final step of each successful path (password login, OTP, relogin): parses the account JSON,
	 * reports a login tracking event with the account id, copies the fields into
	 * SDKManager.userModel and closes the host activity with RESULT_OK. optString and optInt give
	 * empty strings or 0 for missing keys, so absent fields never throw; only unparsable JSON
	 * does, and then the activity stays open.
	 */
	private void initCallBack(String returnString) {
		Common.showLog("initCallBack:----"+ returnString);
		JSONObject jsonObject = null;
		try{
			jsonObject = new JSONObject(returnString);

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_login", jsonObject.optString("accountId"));
				SDKManager.hitActivityAppsFlyer(getActivity(), "af_login", eventValue);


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

			// Failures here are caught on their own so the activity still gets its result and
			// finishes.
			try {
				SDKManager.pushContent(jsonObject.optString("accountName"), 1);
			} catch (Exception e){
				e.printStackTrace();
			}

			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}




	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment is the listener, so every request made through vtcConnection returns via
		// onPostExecuteSuccess or onPostExecuteError.
		vtcConnection = new VtcConnection(getActivity(), this);
		context = getActivity();
		loutLoginHome = (LinearLayout) view.findViewById(R.id.lout_Container);
		initController();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_Change_Password) {
			Intent intent = new Intent(getActivity(), ChangePassword.class);
			startActivityForResult(intent, 2);

		} else if (id == R.id.tv_ResetPassword) {
			Intent intentReset = new Intent(getActivity(), ResetPassword.class);
			startActivityForResult(intentReset, 3);

		} else if (id == R.id.btn_Login) {
			// onClickLogin only blocks empty fields; the request then uses the trimmed values from
			// getUser and getPassword, with no secure type or code.
			if (onClickLogin()) {
				Log.e("TAG", "user: " + getUser());
				initGetLogin(getUser(), getPassword(), null, null);
			}

		} else if (id == R.id.img_Password) {
			// Toggles between plain text (null transformation) and masked dots.
			if (showPass) {
				txtPassword.setTransformationMethod(null);
				showPass = false;
			} else {
				txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPass = true;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.showLog("onActivityResult");
		Common.showLog("requestCode: " + requestCode + "----resultCode: " + resultCode);
		// Dispatch is by result code first, then by request code: 1 register, 2 change password, 3
		// reset password, 9 OTP, plus Util.REQUEST_CODE_RELOGIN.
		switch (resultCode) {
			case Activity.RESULT_OK:

				switch (requestCode) {
					case 1: // register
						if(data != null) {
							// The new account's name and plain password fill the form, and the
							// saved hash is dropped so the next login hashes this password instead
							// of sending an older hash.
							String userName = String.valueOf(data.getExtras().get("accountName"));
							String password = String.valueOf(data.getExtras().get("password"));
							txtUserName.setText(userName);
							txtPassword.setText(password);

							Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.PASSWORD);

							Crouton.makeText(getActivity(), data.getExtras().get("description").toString(), Style.CONFIRM).show();
						}
						break;

					case 2: // change password
						Crouton.makeText(getActivity(), getString(R.string.sdk_popup_change_pass_success), Style.CONFIRM).show();
						break;

					case 3: // reset password
						Crouton.makeText(getActivity(), getString(R.string.sdk_popup_forget_pass_success), Style.CONFIRM).show();
						break;
					case Util.REQUEST_CODE_RELOGIN:
						Common.showLog("REQUEST_CODE_RELOGIN");
						// Only the nested "info" object of the relogin response is handed to
						// initCallBack, which finishes the activity.
						String info = data.getExtras().getString("responseData");
						try {
							initCallBack(new JSONObject(info).optJSONObject("info").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 9: // login with OTP

						// The OTP screen returns the account JSON directly under "jsonUser", so it
						// goes to initCallBack unwrapped.
						String response = data.getStringExtra("jsonUser");
						initCallBack(response);

						break;
					default:
						break;
				}

				break;
			// A custom result code 2 from the reset-password screen opens RegisterNew under
			// request code 1, so its outcome lands in the register branch above.
			case 2:
				switch (requestCode) {
					case 3:
						Intent intentRegister = new Intent(getActivity(), RegisterNew.class);
						startActivityForResult(intentRegister, 1);
						break;
					default:
						break;
				}
				break;

			case Activity.RESULT_CANCELED:
				// Backing out of relogin wipes the stored session and credentials, so the next
				// start shows an empty form and has no saved hash.
				if(requestCode == Util.REQUEST_CODE_RELOGIN) {
					Common.showLog("REQUEST_CODE_RELOGIN");
					Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.ACCESS_TOKEN);	
					Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.USER_NAME);
					Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.PASSWORD);
					Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.AUTHEN_TYPE);
					Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.ACCOUNT_ID);
				}
				break;
			default:
				// Activity.RESULT_FIRST_USER from the register request carries a token and a
				// social type in the extras.
				if(resultCode == Activity.RESULT_FIRST_USER) {
					switch (requestCode) {
						case 1:
							if (data != null) {
								accesToken = String.valueOf(data.getExtras().get("accesToken"));
								socialType = String.valueOf(data.getExtras().get("socialType"));
								String authenLogin = String.valueOf(data.getExtras().get("authenLogin"));
							}
							break;
						default:
							break;
					}
				}
				break;
		}
	}

	/**
	 * Returns the activity captured in onActivityCreated, so it stays null before that callback.
	 */
	@Override
	public Context getContext() {

		return context;
	}

	private void initShowDialogProcess() {
		if (null != getContext()) {
			initCloseDialogProcess();
			progress = ProgressDialog.show(
					getContext(),
					getContext().getResources().getString(R.string.sdk_dialog_message_title),
					getContext().getResources().getString(R.string.sdk_dialog_process_txt),
					true);
		}
	}

	private void initCloseDialogProcess() {
		if (null != progress) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * Checks the trimmed user name but the untrimmed password, so a password of only spaces passes
	 * here and becomes empty once getPassword trims it.
	 */
	private boolean onClickLogin () {
		String user = txtUserName.getText().toString().trim();
		String pass = txtPassword.getText().toString();

		if (user.equals("") || pass.equals("")) {
			Crouton.makeText(getActivity(), getString(R.string.sdk_login_error_user_or_pass), Style.ALERT).show();
			return false;
		}

		return true;
	}

	/**
	 * Builds the login parameters and starts TYPE_ACTION_LOGIN on vtcConnection. The password sent
	 * is the saved MD5 hash whenever one exists, whatever the field holds; otherwise it is the MD5
	 * of the given password, or an empty string when that is empty or the literal "null". Example:
	 * with no saved hash and "abc" typed, md5("abc") is sent.
	 */
	private void initGetLogin(String user, String pasword, String secureType, String secureCode) {
		String pwMd5 = "";
		if(!Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).isEmpty() && !Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).equals("")){
			pwMd5 = Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD);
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
		requestLogin.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
		requestLogin.put("bundle_id", getActivity().getPackageName());
		requestLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
		// When the stored FIRST_LOGIN value names this user, first_login=1 is added and firstLogin
		// is set so the success path can clear that preference.
		if(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.FIRST_LOGIN) != "" && Common.getPreferenceUtil(getActivity()).getValueString(VTCString.FIRST_LOGIN).equals(user)){
			requestLogin.put("first_login", "1");
			Common.showLog("first_login");
			firstLogin = 1;
		}
		Common.showLog("Login VTC:" + user);

		// The encoded parameters are appended to the login path; the reply arrives later through
		// the RequestListener callbacks.
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login"+ VtcHttpConnection.urlEncodeUTF8(requestLogin));
	}

	/**
	 * Both getters return "" before the views are bound and otherwise trim surrounding spaces.
	 */
	private String getUser() {
		if (txtUserName == null) {
			return "";
		}
		return txtUserName.getText().toString().trim();
	}

	private String getPassword() {
		if (txtPassword == null) {
			return "";
		}
		return txtPassword.getText().toString().trim();
	}

	@Override
	public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorCode, String message, String info, String reponseFullData) {
		Common.showLog("ErrorCode-----" + errorCode);
		Common.showLog("Msg-----" + message);
		Common.showLog("Info-----" + info);


		// Error code -1000 on a password login opens LoginOtpNew with the typed credentials under
		// request code 9; execution still falls through and shows the alert below.
		if(keyTypeConnection == TypeActionConnection.TYPE_ACTION_LOGIN) {
			if (errorCode.equals("-1000")) {
				Intent intent = new Intent(getActivity(), LoginOtpNew.class);
				intent.putExtra("username", getUser());
				intent.putExtra("password", getPassword());
				startActivityForResult(intent, 9);
			}
		} else if(keyTypeConnection == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
			return;
		}
		// An empty or "null" message shows a generic error; with English selected, a fixed
		// localized failure text replaces the server message; otherwise the server message is
		// shown as is.
		if (message.equals("") || message.equals("null")) {
			Crouton.makeText(getActivity(), getResources().getString(R.string.sdk_error_message), Style.ALERT).show();
		} else {
			if (LanguageUtil.checkEnglish(getActivity())) {
				Crouton.makeText(getActivity(), getString(R.string.sdk_popup_login_fail_2), Style.ALERT).show();
			} else {
				Crouton.makeText(getActivity(), message, Style.ALERT).show();
			}
		}
	}

	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {

		// An empty or "null" body is ignored, so no preference or model changes happen.
		if (response.equals("") || response.equals("null")) {
			return;
		}


		JSONObject jsonUser = null;
		try {
			jsonUser = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		if (keyType == TypeActionConnection.TYPE_ACTION_LOGIN) {
			Common.showLog("Login Response:-----" + jsonUser.toString());

			// Token, user name, account id and authen type "0" are saved for later sessions before
			// initCallBack finishes the activity.
			String accessToken = jsonUser.optString(VTCString.ACCESSTOKEN);
			String username = jsonUser.optString(VTCString.ACCOUNTNAME);
			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCESS_TOKEN, accessToken);

			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.USER_NAME, username);

			// With the box ticked, a hash is written only if none is saved yet, so an existing
			// hash is kept; an unticked box removes it. Example: typed "abc", box ticked and
			// nothing saved stores md5("abc").
			if (null != checkboxSavePass && checkboxSavePass.isChecked()) {
				if(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).equals("") || Common.getPreferenceUtil(getActivity()).getValueString(VTCString.PASSWORD).isEmpty()) {
					String pwMd5 = "";
					if (!getPassword().equals("") && !getPassword().equals("null")) {
						pwMd5 = HashUtil.md5(getPassword());
					}
					Common.getPreferenceUtil(getActivity()).setValueString(VTCString.PASSWORD, pwMd5);
				}
			} else {
				Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.PASSWORD);
			}

			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.AUTHEN_TYPE, "0");
			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));

			Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);
			socialType = "0";
			initCallBack(response);
			// FIRST_LOGIN is removed only after a request that carried first_login; the flag is
			// reset either way.
			if(firstLogin == 1){
				Common.getPreferenceUtil(getActivity()).removeValueString(VTCString.FIRST_LOGIN);
			}
			firstLogin = 0;

		}else if (keyType == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {

			// Auto login saves the session values and then hands the full response to ReLogin; its
			// RESULT_OK or RESULT_CANCELED comes back to onActivityResult under
			// REQUEST_CODE_RELOGIN.
			Common.showLog("Get AUTO Response:-----" + reponseFullData);

			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCESS_TOKEN, jsonUser.optString(VTCString.ACCESSTOKEN));
			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.USER_NAME, jsonUser.optString(VTCString.ACCOUNTNAME));
			Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));

			Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);

			Intent intent = new Intent(getActivity(), ReLogin.class);
			Bundle bundle = new Bundle();
			bundle.putString("responseData", reponseFullData);
			intent.putExtras(bundle);
			startActivityForResult(intent, Util.REQUEST_CODE_RELOGIN);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// hủy bỏ toàn bộ các thông báo đã hiển thị
		Crouton.cancelAllCroutons();
	}


	/**
	 * Fills the spinner with the names from LanguageUtil in list order and preselects the current
	 * language by using its id as the position, so ids must match list indices. A null or empty
	 * list leaves the spinner without an adapter. Each selection switches the language, stores it
	 * on the user model and relabels the form through initLanguage.
	 */
	private void initSpinnerLanguage (){
		spLanguage = (Spinner) view.findViewById(R.id.spLanguage);
		tvChuaCoTK = (TextView) view.findViewById(R.id.tv_chua_co_tai_khoan);
		final Language currentLanguage = LanguageUtil.getCurrentLanguage(getActivity());
		final List<Language> list = LanguageUtil.getLanguageData(getActivity());
		if (list == null || list.size() == 0 ){
			return;
		}
		String array[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++){
			array[i] = list.get(i).getName();
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
				R.layout.sdk_spiner_item, array);

		dataAdapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
		spLanguage.setAdapter(dataAdapter);
		spLanguage.setSelection(currentLanguage.getId());
		spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Language language = list.get(position);
				LanguageUtil.changeLanguage(language, getActivity());
				SDKManager.userModel.setLanguage(language);
				initLanguage();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Reloads the strings after a language change so the visible labels follow the new locale; it
	 * touches only these widgets.
	 */
	private void initLanguage() {
		txtUserName.setHint(getString(R.string.sdk_login_username_hint));
		txtPassword.setHint(getString(R.string.sdk_login_password_hint));
		btnLogin.setText(getString(R.string.sdk_btn_login_txt));
		tvForgetPassword.setText(getString(R.string.sdk_login_forget_password_func));
		tvChuaCoTK.setText(getString(R.string.sdk_login_dont_have_account));
		checkboxSavePass.setText(getString(R.string.sdk_checkbox_save_password_txt));
	}
}
