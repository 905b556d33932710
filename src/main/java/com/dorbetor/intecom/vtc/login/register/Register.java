/*
 * Handles a username and password sign-up screen with an eye icon that toggles password masking.
 * Clicking register checks only that both fields are non-empty, then builds a JSON request and
 * sends it through VtcConnection to the plain registration endpoint under TYPE_ACTION_REGISTER.
 * The reply returns through the RequestListener callbacks on this activity. Success sends a
 * tracking event, stores the account name as the first login, and finishes with RESULT_OK,
 * carrying description, accountName and the typed password. Errors show an alert and keep the
 * screen open. onActivityResult also passes results for RC_SIGN_IN to the Google Sign-In API, and
 * back finishes with RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Register.
 */
public class Register extends Activity implements View.OnClickListener,
        RequestListener {
    /**
     * Request code compared in onActivityResult to pick out results from Google sign-in.
     */
    private static final int RC_SIGN_IN = 100;
    private EditText txtUserName;
    private EditText txtPassword;

    private TextView txtEmptyAccount;
    private Context context;
    private Button btnRegister;
    private LinearLayout loutRegisterContent;
    private VtcConnection vtcConnection;
    private ProgressDialog progress;
    private TextView txtMessageError;

    private String username = "";
    private String password = "";
    /**
     * true means the next tap on the eye icon reveals the password; each tap flips the flag.
     */
    private boolean showPass = true;
    private String accesToken = "";
    private String socialType = "";


    // set up screens size
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_register);
        context = this;
        loutRegisterContent = (LinearLayout) findViewById(R.id.lout_Container);
        Map<String, Integer> map = Common.getOrientation(this, loutRegisterContent);
        width = map.get("width");
        height = map.get("height");
        initController();
    }

    /**
     * init view
     */
    private void initController() {
        // This activity is passed in as both the Activity and the RequestListener, and
        // onPostExecuteSuccess and onPostExecuteError receive the outcome.
        vtcConnection = new VtcConnection(this, this);
        txtUserName = (EditText) findViewById(R.id.txt_Register_UserName);
        txtPassword = (EditText) findViewById(R.id.txt_Register_Password);

        txtEmptyAccount = (TextView) findViewById(R.id.tv_chua_co_tai_khoan);
        btnRegister = (Button) findViewById(R.id.btn_Register);
        btnRegister.setOnClickListener(this);

        ImageView imgEye = (ImageView) findViewById(R.id.img_Password);
        imgEye.setOnClickListener(this);

        txtMessageError = (TextView) findViewById(R.id.txtMessageError);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_Register) {
            onClickRegister();
        } else if (id == R.id.img_Password) {
            // Trace from the initial true: the first tap removes the transformation so the text
            // shows in plain form and sets the flag to false; the second tap restores the masking
            // and sets it back to true.
            if (showPass) {
                // show password
                txtPassword.setTransformationMethod(null);
                showPass = false;
            } else {
                // hide password
                txtPassword.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showPass = true;
            }
        }

    }

    /**
     * Finishes with result code 1, which is distinct from RESULT_OK (-1) and RESULT_CANCELED (0),
     * so the caller can tell a social login hand-off from a normal registration. The token, social
     * type and auth code travel as extras.
     */
    private void initCallBackLogin(String accessToken, String type, String authenCode) {
        Intent intent = new Intent();
        intent.putExtra("accesToken", accessToken);
        intent.putExtra("socialType", type);
        intent.putExtra("authenLogin", authenCode);
        setResult(1, intent);
        finish();
    }

    /**
     * get context
     *
     * @return context
     */
    protected Context getContext() {
        return context;
    }

    /**
     * init dialog show loading
     */
    private void initShowDialogProcess() {
        // Any existing dialog is dismissed first, so at most one progress dialog is referenced at
        // a time. The final true makes it indeterminate.
        if (getContext() != null) {
            initCloseDialogProcess();
            progress = ProgressDialog.show(getContext(),
                    getContext().getResources().getString(
                            R.string.sdk_dialog_message_title),
                    getContext().getResources().getString(
                            R.string.sdk_dialog_process_txt), true);
        }
    }

    /**
     * init dialog close loading
     */
    private void initCloseDialogProcess() {
        // Clearing the reference after dismissing means a second call does nothing.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * validate input and register
     */
    private boolean onClickRegister() {
        // Returns true only when the request was actually sent; onClick does not use the value.
        boolean isCheckRegister = false;
        username = txtUserName.getText().toString();
        password = txtPassword.getText().toString();

        // hide problem layout
        txtMessageError.setText("");

        // Only emptiness is checked here: there is no confirmation, length or terms check. For
        // example, "a" with password "1" passes and is sent to the server, which then decides.
        if (username.length() == 0) {
            // alert username is empty
            Crouton.makeText(Register.this,
                    getString(R.string.sdk_popup_register_empty_account),
                    Style.ALERT).show();

        } else if (password.length() == 0) {
            // alert password is empty
            Crouton.makeText(Register.this,
                    getString(R.string.sdk_popup_register_empty_pass),
                    Style.ALERT).show();

        } else {

            initGetRegister(username, password);
            isCheckRegister = true;
        }
        return isCheckRegister;

    }

    /**
     * call api register
     *
     * @param user
     * @param pasword
     */
    private void initGetRegister(String user, String pasword) {
        // Same body as the mobile registration request, but without deviceDetail, otp, step or
        // sign. Any JSONException is only printed, and then no request is sent.
        try {
            // init json object request
            JSONObject jsonObject = new JSONObject();

            // init track model
            JSONObject jsonTrackingModel = new JSONObject();
            jsonTrackingModel.put("hitType", "event");
            jsonTrackingModel.put("category", "authen");
            jsonTrackingModel.put("action", "Register");
            jsonTrackingModel.put("label", "vtc");

            // set value in object request
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            jsonObject.put("campaign", "");
            jsonObject.put("medium", "");
            jsonObject.put("source", "");
            // With org.json, a null value removes the key, so "agency" and "email" are left out of
            // the body.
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
            jsonObject.put("bundleId", getPackageName());
            // The request goes to "/sdk/user/registerVtc" under TYPE_ACTION_REGISTER;
            // onPostExecuteSuccess matches on that same type.
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
            // call action register

            vtcConnection.onExcuteProcess(
                    TypeActionConnection.TYPE_ACTION_REGISTER, jsonObject,
                    "/sdk/user/registerVtc");
        } catch (JSONException e) {
            // show errors if has
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.showLog("requestCodeRegister: " + requestCode
                + "----resultCodeRegister: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The content is shown again only when screen 102 returns OK.
        if (resultCode == RESULT_OK && requestCode == 102) {
            loutRegisterContent.setVisibility(View.VISIBLE);
        }

        // Checked separately from the branch above and for any resultCode, so a cancelled sign-in
        // still has its data passed to the sign-in parser.
        if (requestCode == RC_SIGN_IN) {
            Common.showLog("onActivityResult: requestCode:" + RC_SIGN_IN);
            Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        }
    }

    @Override
    public void onPostExecuteError(
            TypeActionConnection key_type_connection, String errorcode,
            String msg, String info, String reponseFullData) {
        // An English locale gets a fixed resource message instead of the server's msg. The screen
        // stays open so the user can retry.
        if (LanguageUtil.checkEnglish(Register.this)) {
            Crouton.makeText(Register.this,
                    getString(R.string.sdk_popup_register_fail_2), Style.ALERT)
                    .show();
        } else {
            Crouton.makeText(Register.this, msg, Style.ALERT).show();
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection key_type_connection,
                                     String response, String reponseFullData) {
        // Responses for other action types fall through untouched.
        if (key_type_connection == TypeActionConnection.TYPE_ACTION_REGISTER) {
            try {
                //send datatracking af_complete_registration
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_complete_registration", 1);
                // Sent before the response is parsed, so the event is recorded even if parsing
                // fails below.
                SDKManager.hitActivityAppsFlyer(this, "af_complete_registration", eventValue);
                // A response that is not a JSON object lands in the catch, leaving the activity
                // open with no result set.
                JSONObject jsonUser = new JSONObject(response);
                Common.showLog("Register Response:-----" + jsonUser.toString());
                // set value - first login
                Common.getPreferenceUtil(this).setValueString(VTCString.FIRST_LOGIN, jsonUser.optString("accountName"));
                // Only FIRST_LOGIN is written on this path; unlike the password registration
                // screen, USER_NAME is not stored here. optString gives "" for missing keys, so
                // the extras may be empty strings.
                Intent intent = new Intent();
                intent.putExtra("description", jsonUser.optString("description"));
                intent.putExtra("accountName", jsonUser.optString("accountName"));
                // The password is the value read from the field when register was clicked.
                intent.putExtra("password", password);
                setResult(RESULT_OK, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The caller always receives an explicit RESULT_CANCELED rather than the default back
        // result.
        setResult(RESULT_CANCELED);

        finish();
    }

    /**
     * init Language.
     */
    private void initLanguage() {
        // get string with id - set title and hint for editedittext
        txtUserName.setHint(getString(R.string.sdk_login_username_hint));
        // Hints and button text are taken from string resources, so they follow the current locale
        // when this runs after the views have been found.
        txtPassword.setHint(getString(R.string.sdk_login_password_hint));

        btnRegister.setText(getString(R.string.sdk_btn_register_txt));

        txtEmptyAccount
                .setText(getString(R.string.sdk_login_dont_have_account));
    }

}
