/*
 * Android screen for changing an account password. The user enters the account name, the current
 * password, the new password twice and a verification code, and picks the verification type from a
 * spinner. Confirm runs initGetdata, which copies the trimmed field values into the string fields
 * and validates them; only then does initChangePassword read those fields, build the JSON request
 * and send it through VtcConnection. The activity is also the RequestListener, so the server reply
 * comes back to onPostExecuteSuccess or onPostExecuteError. A success sets RESULT_OK and closes
 * the screen.
 */
package com.dorbetor.intecom.vtc.login.changepassword;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles view clicks, spinner selection and network callbacks, so all of them share
 * the fields below.
 */
public class ChangePassword extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
AdapterView.OnItemSelectedListener,RequestListener {

    private LinearLayout loutChangePassContent;
    /**
     * Built with this activity as both context and listener, so replies to its requests are
     * delivered to the onPostExecute methods below.
     */
    private VtcConnection vtcConnection;

    private Spinner spOtpType;
    private EditText editUserName;
    private EditText editCurrentPass;
    private EditText editNewPass;
    private EditText editNewPassConfirm;
    private EditText editConfirmCode;
    private TextView tvErrorMsg;
    /**
     * Holds the spinner position as-is and is sent unchanged as "secureType"; position 0 is
     * refused by initGetdata.
     */
    private Integer secureType = 0;
    private int width;
    private int height;

    /**
     * Each flag is true while its field is masked, so the first tap on the matching eye icon
     * reveals the text and the next tap masks it again.
     */
    private boolean isShowPass = true;
    private boolean isShowNewPass = true;
    private boolean isShowConfirmNEwPass = true;

    /**
     * Snapshot of the inputs taken by initGetdata and read by initChangePassword, so validation
     * must run before the request is built.
     */
    String username="";
    String password="";
    String newPass="";
    String newConfirmPass="";
    String otpCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the content view is attached so the soft keyboard stays hidden when the
        // screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_change_password);

        loutChangePassContent = (LinearLayout) findViewById(R.id.lout_ChangePass_Content);
        // The result must hold "width" and "height" or the unboxing below throws.

        Map<String, Integer> map = Common.getOrientation(this, loutChangePassContent);
        width = map.get("width");
        height = map.get("height");
        initController();
    }


    private void initController() {

        vtcConnection = new VtcConnection(this,this);
        spOtpType = (Spinner) findViewById(R.id.sp_Otp_Type);
        // The order of this array decides which position, and therefore which secureType value,
        // each option maps to.
        String[] items = getResources().getStringArray(R.array.otp_type);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.sdk_spiner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        spOtpType.setAdapter(spinnerArrayAdapter);
        // Registering the listener routes the spinner's initial and later selections into
        // secureType.
        spOtpType.setOnItemSelectedListener(this);

        editUserName = (EditText) findViewById(R.id.edit_UserName);
        editCurrentPass = (EditText) findViewById(R.id.edit_Current_Password);
        editNewPass = (EditText) findViewById(R.id.edit_New_Password);
        editNewPassConfirm = (EditText) findViewById(R.id.edit_New_Password_2);
        editConfirmCode = (EditText) findViewById(R.id.edit_Code);

        ImageView imgShowCurrentPass = (ImageView) findViewById(R.id.img_show_Current_Password);
        imgShowCurrentPass.setOnClickListener(this);
        ImageView imgShowNewPass = (ImageView) findViewById(R.id.img_show_Now_Password_1);
        imgShowNewPass.setOnClickListener(this);
        ImageView imgShowConfirmNewPass = (ImageView) findViewById(R.id.img_show_Now_Password_2);
        imgShowConfirmNewPass.setOnClickListener(this);

        Button btnConfirm = (Button) findViewById(R.id.btn_Confirm);
        btnConfirm.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        tvErrorMsg = (TextView) findViewById(R.id.tv_ErrorMsg);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // A click from this icon ends the handler without any action.
        if (id == R.id.img_icon) {
            return;
        }
        if (id == R.id.btn_Confirm) {
            // The request is sent only when every local check passes; otherwise initGetdata has
            // already shown the alert.
            if(initGetdata()){
                initChangePassword();
            }
        } else if (id == R.id.img_show_Current_Password) {
            // A null transformation shows plain text, and PasswordTransformationMethod masks it
            // again; the two other icons below follow the same pattern.
            if (isShowPass) {
                editCurrentPass.setTransformationMethod(null); // show pass
                isShowPass = false;
            } else {
                editCurrentPass.setTransformationMethod(PasswordTransformationMethod
                        .getInstance()); // hide pass
                isShowPass = true;
            }
        } else if (id == R.id.img_show_Now_Password_1) {
            if (isShowNewPass) {
                editNewPass.setTransformationMethod(null); // show pass
                isShowNewPass = false;
            } else {
                editNewPass.setTransformationMethod(PasswordTransformationMethod
                        .getInstance()); // hide pass
                isShowNewPass = true;
            }
        } else if (id == R.id.img_show_Now_Password_2) {
            if (isShowConfirmNEwPass) {
                editNewPassConfirm.setTransformationMethod(null); // show pass
                isShowConfirmNEwPass = false;
            } else {
                editNewPassConfirm.setTransformationMethod(PasswordTransformationMethod
                        .getInstance()); // hide pass
                isShowConfirmNEwPass = true;
            }
        } else if (id == R.id.btn_Back) {
            finish();
        }

    }

    /**
     * Returns true only when all checks pass, and shows one alert for the first failed check.
     * Example: new "abc" and confirm "abc " both trim to "abc" and match, but if the spinner is
     * still at position 0 the third alert appears and false is returned.
     */
    private boolean initGetdata() {
        boolean result=false;
        username=String.valueOf(editUserName.getText()).trim();
        password=String.valueOf(editCurrentPass.getText()).trim();
        newPass=String.valueOf(editNewPass.getText()).trim();
        newConfirmPass=String.valueOf(editNewPassConfirm.getText()).trim();
        otpCode=String.valueOf(editConfirmCode.getText()).trim();

        // A field holding only spaces trims to "" and counts as empty here.
        if(username.equals("")||password.equals("")||newPass.equals("")||newConfirmPass.equals("")||otpCode.equals("")){
            Crouton.makeText(this, "Nhập thông tin chưa đầy đủ", Style.ALERT).show();
        }else if(!newPass.equals(newConfirmPass)){
            Crouton.makeText(this, "Mật khẩu không trùng nhau.", Style.ALERT).show();
        }else if(secureType==0){
            Crouton.makeText(this, "Chưa chọn phương thức xác thực", Style.ALERT).show();
        }else{
            result=true;
        }

        return result;
    }

    /**
     * Builds the change-password payload from the device constants and the validated inputs and
     * posts it to the change-password path.
     */
    private void initChangePassword(){
        try {
            JSONObject jsonModel=new JSONObject();
            jsonModel.put("clientIp", VTCString.DEVICE_IP);
            jsonModel.put("deviceType", 4);
            jsonModel.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonModel.put("clientId", VTCString.CLIENT_ID);
            jsonModel.put("manufacture", Device.Manufacturer);
            jsonModel.put("model_name", Device.Model);
            // Joins the operating-system constant and the Android version with a space, while the
            // next key carries the version alone.
            jsonModel.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM+" "+Device.AndroidVersion);
            jsonModel.put("operating_system_version", Device.AndroidVersion);
            jsonModel.put("newPassword",newPass);
            jsonModel.put("oldPassword",password);
            jsonModel.put("secureCode",otpCode);
            jsonModel.put("secureType",secureType);
            jsonModel.put("accountName",username);
            jsonModel.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonModel.put("gameVersion", VTCString.VERSION_NAME);
            jsonModel.put("sdkVersion", VTCString.SDK_VERSION);
            jsonModel.put("bundleId", getPackageName());
            jsonModel.put("direct", Util.DOWNLOAD_TYPE);

            // log a copy without passwords and the secure code
            JSONObject logModel=new JSONObject(jsonModel.toString());
            logModel.remove("newPassword");
            logModel.remove("oldPassword");
            logModel.remove("secureCode");
            Common.showLog("changePass:"+logModel.toString());

            // The action type passed here is the one the callbacks compare against to recognize
            // this reply.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD, jsonModel, "/sdk/user/changepassword");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }


    /** spinner item selected */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The raw index is stored, so the first entry gives 0 and is refused when Confirm is
        // pressed.
        secureType=position;
    }

    /** spinner nothing selected */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    // interfaces RequestListener;
    @Override
    public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info, String reponseFullData) {
        // Only replies tagged with the change-password action are handled; any other action type
        // is ignored.
        if(keyType==TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD){
            // The server message is shown through Crouton and is also passed to
            // LanguageUtil.makeText together with the localized failure text.
            Crouton.makeText(this, msg, Style.ALERT).show();
            LanguageUtil.makeText(this, msg,this.getString(R.string.sdk_change_password_fail));
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {

        if(keyType==TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD){
            try {
                // The response is only parsed, not read; a reply that is not valid JSON ends in
                // the catch, so the screen stays open and no result is set.
                JSONObject jsonObject=new JSONObject(response);
                // RESULT_OK tells the launching activity that the change succeeded before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller receives Android's default cancelled
        // result, as with the Back button.
        finish();
    }

}
