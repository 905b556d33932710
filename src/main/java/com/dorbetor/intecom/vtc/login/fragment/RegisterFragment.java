/*
 * Drives an account sign-up screen: it reads a user name and a password entered twice, checks
 * them, then takes one of two server paths. A name that PhoneUtil accepts as a phone number goes
 * through a SafetyNet reCAPTCHA check and a mobile registration request, whose reply opens the
 * next screen for the current step. Any other name is registered directly and then logged in with
 * the same credentials. Both paths end in initCallBack, which copies the account JSON into
 * SDKManager.userModel, sets RESULT_OK on the host activity and finishes it. Replies arrive
 * through the RequestListener callbacks keyed by TypeActionConnection, and the fields username,
 * password, token and step carry state from the click to those later callbacks.
 */
package com.dorbetor.intecom.vtc.login.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.ActiveOtp;
import com.dorbetor.intecom.vtc.login.password.RegisterPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.PhoneUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link RegisterFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, RequestListener {
    private static final int RC_SIGN_IN = 100;
    private int width;
    private int height;
    private View view;
    private EditText txtUserName, txtPassword, txtConfirmPassword;
    private TextView txtMessageError, txtEmptyAccount;
    private Button btnRegister;
    private Context context;
    private LinearLayout loutRegisterContent;
    private ProgressDialog progress;
    private VtcConnection vtcConnection;
    /**
     * Trimmed inputs captured at the last register click; the later request builders and callbacks
     * read these fields rather than the text boxes, so edits made while a request is in flight do
     * not change which credentials are sent or logged in with.
     */
    private String username = "", password = "", passwordConfirm = "";

    /**
     * True while the matching field is masked; both start true, so the first click on an eye icon
     * unmasks its field, and each click flips the flag together with the transformation method so
     * they stay in step.
     */
    private boolean showPass = true, showPassConfirm = true;

    private String accesToken = "";
    private String socialType = "";
    /**
     * reCAPTCHA token from the latest successful check; it is forwarded to the OTP screen as
     * CAPTCHA_TOKEN.
     */
    private String token = "";

    /**
     * Stage of the mobile registration, sent as step in each request and read by
     * onPostExecuteSuccess to pick the next screen (1 opens ActiveOtp, 2 opens RegisterPassword);
     * it is reset to 1 on a mobile registration error or when any child activity is cancelled.
     */
    private int step = 1;
    /**
     * The extend value from a step-1 reply, passed on to the OTP screen as EXTEND.
     */
    private String extend = "";

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty arguments bundle, so callers get a fragment with arguments already set
     * even though nothing is put in them.
     */
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container because the fragment manager adds the
        // returned view; the view is kept in a field since every later findViewById goes through
        // it.
        view = inflater.inflate(R.layout.sdk_ui_register, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stores the activity as the context that the overridden getContext returns; before this
        // line runs, getContext yields null.
        context = getActivity();
        loutRegisterContent = (LinearLayout) view.findViewById(R.id.lout_Container);

        // The returned map's width and height entries are unboxed into ints, so a missing key
        // would throw a NullPointerException here.
        Map<String, Integer> screenParam = Common.getOrientation(getActivity(), loutRegisterContent);
        width = screenParam.get("width");
        height = screenParam.get("height");

        // Runs only after the view and the activity both exist, because initController needs the
        // inflated view and getActivity for the connection.
        initController();
    }

    private void initController() {

        // One connection is reused by every request in this class; passing this makes the fragment
        // receive onPostExecuteSuccess and onPostExecuteError for each of them.
        vtcConnection = new VtcConnection(getActivity(), this);

        txtUserName = (EditText) view.findViewById(R.id.txt_Register_UserName);
        txtPassword = (EditText) view.findViewById(R.id.txt_Register_Password);
        txtConfirmPassword = (EditText) view.findViewById(R.id.txt_Register_Confirm_Password);
        btnRegister = (Button) view.findViewById(R.id.btn_Register);
        // The fragment itself handles all three clicks and tells them apart by view id in onClick.
        btnRegister.setOnClickListener(this);

        ImageView imgEye = (ImageView) view.findViewById(R.id.img_Password);
        imgEye.setOnClickListener(this);

        ImageView imgEyeConfirm = (ImageView) view.findViewById(R.id.img_Confirm_Password);
        imgEyeConfirm.setOnClickListener(this);
        txtMessageError = (TextView) view.findViewById(R.id.txtMessageError);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the button starts validation, and each eye icon toggles masking
        // of its own field only; any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_Register) {
            onClickRegister();
        } else if (id == R.id.img_Password) {
            if (showPass) {
                // A null transformation method shows the text in plain form; setting
                // PasswordTransformationMethod masks it again.
                txtPassword.setTransformationMethod(null);
                showPass = false;
            } else {
                txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPass = true;
            }
        } else if (id == R.id.img_Confirm_Password) {
            if (showPassConfirm) {
                txtConfirmPassword.setTransformationMethod(null);
                showPassConfirm = false;
            } else {
                txtConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPassConfirm = true;
            }
        }
    }

    private void initCallBackLogin(String accesToken, String socialType, String authenLogin){
        Intent intent = new Intent();
        intent.putExtra("accesToken", accesToken);
        intent.putExtra("socialType", socialType);
        intent.putExtra("authenLogin", authenLogin);
        getActivity().setResult(1, intent);
        getActivity().finish();
    }

    /**
     * Returns the activity captured in onActivityCreated instead of the host context, so callers
     * in this class get null until that method has run.
     */
    @Override
    public Context getContext() {
        return context;
    }

    private void initShowDialogProcess() {
        if (getContext() != null) {
            initCloseDialogProcess();
            progress = ProgressDialog.show(getContext(), getContext().getResources().getString(R.string.sdk_dialog_message_title), getContext().getResources().getString(R.string.sdk_dialog_process_txt), true);
        }
    }

    private void initCloseDialogProcess() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }


    /**
     * Results are matched by request code: 10 is the OTP screen started after step 1, and 102 only
     * makes the content layout visible again. A cancelled result from any child resets step to 1,
     * so the next attempt starts the mobile flow over.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.showLog("requestCodeRegister: " + requestCode + "----resultCodeRegister: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            loutRegisterContent.setVisibility(View.VISIBLE);
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            step = 1;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            // The OTP screen returns the account JSON under jsonUser, which then goes through the
            // same initCallBack as a normal login and finishes the host activity.
            String response = data.getStringExtra("jsonUser");
            initCallBack(response);
        }
    }

    /**
     * Validates in a fixed order and shows at most one Crouton alert per click: empty name, empty
     * password, length, empty confirmation, then mismatch. Length is counted after trim, so "
     * abc12  " counts 5 and is rejected, while 6 to 18 characters pass and 19 fail. Returns true
     * once validation passes, before any server reply, and onClick ignores the value.
     */
    private boolean onClickRegister() {
        boolean isSuccess = false;
        username = txtUserName.getText().toString().trim();
        password = txtPassword.getText().toString().trim();
        passwordConfirm = txtConfirmPassword.getText().toString().trim();
        // Clears any earlier error text before a new attempt.
        txtMessageError.setText("");
        if (username.length() == 0) {
           Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_empty_account), Style.ALERT).show();
        } else if (password.length() == 0) {
           Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_empty_pass), Style.ALERT).show();
        } else if (password.length() < 6 || password.length() > 18) {
            Crouton.makeText(getActivity(), "Mật khẩu của bạn phải dài từ 6 đến 18 ký tự", Style.ALERT).show();
        } else {

            if (passwordConfirm.length() == 0) {
               Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_empty_repass), Style.ALERT).show();
            } else if (!password.equals(passwordConfirm)) {
               Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_error_repass), Style.ALERT).show();
            } else {
                isSuccess = true;
                // Only the phone branch needs a captcha; its request is sent asynchronously, after
                // SafetyNet hands back a token.
                if(PhoneUtil.isValidPhoneNumber(username))
                {
                    validateCaptcha();
                }else{
                    initGetRegister(username, password);
                }

            }
        }
        return isSuccess;
    }

    /**
     * Builds the JSON body for the direct registration endpoint from device, install and tracking
     * fields plus the plain password; the reply returns as TYPE_ACTION_REGISTER in
     * onPostExecuteSuccess, which then logs in. A JSONException only prints its trace, so no
     * request is sent and no message is shown.
     */
    private void initGetRegister(String user, String pasword) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonTrackingModel = new JSONObject();
            jsonTrackingModel.put("hitType", "event");
            jsonTrackingModel.put("category", "authen");
            jsonTrackingModel.put("action", "Register");
            jsonTrackingModel.put("label", "vtc");

            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM +" "+Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            // Reads the value stored in preferences under url_install.
            jsonObject.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
            jsonObject.put("campaign", "");
            jsonObject.put("medium", "");
            jsonObject.put("source", "");
            // In org.json putting null removes the key, so agency and email are left out of the
            // body rather than sent as null values.
            jsonObject.put("agency", null);
            jsonObject.put("clientId", VTCString.CLIENT_ID);
            jsonObject.put("accountName", user);
            jsonObject.put("deviceType", 4);
            jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonObject.put("password", pasword);
            jsonObject.put("email", null);
            jsonObject.put("trackingModel", jsonTrackingModel);
            jsonObject.put("registerType", 2);
            jsonObject.put("serviceId", 100000);
            jsonObject.put("clientIp", VTCString.DEVICE_IP);
            jsonObject.put("version", VTCString.VERSION_NAME);
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", getActivity().getPackageName());
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);

            // Only the user name is logged, not the request body.
            Common.showLog("Register Json Request:-----" + user);
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, jsonObject, "/sdk/user/registerVtc");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Errors from the mobile registration reset step to 1 so a retry starts over; code -46 shows
     * its own resource message and any other code shows the server's msg. Errors from other
     * request types show a fixed resource text when the app language is English and the server's
     * msg otherwise.
     */
    @Override
    public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorCode, String msg, String info, String reponseFullData) {
        if(keyTypeConnection == TypeActionConnection.TYPE_ACTION_REGISTER_V2){
            Log.e("TAG","Msg: "+msg);
            Log.e("TAG","errorCode: "+errorCode);
            step = 1;
            if(errorCode.equals("-46")){
                Crouton.makeText(getActivity(), getResources().getString(R.string.sdk_so_dien_thoai_da_ton_tai), Style.ALERT).show();
            }else{
                Crouton.makeText(getActivity(), msg, Style.ALERT).show();
            }
        }else{
            if (LanguageUtil.checkEnglish(getActivity())) {
                Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_fail_2), Style.ALERT).show();
            } else {
                Crouton.makeText(getActivity(), msg, Style.ALERT).show();
            }
        }
    }

    /**
     * Continues the flow by request type: a registration reply triggers a login with the same
     * credentials, a login reply saves the session to preferences and finishes through
     * initCallBack, and a mobile registration reply opens the next screen for the current step.
     * Other types are ignored.
     */
    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
        if (keyType == TypeActionConnection.TYPE_ACTION_REGISTER) {
            try {
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_complete_registration", 1);
                // The completed-registration tracking event is sent before the reply is parsed, so
                // it goes out even if the reply is not valid JSON.
                SDKManager.hitActivityAppsFlyer(getActivity(), "af_complete_registration", eventValue);

                JSONObject jsonUser = new JSONObject(response);
                Common.showLog("Register Response:-----" + jsonUser.toString());

                // Remembers the new account name under FIRST_LOGIN; initGetLogin compares it with
                // the user name to decide whether to add first_login=1 to the login request.
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.FIRST_LOGIN, jsonUser.optString("accountName"));

                Intent intent = new Intent();
                intent.putExtra("description", jsonUser.optString("description"));
                intent.putExtra("accountName", jsonUser.optString("accountName"));
                intent.putExtra("password", password);
                // Logs in with the fields saved at click time, not the reply's accountName;
                // secureType and secureCode are null here.
                initGetLogin(username, password, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (keyType == TypeActionConnection.TYPE_ACTION_LOGIN) {
            try {
                JSONObject jsonUser = new JSONObject(response);
                String accessToken = jsonUser.optString(VTCString.ACCESSTOKEN);
                String accountName = jsonUser.optString(VTCString.ACCOUNTNAME);
                Common.showLog("Login Response:-----" + accountName);

                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.USER_NAME, accountName);

                // Authentication type "0" matches the authen_type value sent in initGetLogin.
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.AUTHEN_TYPE, "0");
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));
                // Util.GAME_VERSION is static, so the value is visible to the rest of the process.
                Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);

                socialType = "0";

                // Hands the full login reply to initCallBack, which fills SDKManager.userModel and
                // finishes the activity.
                initCallBack(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(keyType == TypeActionConnection.TYPE_ACTION_REGISTER_V2){
            try {
                JSONObject jsonUser = new JSONObject(response);
                // A step-1 reply opens the OTP screen with everything it needs to finish
                // registration; request code 10 lets onActivityResult complete the login with the
                // JSON it returns.
                if(step == 1){
                    extend = jsonUser.optString("extend");
                    String accountUsingMobile = jsonUser.optString("accountUsingMobile", "");

                    Intent intent = new Intent(getActivity(), ActiveOtp.class);
                    intent.putExtra("EXTEND", extend);
                    intent.putExtra("PASSWORD", password);
                    intent.putExtra("ACCOUNT_USING_NUMBER", accountUsingMobile);
                    intent.putExtra("PHONE_ACTIVE", username);
                    intent.putExtra("CAPTCHA_TOKEN",token);
                    startActivityForResult(intent, 10);
                }else if(step == 2){
                    Intent intent = new Intent(getActivity(), RegisterPassword.class);
                    intent.putExtra("PHONE_NUMBER", username);
                    intent.putExtra("EXTEND", jsonUser.optString("extend"));
                    startActivityForResult(intent, 11);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses the account JSON, reports a login event, and copies each field into the shared
     * SDKManager.userModel using optString and optInt, so a missing key becomes an empty string or
     * 0. It then sets RESULT_OK and finishes the host activity. If the string is not valid JSON,
     * nothing is set and the activity stays open.
     */
    private void initCallBack(String returnString) {
        Common.showLog("initCallBack:----");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(returnString);
            Map<String, Object> eventValue = new HashMap<>();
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
            // pushContent has its own catch, so a failure there still lets the result be set and
            // the activity finish.
            try {
                SDKManager.pushContent(jsonObject.optString("accountName"), 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a password-grant login as URL query parameters: the password is hashed with
     * HashUtil.md5 and sent with the client credentials, device data and tracking fields. The map
     * is encoded with VtcHttpConnection.urlEncodeUTF8 and appended to /sdk/login, and the reply
     * arrives as TYPE_ACTION_LOGIN in onPostExecuteSuccess.
     */
    private void initGetLogin(final String user, final String pasword, final String secureType, final String secureCode) {
        String pwMd5 = HashUtil.md5(pasword);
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
        requestLogin.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM+" "+Device.AndroidVersion);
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
        requestLogin.put("secure_code",  secureCode);
        requestLogin.put("game_version", VTCString.VERSION_NAME);
        requestLogin.put("ads_id", VTCString.AdsID);
        requestLogin.put("email", SDKManager.userModel.getEmail());
        requestLogin.put("sdk_version", VTCString.SDK_VERSION);
        requestLogin.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
        requestLogin.put("bundle_id", getActivity().getPackageName());
        requestLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
        // first_login is added only when the name stored after a successful registration equals
        // the user logging in, e.g. registering "abc" and then logging in as "abc" adds it, while
        // logging in as "xyz" does not.
        if(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.FIRST_LOGIN) != "")
        {
            if(Common.getPreferenceUtil(getActivity()).getValueString(VTCString.FIRST_LOGIN).equals(user)){
                requestLogin.put("first_login", "1");
                Common.showLog("first_login");
            }
        }
        // Logs only the key names, so parameter values stay out of the log.
        Common.showLog("Login VTC:"+requestLogin.keySet());
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(requestLogin));
    }

    private void initLanguage() {
        txtUserName.setHint(getString(R.string.sdk_login_username_hint));
        txtPassword.setHint(getString(R.string.sdk_login_password_hint));
        btnRegister.setText(getString(R.string.sdk_btn_register_txt));
        txtEmptyAccount.setText(getString(R.string.sdk_login_dont_have_account));
    }

    /**
     * Asks SafetyNet for a reCAPTCHA token for Util.SITE_KEY; a non-empty token is stored in the
     * token field and sent with the mobile registration using the current step and an empty otp
     * and sign. The listeners are bound to the activity, so they are removed if it stops before
     * the check completes. An empty token is only logged, and any failure is logged before a
     * generic alert is shown.
     */
    private void validateCaptcha() {

        // Reads the text box again into a local that hides the field of the same name, only to
        // check for an empty name before calling the service.
        final String username = txtUserName.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            Crouton.makeText(getActivity(), getString(R.string.sdk_login_error_username), Style.ALERT).show();
            return;
        }

        /*
           Use SafetyNet to verify reCAPTCHA.
         */
        Common.showLog("validateCaptcha : " + Util.SITE_KEY);
        SafetyNet.getClient(getActivity()).verifyWithRecaptcha(Util.SITE_KEY)
                .addOnSuccessListener(getActivity(),
                        new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                                Common.showLog("onSuccess: " + response);
                                // Indicates communication with reCAPTCHA service was
                                // successful.
                                if (!response.getTokenResult().isEmpty()) {
                                    // Send the user response token to the server for validation.
                                    token = response.getTokenResult();
                                    verifyTokenOnServer(token,"", step, "");
                                }else {
                                    Common.showLog("Token empty");
                                }
                            }
                        })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Common.showLog(e.getMessage().toString());
                        if (e instanceof ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service. Refer to the status code to
                            // handle the error appropriately.
                            ApiException apiException = (ApiException) e;
                            // The status code is turned into a readable name only for the log; the
                            // user sees the same generic message for every failure.
                            int statusCode = apiException.getStatusCode();
                            Common.showLog("Error message: " +
                                    CommonStatusCodes.getStatusCodeString(statusCode));
                        } else {
                            // A different, unknown type of error occurred.
                            Common.showLog("Unknown type of error: " + e.getMessage());
                        }
                        Crouton.makeText(getActivity(), getString(R.string.sdk_error_message), Style.ALERT).show();
                    }
                });
    }
    /**
     * Sends the mobile registration body: the same fields as initGetRegister plus capchaToken,
     * deviceDetail, otp, step and sign, where sign carries the extend argument. The parameters
     * token, step and extend hide the fields of the same name, while accountName and password come
     * from the fields saved at click time. The reply arrives as TYPE_ACTION_REGISTER_V2, and a
     * JSONException only prints its trace, so nothing is sent.
     */
    private void verifyTokenOnServer(String token, String otp, int step, String extend){
        try{
            JSONObject requestRegister = new JSONObject();

            JSONObject jsonTrackingModel = new JSONObject();
            jsonTrackingModel.put("hitType", "event");
            jsonTrackingModel.put("category", "authen");
            jsonTrackingModel.put("action", "Register");
            jsonTrackingModel.put("label", "vtc");

            requestRegister.put("manufacture", Device.Manufacturer);
            requestRegister.put("modelName", Device.Model);
            requestRegister.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM +" "+Device.AndroidVersion);
            requestRegister.put("operatingSystemVersion", Device.AndroidVersion);
            requestRegister.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
            requestRegister.put("campaign", "");
            requestRegister.put("medium", "");
            requestRegister.put("source", "");
            requestRegister.put("agency", null);
            requestRegister.put("clientId", VTCString.CLIENT_ID);
            requestRegister.put("accountName", username);
            requestRegister.put("deviceType", 4);
            requestRegister.put("deviceToken", VTCString.DEVICE_TOKEN);
            requestRegister.put("password", password);
            requestRegister.put("email", null);
            requestRegister.put("trackingModel", jsonTrackingModel);
            requestRegister.put("registerType", 2);
            requestRegister.put("serviceId", 100000);
            requestRegister.put("clientIp", VTCString.DEVICE_IP);
            requestRegister.put("version", VTCString.VERSION_NAME);
            requestRegister.put("adsId", VTCString.AdsID);
            requestRegister.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            requestRegister.put("gameVersion", VTCString.VERSION_NAME);
            requestRegister.put("sdkVersion", VTCString.SDK_VERSION);
            requestRegister.put("bundleId", getActivity().getPackageName());
            requestRegister.put("direct", Util.DOWNLOAD_TYPE);
            requestRegister.put("capchaToken", token);
            requestRegister.put("deviceDetail", Util.getDeviceDetailt());
            requestRegister.put("otp", otp);
            requestRegister.put("step", step);
            requestRegister.put("sign",extend);

            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER_V2, requestRegister , "/sdk/user/registerVtcByMobile");

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
