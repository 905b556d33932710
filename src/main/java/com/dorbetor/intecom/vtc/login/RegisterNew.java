/*
 * Runs the SDK's phone-number registration and password-login screen and hands the signed-in user
 * back to the calling game. onCreate either builds the form (initShowLogin, then initController,
 * then initSpinnerLanguage) or sends a login straight away with the stored password hash. Every
 * request goes through vtcConnection, whose callbacks onPostExecuteSuccess and onPostExecuteError
 * branch on the TypeActionConnection value. A successful login stores the token and username in
 * preferences, then initCallBack fills SDKManager.userModel, sets RESULT_OK and finishes.
 * Registration is a chain of server calls and screens: reCAPTCHA token, step 1 request, ActiveOtp
 * screen, step 2 request with the OTP, then RegisterPassword, whose result is forwarded to the
 * caller; the fields step, token and extend carry state between these round trips.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import com.dorbetor.intecom.vtc.dialog.DLInputCaptcha;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.password.RegisterPassword;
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
 * Serves as both click listener and request listener, so the same instance receives view clicks
 * and the network callbacks of its own vtcConnection.
 */
public class RegisterNew extends Activity implements View.OnClickListener, RequestListener {
    private static final String TAG = RegisterNew.class.getSimpleName();
    /**
     * The two containers below are switched by loginStatus: the register view while it is 0, the
     * login-password view while it is 1.
     */
    private LinearLayout lout_Register_Container, lout_LoginPass_Container, lout_container_view;
    private Button btnLogin, btnRegisterFast, btn_Register_Continue;
    private EditText txtPassword, txtUserName;
    private TextView tvUsername, tvForgetPassword, tv_Register_ErrorMsg, tv_ErrorMsg;
    private CheckBox checkboxSavePass;
    /**
     * Filled from the password field when the login button is pressed; only its emptiness is
     * checked, and the login itself re-reads the field through getPassword.
     */
    private String password = "";
    /**
     * At most one progress dialog is referenced at a time; initShowDialogProcess dismisses the old
     * one before it shows another.
     */
    private ProgressDialog progress;
    private VtcConnection vtcConnection;
    /**
     * reCAPTCHA token saved by validateCaptcha so the step 2 request after the OTP screen can send
     * it again.
     */
    String token = "";
    /**
     * Registration phase sent to the server: 1 asks for an OTP, 2 submits it. onPostExecuteSuccess
     * reads this field to choose the next screen, and it goes back to 1 after a register error or
     * when the OTP or password screen is cancelled.
     */
    int step = 1;
    /**
     * Value returned by the step 1 response, sent back as "sign" together with the OTP in step 2.
     */
    private String extend = "";
    private Context context;
    /**
     * Set only from the extras of a Register result with result code 1.
     */
    private String accesToken;
    /**
     * "0" after construction and after each password login; overwritten by the extras of a
     * Register result with result code 1.
     */
    private String socialType;
    // show password: true while the field is masked, as on the other screens
    private boolean showPass = true;
    // kiem tra first_login
    private int firstLogin = 0;

    private Spinner spLanguage;

    /**
     * socialType starts at "0", so it has a value even before any Register result arrives.
     */
    public RegisterNew() {
        socialType = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks the activity to landscape before any layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // Passing this as the listener routes every request result back to onPostExecuteSuccess or
        // onPostExecuteError of this activity.
        vtcConnection = new VtcConnection(this, this);
        context = this;
        // While account changing is not allowed (flag 0) the form is always shown. Otherwise a
        // stored password hash triggers a silent login with the stored username and an empty
        // password; initGetLogin then sends the stored hash. No layout exists on that path, so
        // txtUserName stays null, and onPostExecuteError checks for this to build the form if that
        // login fails.
        if (Util.LIB_ALLOW_CHANGE_ACCOUNT == 0) { // login
            // init show
            // login
            initShowLogin();
        } else if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty() && !Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {
            // saved password, login directly
            initGetLogin(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME), "", null, null);
        } else {
            // No stored password hash, so the user has to type credentials.
            initShowLogin();
        }
    }

    /**
     * Sends an auto-login: username, token and build details go into the query string, and device
     * and tracking details go into a JSON body, with the token also sent as a Bearer header. On
     * success the stored session is refreshed and ReLogin is opened. On error the login form is
     * shown.
     */
    public void initAutoLogin(String username, String accessToken) {
        Map<String, String> requestAutoLogin = new HashMap<String, String>();
        requestAutoLogin.put("username", username);
        requestAutoLogin.put("access_token", accessToken);
        requestAutoLogin.put("sdk_version", VTCString.SDK_VERSION);
        requestAutoLogin.put("bundle_id", getPackageName());
        requestAutoLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
        JSONObject jsonObject = new JSONObject();
        try {
            // The stored account id must parse as an integer. Integer.valueOf throws
            // NumberFormatException otherwise, and the JSONException handler below does not catch
            // that.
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
            // org.json's put with a null value removes the key, so "agency" is left out of the
            // body rather than sent as null.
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
            jsonObject.put("accountName", username);
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", getPackageName());
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
        } catch (JSONException e) {
            // A JSONException leaves the body partly filled; the request below is still sent with
            // whatever fields were added.
            e.printStackTrace();
        }
        Common.showLog("Auto Login:" + jsonObject.toString());
        String authorization = "Bearer " + accessToken;
        // The query string built from the map is appended to the autologin path; the JSON body and
        // the authorization header go with it.
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_AUTO_LOGIN, "/sdk/account/autologin" + VtcHttpConnection.urlEncodeUTF8(requestAutoLogin), jsonObject, true, true, authorization);
    }

    /**
     * Binds the views of the layout that initShowLogin has just set, so it must run only after
     * setContentView. It prefills the stored username and password, wires the click handlers,
     * writes the version labels, and then either opens Register at once or builds the language
     * spinner.
     */
    private void initController() {
        lout_container_view = (LinearLayout) findViewById(R.id.lout_container_view);
        checkboxSavePass = (CheckBox) findViewById(R.id.checkBox_SavePassword);
        // Set color style for check box SavePass
        checkboxSavePass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label turns black while saving the password is on and grey while it is off.
                if (isChecked) {
                    checkboxSavePass.setTextColor(Color.BLACK);
                } else {
                    checkboxSavePass.setTextColor(Color.GRAY);
                }
            }
        });
        txtUserName = (EditText) findViewById(R.id.txt_UserName);
        tvUsername = (TextView) findViewById(R.id.tv_UserName);
        // A stored username that is the text "null" is treated like no stored name, so the field
        // stays blank.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).isEmpty()) {
            if (Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).equals("null")) {
                txtUserName.setText("");
            } else {
                txtUserName.setText(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
            }
        } else {
            txtUserName.setText("");
        }
        txtPassword = (EditText) findViewById(R.id.txt_Login_Password);
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the password field wipes both the field and the stored hash. Without
                // this, initGetLogin would keep sending the old stored hash instead of hashing
                // what the user types next.
                if (hasFocus) {
                    // Clean Password
                    txtPassword.setText("");
                    Common.getPreferenceUtil(RegisterNew.this).removeValueString(VTCString.PASSWORD);
                }
            }
        });

        // With a usable stored hash, the field shows the LOGIN_PASSWORD value.
        // onPostExecuteSuccess writes that value with the same MD5 hash as PASSWORD, so the field
        // holds the hash and not the typed password, and the save box starts checked.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty() && !Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {
            if (Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("null")) {
                txtPassword.setText("");
                checkboxSavePass.setChecked(false);
            } else {
                txtPassword.setText(Common.getPreferenceUtil(this).getValueString(VTCString.LOGIN_PASSWORD));
                checkboxSavePass.setChecked(true);
            }
        } else {
            txtPassword.setText("");
            checkboxSavePass.setChecked(false);
        }

        // tvCodeVersion
        PackageInfo pInfo = null;
        try {
            // The app's versionName is copied into the shared Util.CODE_VERSION and shown as the
            // game version. If the lookup fails, the label shows whatever value the field held
            // before.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Util.CODE_VERSION = pInfo.versionName;
            Common.showLog("Version Code: " + Util.CODE_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tvSdkVersion = (TextView) findViewById(R.id.tv_SdkVersion);
        TextView tvGameVersion = (TextView) findViewById(R.id.tv_GameVersion);

        // get VERSION_NAME in manifest
        tvSdkVersion.setText(getResources().getString(R.string.sdk_sdk_version_title) + VTCString.SDK_VERSION);
        tvGameVersion.setText(getResources().getString(R.string.sdk_game_version_title) + Util.CODE_VERSION);

        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(this);

        // show password
        ImageView imgEye = (ImageView) findViewById(R.id.img_Password);
        imgEye.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.btn_Login);
        btnLogin.setOnClickListener(this);

        btn_Register_Continue = (Button) findViewById(R.id.btn_Register_Continue);
        btn_Register_Continue.setOnClickListener(this);

        btnRegisterFast = (Button) findViewById(R.id.btn_RegisterFast);
        btnRegisterFast.setOnClickListener(this);

        tv_Register_ErrorMsg = (TextView) findViewById(R.id.tv_Register_ErrorMsg);
        tv_ErrorMsg = (TextView) findViewById(R.id.tv_ErrorMsg);

        // When FLAG_REGISTER is 1, Register opens right away with request code 1 and the flag is
        // reset so this happens only once. The language spinner is not set up on this path.
        if (Util.FLAG_REGISTER == 1) {
            // mo man hinh register
            Intent myIntent = new Intent(this, Register.class);
            startActivityForResult(myIntent, 1);
            Util.FLAG_REGISTER = 0;

        } else {
            // Khoi tao spinner multi language
            initSpinnerLanguage();
        }
    }

    // Store the logged in user and return the result to the game
    private void initCallBack(String response) {
        // Sends two tracking events keyed by accountId, copies the response into the shared
        // SDKManager.userModel, then reports success to the caller. optString gives "" and optInt
        // gives 0 for missing keys. If the response is not valid JSON, nothing is stored and the
        // activity stays open.
        Common.showLog("initCallBack:----" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Af_login
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_login", jsonObject.optString("accountId"));
            SDKManager.hitActivityAppsFlyer(this, "af_login", eventValue);
            // gmo_login
            Map<String, Object> eventValueGMO = new HashMap<String, Object>();
            eventValueGMO.put("gmo_login", jsonObject.optString("accountId"));
            SDKManager.hitActivityAppsFlyer(this, "gmo_login", eventValueGMO);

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

            // pushContent has its own try block, so a failure there is only printed and the result
            // is still returned.
            try {
                SDKManager.pushContent(jsonObject.optString("accountName"), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ket qua tra ve cho game
            setResult(RESULT_OK);
            // The result set just before this carries no data intent; the user details exist only
            // in SDKManager.userModel.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // show man hinh login
    private void initShowLogin() {
        // Sets the layout again on every call, so a call after an error or a cancelled relogin
        // rebuilds all views and listeners from preferences. loginStatus is read here through its
        // field initializer, which runs before the constructor, so it is 0 on the first call.
        Common.showLog("initShowLogin");
        setContentView(R.layout.sdk_ui_register_new);
        lout_Register_Container = (LinearLayout) findViewById(R.id.lout_Register_Container);
        lout_LoginPass_Container = (LinearLayout) findViewById(R.id.lout_LoginPass_Container);
        if (loginStatus == 0) {
            lout_Register_Container.setVisibility(View.VISIBLE);
            lout_LoginPass_Container.setVisibility(View.GONE);
        } else {
            lout_Register_Container.setVisibility(View.GONE);
            lout_LoginPass_Container.setVisibility(View.VISIBLE);
        }
        // Must follow setContentView, because initController looks up views of this layout.
        initController();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch either starts another screen or acts on
        // the form fields.
        int id = v.getId();
        if (id == R.id.tv_Register) {
            // Mo man hinh dang ky
            Intent registerIntent = new Intent(this, Register.class);
            startActivityForResult(registerIntent, 1);
        } else if (id == R.id.btn_Login) {
            // Only an empty password is rejected here; the username goes through as typed and
            // trimmed. A password of spaces passes this check, but getPassword trims it to "", so
            // initGetLogin sends an empty hash unless one is stored.
            password = txtPassword.getText().toString();
            if (password.isEmpty()) {
                Crouton.makeText(RegisterNew.this, getString(R.string.sdk_login_error_user_or_pass), Style.ALERT).show();
                return;
            } else {
                initGetLogin(getUserName(), getPassword(), null, null);
            }
        } else if (id == R.id.btn_Register_Continue) {
            // Continue on the register view starts the reCAPTCHA and OTP chain instead of a login.
            validateCaptcha();
        } else if (id == R.id.btn_RegisterFast) {
            Intent registerIntent = new Intent(this, Register.class);
            startActivityForResult(registerIntent, 1);
        } else if (id == R.id.img_Password) {
            // showPass true means the text is masked. The first tap removes the transformation to
            // show the text and flips the flag; the next tap masks it again.
            if (showPass) {
                txtPassword.setTransformationMethod(null);
                showPass = false;
            } else {
                txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPass = true;
            }
        } else if (id == R.id.tvForgetPassword) {
            // Moc man hinh reset password
            Intent resetPasswordIntent = new Intent(this, ResetPassword.class);
            // Request code 3: RESULT_OK shows a success message, and result code 2 opens a fresh
            // copy of this screen.
            startActivityForResult(resetPasswordIntent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.showLog("onActivityResult");
        Common.showLog("requestCode: " + requestCode + "----" + "resultCode: " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Return code Register
                    if (data != null) {
                        // The server description is shown, then account name, password and
                        // description are forwarded unchanged to this screen's caller.
                        // String.valueOf turns a missing extra into the text "null".
                        String message = data.getExtras().get("description").toString();

                        Crouton.makeText(this, message, Style.CONFIRM).show();
                        Intent returnIntent = new Intent();
                        String pass = String.valueOf(data.getExtras().get("password"));
                        String username = String.valueOf(data.getExtras().get("accountName"));
                        String description = String.valueOf(data.getExtras().get("description"));
                        returnIntent.putExtra("accountName", username);
                        returnIntent.putExtra("password", pass);
                        returnIntent.putExtra("description", description);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                case 2:
                    // Return code ChangePassword
                    Crouton.makeText(this, getString(R.string.sdk_popup_change_pass_success), Style.CONFIRM).show();
                    break;
                case 3:
                    // Return code ResetPassword
                    Crouton.makeText(this, getString(R.string.sdk_popup_forget_pass_success), Style.CONFIRM).show();
                    break;
                // ReLogin returns the full auto-login response. Its nested "info" object is the
                // user JSON that initCallBack expects.
                case Util.REQUEST_CODE_RELOGIN:
                    Common.showLog("REQUEST_CODE_RELOGIN");
                    // Login Callback
                    String kq = data.getExtras().getString("responseData");
                    try {

                        JSONObject jsonObj = new JSONObject(kq);
                        JSONObject info = jsonObj.optJSONObject("info");

                        initCallBack(info.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // LoginOtp returns a secure type and code; the login is retried with the current
                // field values plus these two values.
                case 9:
                    String secure_code = String.valueOf(data.getExtras().get(VTCString.SECURE_CODE));
                    String secure_type = String.valueOf(data.getExtras().get(VTCString.SECURE_TYPE));
                    Common.showLog("socialType:" + socialType);
                    initGetLogin(getUserName(), getPassword(), secure_type, secure_code);
                    break;
                // The OTP from ActiveOtp is sent as step 2 with the saved token and extend. The
                // field step is set to 2 first because the success handler reads the field, not
                // the argument, and then opens RegisterPassword.
                case 10:
                    String otpActive = String.valueOf(data.getExtras().get(VTCString.ACTIVE_OTP_CODE));
                    step = 2;
                    verifyTokenOnServer(token, otpActive, step, extend);
                    break;
                // RegisterPassword finished the registration; its account name, password and
                // description are forwarded to the caller in the same way as a Register result.
                case 11:
                    // Return code Register
                    Intent returnIntent = new Intent();
                    String pass = String.valueOf(data.getExtras().get("password"));
                    String username = String.valueOf(data.getExtras().get("accountName"));
                    String description = String.valueOf(data.getExtras().get("description"));
                    returnIntent.putExtra("accountName", username);
                    returnIntent.putExtra("password", pass);
                    returnIntent.putExtra("description", description);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    break;
                default:
                    break;
            }
        } else if (resultCode == 2) {
            switch (requestCode) {
                case 3:
                    Intent myIntent = new Intent(this, RegisterNew.class);
                    startActivityForResult(myIntent, 1);
                    break;
                default:
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {
            // re-login
            if (requestCode == Util.REQUEST_CODE_RELOGIN) {
                Common.showLog("REQUEST_CODE_RELOGIN");
                //huy popup
                Common.getPreferenceUtil(this).removeValueString(VTCString.ACCESS_TOKEN);
                Common.getPreferenceUtil(this).removeValueString(VTCString.USER_NAME);
                Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
                Common.getPreferenceUtil(this).removeValueString(VTCString.AUTHEN_TYPE);
                Common.getPreferenceUtil(this).removeValueString(VTCString.ACCOUNT_ID);
                initShowLogin();
            } else if (requestCode == 11 || requestCode == 10) {
                // khi nhan huy man hinh nhap OTP, quay goi API input_phone
                step = 1;
            }
        } else if (resultCode == 1) {
            // Result code 1 from Register carries a token and a social type, which are kept in
            // fields and not returned to the caller.
            if (requestCode == 1 && data != null) {
                accesToken = String.valueOf(data.getExtras().get("accesToken"));
                socialType = String.valueOf(data.getExtras().get("socialType"));
            }
        }
    }

    /**
     * Returns the context stored in onCreate; before onCreate it is null, and
     * initShowDialogProcess then shows nothing.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Dismisses any current dialog first, so only one progress dialog is open at a time.
     */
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
     * Both the trimmed username and the raw password must be non-empty; otherwise an alert is
     * shown and false is returned.
     */
    private boolean onClickLogin() {
        String user = txtUserName.getText().toString().trim();
        String pass = txtPassword.getText().toString();
        if (user.equals("") || pass.equals("")) {
            Crouton.makeText(RegisterNew.this, getString(R.string.sdk_login_error_user_or_pass), Style.ALERT).show();
            return false;
        }
        return true;
    }

    /**
     * Chooses the password hash in this order: a stored PASSWORD hash always wins; otherwise the
     * MD5 of the given password, unless it is "" or "null"; otherwise an empty string. For
     * example, the silent login from onCreate passes "" and so sends the stored hash.
     */
    private void initGetLogin(String username, String password, String secure_type, String secure_code) {
        String pw_md5 = "";
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty() && !Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {
            pw_md5 = Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD);
        } else if (!password.equals("") && !password.equals("null")) {
            pw_md5 = HashUtil.md5(password);
        }
        Map<String, String> requestLogin = new HashMap<String, String>();
        requestLogin.put("username", username);
        requestLogin.put("password", pw_md5);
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
        // A HashMap keeps the null value, unlike the JSON bodies in this class.
        requestLogin.put("agency", null);
        requestLogin.put("device_type", VTCString.DEVICE_TYPE);
        requestLogin.put("device_token", VTCString.DEVICE_TOKEN);
        requestLogin.put("hit_type", "event");
        requestLogin.put("event_category", "authen");
        requestLogin.put("event_action", "Login");
        requestLogin.put("event_label", "vtc");
        requestLogin.put("oauth_system_id", "3");
        requestLogin.put("client_ip", VTCString.DEVICE_IP);
        // Both secure values are null except on the retry after LoginOtp returns a code.
        requestLogin.put("secure_type", secure_type);
        requestLogin.put("secure_code", secure_code);
        requestLogin.put("game_version", VTCString.VERSION_NAME);
        requestLogin.put("ads_id", VTCString.AdsID);
        // Sends whatever email SDKManager.userModel already holds from an earlier session.
        requestLogin.put("email", SDKManager.userModel.getEmail());
        requestLogin.put("sdk_version", VTCString.SDK_VERSION);
        requestLogin.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
        requestLogin.put("bundle_id", getPackageName());
        requestLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        // If the stored FIRST_LOGIN value equals this username, first_login=1 is added and
        // firstLogin is set so that a successful login removes the preference. For example, with
        // FIRST_LOGIN "abc", logging in as "abc" sends the flag once and later logins omit it.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN).equals("") && Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN).equals(username)) {
            requestLogin.put("first_login", "1");
            Common.showLog("first_login");
            firstLogin = 1;
        }
        Common.showLog("Login VTC:" + requestLogin.toString());
        // All login data travels in the query string of the login path; no JSON body is sent.
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(requestLogin));
    }

    private String getUserName() {
        // Null while no layout has been set (the silent login path), in which case "" is returned.
        if (txtUserName == null)
            return "";
        return txtUserName.getText().toString().trim();
    }

    /**
     * Trimmed, so leading and trailing spaces never become part of the hashed password.
     */
    private String getPassword() {
        if (txtPassword == null)
            return "";
        return txtPassword.getText().toString().trim();
    }

    @Override
    public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorCode, String message, String info, String reponseFullData) {
        Common.showLog("ErrorCode-----" + errorCode);
        Common.showLog("Msg-----" + message);
        Common.showLog("Info-----" + info);
        if (keyTypeConnection == TypeActionConnection.TYPE_ACTION_LOGIN) {//Vtc
            if (txtUserName == null) {
                // saved-password login from onCreate failed: no layout yet
                initShowLogin();
            }
            // errorCode must not be null, since equals is called on it directly.
            if (errorCode.equals("-1000")) {
                startActivityForResult(new Intent(this, LoginOtp.class), 9);
            }
        } else if (keyTypeConnection == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) { //auto login
            initShowLogin();
            return;
        } else if (keyTypeConnection == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
            Log.e(TAG, "Msg: " + message);
            Log.e(TAG, "errorCode: " + errorCode);
            step = 1;
            if (errorCode.equals("-46")) {
                Crouton.makeText(RegisterNew.this, getResources().getString(R.string.sdk_so_dien_thoai_da_ton_tai), Style.ALERT).show();
                return;
            }
        }
        // An empty or "null" server message is replaced by the generic error text.
        if (message.equals("") || message.equals("null")) {
            Crouton.makeText(RegisterNew.this, getResources().getString(R.string.sdk_error_message), Style.ALERT).show();
        } else {
            // When the English language check passes, a fixed localized login-failure text is
            // shown instead of the server message.
            if (LanguageUtil.checkEnglish(this)) {
                Crouton.makeText(RegisterNew.this, getString(R.string.sdk_popup_login_fail_2), Style.ALERT).show();
            } else {
                Crouton.makeText(RegisterNew.this, message, Style.ALERT).show();
            }
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
        // An empty or "null" response is ignored, with no screen change and no result.
        if (!response.equals("") && !response.equals("null")) {
            JSONObject jsonUser = null;
            try {
                jsonUser = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (keyType == TypeActionConnection.TYPE_ACTION_LOGIN) {
                Common.showLog("Login Response:-----" + jsonUser.toString());
                String accessToken = jsonUser.optString(VTCString.ACCESSTOKEN);
                String username = jsonUser.optString(VTCString.ACCOUNTNAME);
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, username);

                // Xu ly SavePass
                if (checkboxSavePass != null && !checkboxSavePass.isChecked()) {
                    Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
                } else {
                    if (Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("") || Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty()) {
                        String pw_md5 = "";
                        // The field text is trimmed and hashed. For example, "secret " is stored
                        // as the MD5 of "secret" under both PASSWORD and LOGIN_PASSWORD, and only
                        // when no hash was stored before.
                        if (!getPassword().equals("") && !getPassword().equals("null")) {
                            pw_md5 = HashUtil.md5(getPassword());
                        }
                        Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, pw_md5);
                        Common.getPreferenceUtil(this).setValueString(VTCString.LOGIN_PASSWORD, pw_md5);
                    }
                }

                Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "0");
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);
                socialType = "0";
                // finish() inside initCallBack only schedules the close, so the FIRST_LOGIN
                // cleanup below still runs.
                initCallBack(response);
                // remove field first_login
                if (firstLogin == 1) {
                    Common.getPreferenceUtil(this).removeValueString(VTCString.FIRST_LOGIN);
                    firstLogin = 0;
                }
            } else if (keyType == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) { //Auto Login
                // Stores the refreshed session and opens ReLogin with the full response. Its
                // RESULT_OK returns here and reaches initCallBack through the "info" object.
                Common.showLog("Get AUTO Response:-----" + reponseFullData);
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, jsonUser.optString(VTCString.ACCESSTOKEN));
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, jsonUser.optString(VTCString.ACCOUNTNAME));
                Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, jsonUser.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = jsonUser.optString(VTCString.GAME_VERSION);
                Intent i = new Intent(this, ReLogin.class);
                Bundle b = new Bundle();
                b.putString("responseData", reponseFullData);
                i.putExtras(b);
                startActivityForResult(i, Util.REQUEST_CODE_RELOGIN);

            } else if (keyType == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
                // Step 1 keeps extend for the OTP request and opens ActiveOtp with the phone
                // number and the accountUsingMobile value ("" if missing). Step 2 opens
                // RegisterPassword with the phone number and the extend value from this newer
                // response.
                if (step == 1) {
                    extend = jsonUser.optString("extend");
                    String accountUsingNum = jsonUser.optString("accountUsingMobile", "");
                    Intent otpScreen = new Intent(this, ActiveOtp.class);
                    otpScreen.putExtra("ACCOUNT_USING_NUMBER", accountUsingNum);
                    otpScreen.putExtra("PHONE_ACTIVE", getUserName());

                    startActivityForResult(otpScreen, 10);
                } else if (step == 2) {
                    Intent passwordScreen = new Intent(this, RegisterPassword.class);
                    passwordScreen.putExtra("PHONE_NUMBER", getUserName());
                    passwordScreen.putExtra("EXTEND", jsonUser.optString("extend"));
                    startActivityForResult(passwordScreen, 11);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears queued Crouton messages, including those this screen queued, when the activity is
        // destroyed.
        Crouton.cancelAllCroutons();
    }


    @Override
    public void onBackPressed() {
        // Back from the login-password view returns to the register view; only from the register
        // view does it leave the screen.
        if (loginStatus == 1) {
            loginStatus = 0;
            lout_Register_Container.setVisibility(View.VISIBLE);
            lout_LoginPass_Container.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    // 0: register view, 1: login password view
    private int loginStatus = 0;

    /**
     * Multi language
     **/


    private void initSpinnerLanguage() {
        // Fills the spinner with language names in list order; an empty or null list leaves the
        // spinner without an adapter.
        spLanguage = (Spinner) findViewById(R.id.spLanguage);

        Language language = LanguageUtil.getCurrentLanguage(this);

        final List<Language> list = LanguageUtil.getLanguageData(this);
        if (list != null && list.size() != 0) {
            String[] languageNames = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                languageNames[i] = list.get(i).getName();
                Log.e("Language", "" + list.get(i).getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sdk_spiner_item, languageNames);

            adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
            spLanguage.setAdapter(adapter);

            // The language id is used directly as the position, so ids must match list order; for
            // example, id 1 selects the second name.
            spLanguage.setSelection(language.getId());

            spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Applies the chosen language, records it on userModel and refreshes the
                    // visible texts. Android also delivers this callback for the initial selection
                    // once the spinner is laid out.
                    Language lang = list.get(i);
                    LanguageUtil.changeLanguage(lang, RegisterNew.this);
                    SDKManager.userModel.setLanguage(lang);
                    initLanguage();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }


    private void initLanguage() {
        // Re-reads these five texts after a language change; other texts keep their old language
        // until the layout is set again.
        txtUserName.setHint(getString(R.string.sdk_so_dien_thoai));
        txtPassword.setHint(getString(R.string.sdk_login_password_hint));
        btnLogin.setText(getString(R.string.sdk_btn_continuous_txt));
        tvForgetPassword.setText(getString(R.string.sdk_login_forget_password_func));
        checkboxSavePass.setText(getString(R.string.sdk_all_login_remember));
    }

    private void showInputCaptchaDialog() {

        // The token from the dialog is passed straight to a request with the current step and is
        // not saved in the token field.
        DLInputCaptcha dl = new DLInputCaptcha(this, new DLInputCaptcha.ValidateToken() {
            @Override
            public void onValidate(String token) {
                verifyTokenOnServer(token, "", step, "");
            }
        });
        dl.show();

    }

    private void validateCaptcha() {
        // A phone number is required before reCAPTCHA starts; an empty field only shows an alert.
        String phoneNum = txtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Crouton.makeText(RegisterNew.this, getString(R.string.sdk_login_error_username), Style.ALERT).show();
            return;
        }
        Common.showLog("validateCaptcha : " + Util.SITE_KEY);
        // Both listeners are bound to this activity, so the Tasks API removes them when the
        // activity stops.
        SafetyNet.getClient(this).verifyWithRecaptcha(Util.SITE_KEY).addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                Common.showLog("onSuccess: " + response);
                // An empty token is only logged; no registration request is sent.
                if (!response.getTokenResult().isEmpty()) {
                    // Received captcha token
                    // This token still needs to be validated on the server.
                    token = response.getTokenResult();
                    verifyTokenOnServer(token, "", step, "");
                } else {
                    // Received captcha token is empty
                    Common.showLog("Token empty");
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Common.showLog(e.getMessage().toString());
                // For ApiException the status code is logged by name; other failures are only
                // logged with their message.
                if (e instanceof ApiException) {
                    // An error occured when communicating with the
                    // reCAPTCHA service. Refer to the status code to
                    // handle the error appropriately.
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();
                    Common.showLog("Error message: " + CommonStatusCodes.getStatusCodeString(statusCode));
                } else {
                    // A different, unknown type of error occured.
                    Common.showLog("Unknown type of error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the registerVtcByMobile body. Step 1 sends the token with an empty OTP and sign; step
     * 2 sends the same token plus the OTP and extend as sign. The step parameter hides the field,
     * and the success handler reads the field, so callers set the field first.
     */
    private void verifyTokenOnServer(String token, String otpActive, int step, String extend) {
        try {
            JSONObject requestRegister = new JSONObject();

            JSONObject jsonTrackingModel = new JSONObject();
            jsonTrackingModel.put("hitType", "event");
            jsonTrackingModel.put("category", "authen");
            jsonTrackingModel.put("action", "Register");
            jsonTrackingModel.put("label", "vtc");

            requestRegister.put("manufacture", Device.Manufacturer);
            requestRegister.put("modelName", Device.Model);
            requestRegister.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            requestRegister.put("operatingSystemVersion", Device.AndroidVersion);
            requestRegister.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            requestRegister.put("campaign", "");
            requestRegister.put("medium", "");
            requestRegister.put("source", "");
            // Null values make put drop the key, so "agency" and "email" are left out of the body.
            requestRegister.put("agency", null);
            requestRegister.put("clientId", VTCString.CLIENT_ID);
            requestRegister.put("accountName", getUserName());
            requestRegister.put("deviceType", 4);
            requestRegister.put("deviceToken", VTCString.DEVICE_TOKEN);
            requestRegister.put("password", "");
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
            requestRegister.put("bundleId", getPackageName());
            requestRegister.put("direct", Util.DOWNLOAD_TYPE);

            requestRegister.put("capchaToken", token);
            requestRegister.put("deviceDetail", Util.getDeviceDetailt());

            requestRegister.put("otp", otpActive);
            requestRegister.put("step", step);
            requestRegister.put("sign", extend);
            // This overload takes the JSON body and then the path, the reverse of the order used
            // for auto-login.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER_V2, requestRegister, "/sdk/user/registerVtcByMobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
