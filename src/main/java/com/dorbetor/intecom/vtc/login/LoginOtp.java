/*
 * Screen that collects an OTP for login and returns it, with its secure type, to the caller
 * without contacting the login server itself. On creation it reads the layout's width and height
 * through Common.getOrientation, requests the OTP guide text and wires the buttons. Confirm
 * returns RESULT_OK with SECURE_CODE and SECURE_TYPE. Back returns RESULT_CANCELED, and the
 * register footer returns result code 2.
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
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lớp này dùng để login bằng otp
 */
public class LoginOtp extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RequestListener {
	private EditText txtOtpCode;
	private LinearLayout loutContentView;
	private Context mContext;
	private TextView tvGuideOTP;
	private int height, width;
	/**
	 * secureType defaults to "1" and is changed by onItemSelected. secureCode is refilled on each
	 * confirm.
	 */
	private String secureType = "1", secureCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_otp_login);
		mContext = this;
		loutContentView = (LinearLayout)findViewById(R.id.lout_OTP_Container);
		// Unboxing into int throws if the map lacks either the "width" or the "height" key.
		Map<String, Integer> screenParam = Common.getOrientation(this, loutContentView);
		width = screenParam.get("width");
		height = screenParam.get("height");
		initController();
	}

	private void initController(){
		// Kept local since only the guide request uses it. Responses come back to this activity as
		// listener.
		VtcConnection vtcConnection = new VtcConnection(LoginOtp.this, LoginOtp.this);
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE, RequestListener.API_CONNECTION_GET_OTP_GUIDE, false);
		Button btnConfirm = (Button)findViewById(R.id.btn_Confirm);
		btnConfirm.setOnClickListener(this);

		Button btnBack = (Button)findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);

		txtOtpCode = (EditText) findViewById(R.id.edit_OTP_Code);
		tvGuideOTP = (TextView)findViewById(R.id.tv_Otp_Guide);
	}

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
		} else if (id == R.id.btn_Confirm) {
			if(onClickLogin()){
				Intent intent = new Intent();
				intent.putExtra(VTCString.SECURE_CODE, secureCode);
				intent.putExtra(VTCString.SECURE_TYPE, secureType);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (id == R.id.tv_Register_Footer) {
			// Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
			// tell this case apart.
			setResult(2);
			finish();
		}
	}

	/**
	 * Only emptiness is checked, so a code of any length is accepted, unlike ActiveOtp's
	 * six-character rule.
	 */
	private boolean onClickLogin() {
		secureCode = txtOtpCode.getText().toString().trim();
		boolean valid = false;
		if(secureCode.equals("")){
				Crouton.makeText(this, getString(R.string.sdk_popup_loginotp_empty_otp) , Style.ALERT).show();
		}  else{
			valid = true;
		}
		return valid;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Item positions map to types counting from one: position 0 gives "1", and position 2
		// gives "3".
		secureType = String.valueOf(position+1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Errors, including a failed guide request, are ignored, so the guide text stays as laid out.
	 */
	@Override
	public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info,
			String reponseFullData) {
	}

	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
		JSONObject jsonUser = null;
		JSONArray jsonArray = null;
		switch (keyType){
			case TYPE_ACTION_GET_OTP_GUIDE:
				try {
					jsonArray = new JSONArray(response);
					jsonUser = new JSONObject(jsonArray.get(0).toString());
					String otpGuide = jsonUser.optString("configValue");
					// Renders the first element's configValue as HTML. An empty or malformed
					// response is caught and leaves the text unchanged.
					tvGuideOTP.setText(Html.fromHtml(otpGuide));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
}
