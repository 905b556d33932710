/*
 * Collects a password and its confirmation for an account name that the launching intent passes in
 * its "PHONE_NUMBER" extra. Clicking register runs the input checks in a fixed order and then
 * sends one JSON request through VtcConnection to the mobile registration endpoint. The "EXTEND"
 * extra goes into that request as "sign". The outcome comes back through the RequestListener
 * callbacks on this activity. On success the account name is stored in preferences and the
 * activity finishes with RESULT_OK, carrying the account name, a description and the typed
 * password; the back button and the back key both finish with RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login.password;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPassword extends Activity implements View.OnClickListener, RequestListener {
    private EditText txtPassword;
    private EditText txtPasswordConfirm;
    private CheckBox checkboxGuide;
    private Context context;
    private Button btnRegister, btnBack;
    private LinearLayout loutRegisterContent;
    private VtcConnection vtcConnection;
    private ProgressDialog progress;
    private TextView txtMessageError, tvGuide;
    private String confirmPassword = "";
    /**
     * Filled from the input field on each register click and read again in onPostExecuteSuccess,
     * so the password returned to the caller is the one from the last submitted attempt.
     */
    private String password = "";
    private boolean showPass = false;
    //set up screens size
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_register_password);
        // getContext() returns this stored reference.
        context = this;
        loutRegisterContent = (LinearLayout) findViewById(R.id.layout_container);
        // The map values are unboxed into int fields, so the map must contain both "width" and
        // "height" keys or this line throws.
        Map<String, Integer> map = Common.getOrientation(this, loutRegisterContent);
        width = map.get("width");
        height = map.get("height");
        initController();
    }

    /**
     * init view
     */
    private void initController() {
        // This activity is passed in twice: as the Activity and as the RequestListener it
        // implements. onPostExecuteSuccess and onPostExecuteError below are the callbacks that
        // receive the register outcome.
        vtcConnection = new VtcConnection(this, this);
        txtPasswordConfirm = (EditText) findViewById(R.id.txt_Confirm_Password);
        txtPassword = (EditText) findViewById(R.id.txt_Register_Password);
        checkboxGuide = (CheckBox) findViewById(R.id.checkbox_Guide);

        btnRegister = (Button) findViewById(R.id.btn_Register);
        btnRegister.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        txtMessageError = (TextView) findViewById(R.id.tv_ErrorMsg);
        tvGuide = (TextView) findViewById(R.id.tvGuide);
        tvGuide.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_Register) {
            onClickRegister();
        } else if (id == R.id.btn_Back) {
            // The same code onBackPressed returns, so the caller cannot tell the back button from
            // the system back key.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tvGuide) {
            // Opens the terms screen without asking for a result, so reading it does not tick
            // checkboxGuide; the user still has to tick it by hand.
            Intent i = new Intent(RegisterPassword.this, TermUse.class);
            startActivity(i);
        }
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
     * validate input and register
     */
    private void onClickRegister() {
        // Both fields are read fresh on every click, so edits made after a failed attempt are
        // picked up.
        confirmPassword = txtPasswordConfirm.getText().toString();
        password = txtPassword.getText().toString();
        // hide problem layout
        txtMessageError.setText("");
        // The checks run in this order: empty password, empty confirmation, mismatch, unticked
        // checkbox, then length. Only the first failing rule is shown. For example, "abc" entered
        // twice with the box ticked gets past the mismatch check and fails on length (3 < 6),
        // while "abc" and "abd" are reported as a mismatch before length is checked.
        if (password.length() == 0) {
            // alert password is empty
            Crouton.makeText(RegisterPassword.this,
                    getString(R.string.sdk_popup_register_empty_pass), Style.ALERT).show();
        } else if (confirmPassword.length() == 0) {
            // alert confirm password is empty
            Crouton.makeText(RegisterPassword.this,
                    getString(R.string.sdk_popup_register_empty_repass), Style.ALERT).show();
        } else if (!confirmPassword.equals(password)) {
            // alert passwords do not match
            Crouton.makeText(RegisterPassword.this, getString(R.string.sdk_reset_pw_otp_pass_incorrect), Style.ALERT).show();
        } else if (!checkboxGuide.isChecked()) {
            // alert checkbox is not check
            Crouton.makeText(RegisterPassword.this,
                    getString(R.string.sdk_popup_empty_guide), Style.ALERT).show();
        } else if (password.length() < 6 || password.length() > 18) {
            // Both bounds are inclusive: 6 and 18 characters pass, 5 and 19 fail. This message is
            // a literal, not a string resource like the other alerts.
            Crouton.makeText(RegisterPassword.this, "Mật khẩu của bạn phải dài từ 6 đến 18 ký tự", Style.ALERT).show();
        } else {
            // The launching intent must carry extras with "PHONE_NUMBER" set; that value is sent
            // as the account name, not anything typed on this screen.
            String account_name = getIntent().getExtras().getString("PHONE_NUMBER");
            initGetRegister(account_name, password);
        }
    }

    /**
     * call api register
     *
     * @param user
     * @param pasword
     */
    private void initGetRegister(String user, String pasword) {
        // Builds the whole request body in one go. Any JSONException from a put is only printed,
        // and in that case no request is sent and nothing is shown to the user.
        try {
            // init json object request
            JSONObject requestRegister = new JSONObject();

            // init track model
            JSONObject jsonTrackingModel = new JSONObject();
            // This event description is nested as an object under the "trackingModel" key of the
            // request.
            jsonTrackingModel.put("hitType", "event");
            jsonTrackingModel.put("category", "authen");
            jsonTrackingModel.put("action", "Register");
            jsonTrackingModel.put("label", "vtc");

            // set value in object request
            requestRegister.put("manufacture", Device.Manufacturer);
            requestRegister.put("modelName", Device.Model);
            requestRegister.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            requestRegister.put("operatingSystemVersion", Device.AndroidVersion);
            requestRegister.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            requestRegister.put("campaign", "");
            requestRegister.put("medium", "");
            requestRegister.put("source", "");
            // In org.json, put with a null value removes the key, so "agency" and later "email"
            // are absent from the sent body rather than sent as JSON null.
            requestRegister.put("agency", null);
            requestRegister.put("clientId", VTCString.CLIENT_ID);
            requestRegister.put("accountName", user);
            // The numeric values here and for registerType, serviceId and step are fixed constants
            // sent exactly as written.
            requestRegister.put("deviceType", 4);
            requestRegister.put("deviceToken", VTCString.DEVICE_TOKEN);
            requestRegister.put("password", pasword);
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
            requestRegister.put("deviceDetail", Util.getDeviceDetailt());
            // "otp" is always sent empty from this screen.
            requestRegister.put("otp", "");
            requestRegister.put("step", 3);
            // The signature string comes from the launching intent's "EXTEND" extra and is
            // forwarded unchanged.
            requestRegister.put("sign", getIntent().getExtras().getString("EXTEND"));

            // call action register
            vtcConnection.onExcuteProcess(
                    TypeActionConnection.TYPE_ACTION_REGISTER_V2, requestRegister,
                    "/sdk/user/registerVtcByMobile");

        } catch (JSONException e) {
            // show errors if has
            e.printStackTrace();
        }
    }

    /**
     * show the content again when the called screen returns ok
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes for every returned result, before any filtering.
        Common.showLog("requestCodeRegister: " + requestCode + "----resultCodeRegister: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The content layout is shown again only when screen 102 returns OK.
        if (resultCode == RESULT_OK && requestCode == 102) {
            loutRegisterContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostExecuteError(
            TypeActionConnection key_type_connection, String errorcode,
            String msg, String info, String reponseFullData) {
        // In English the server text is replaced by a fixed resource string; otherwise the
        // server's msg is shown as-is. The activity stays open in both cases, so the user can
        // correct the input and retry.
        if (LanguageUtil.checkEnglish(RegisterPassword.this)) {
            Crouton.makeText(RegisterPassword.this,
                    getString(R.string.sdk_popup_register_fail_2), Style.ALERT)
                    .show();
        } else {
            Crouton.makeText(RegisterPassword.this, msg, Style.ALERT).show();
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection key_type_connection,
                                     String response, String reponseFullData) {
        // Only the TYPE_ACTION_REGISTER_V2 response is handled; callbacks for any other action
        // type are ignored.
        if (key_type_connection == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
            try {
                //send datatracking af_complete_registration
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The completion event is sent before the response is parsed, so it is recorded
                // even if parsing then fails.
                eventValue.put("af_complete_registration", 1);
                SDKManager.hitActivityAppsFlyer(this, "af_complete_registration", eventValue);

                // If the response is not a JSON object, the exception is printed and the activity
                // stays open with no result set.
                JSONObject jsonUser = new JSONObject(response);
                Common.showLog("Register Response:-----" + jsonUser.toString());
                // set value - first login
                Common.getPreferenceUtil(this).setValueString(VTCString.FIRST_LOGIN,
                        jsonUser.optString("accountName"));
                // Reads the key named by VTCString.ACCOUNTNAME, while the lines around it read the
                // literal "accountName". optString yields "" when a key is missing, so empty
                // strings can be stored and returned.
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME,
                        jsonUser.optString(VTCString.ACCOUNTNAME));
                Intent intent = new Intent();
                intent.putExtra("description", jsonUser.optString("description"));
                intent.putExtra("accountName", jsonUser.optString("accountName"));
                // The password is the locally typed value, not anything from the server response.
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
        // Replaces the default back behaviour so the caller always gets an explicit
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        finish();
    }
}
