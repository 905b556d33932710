/*
 * Shows a password entry screen with a remember-password checkbox, a show/hide toggle and a
 * forgot-password link. The login button checks only that the field is not empty and shows an
 * alert when it is. The forgot-password link opens ResetPassword for a result. The RequestListener
 * callbacks have empty bodies, so replies on this connection produce no visible change. Back
 * returns RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

public class LoginPassword extends Activity implements View.OnClickListener, RequestListener  {
	private LinearLayout loutRegisterContent;
	private Context context;
	private EditText txtPassword;
	private Button btnLogin;

	private TextView txtMessageError;
	private ProgressDialog progress;
	private CheckBox cbRemeberPass;
	private VtcConnection vtcConnection;
	private TextView tvForgetPassword;
	private int width, height;
	private String password = "";
	/**
	 * True while the field is masked; each click on the eye icon flips it together with the
	 * transformation method.
	 */
	private boolean showPass = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The connection is created before the layout is inflated and reports to this activity's
		// listener methods.
		vtcConnection = new VtcConnection(this, this);
		setContentView(R.layout.sdk_ui_login_password);
		context = this;
		
		loutRegisterContent = (LinearLayout) findViewById(R.id.lout_LoginPass_Container);

		Map<String, Integer> sizes = Common.getOrientation(this, loutRegisterContent);
		width = sizes.get("width");
		height = sizes.get("height");

		initController();
	}
	private void initController() {
		txtPassword = (EditText) findViewById(R.id.txt_Login_Password);
		cbRemeberPass = (CheckBox) findViewById(R.id.checkBox_SavePassword);
		// The checkbox only recolours its text here, black when checked and gray when not; its
		// state is not stored by this code.
		cbRemeberPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cbRemeberPass.setTextColor(Color.BLACK);
		        }
		        else {
		        	cbRemeberPass.setTextColor(Color.GRAY);
		        }
			}
		});
		tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
		tvForgetPassword.setOnClickListener(this);
		
		btnLogin = (Button) findViewById(R.id.btn_Login);
		btnLogin.setOnClickListener(this);
		
		ImageView imgEye = (ImageView) findViewById(R.id.img_Password);
		imgEye.setOnClickListener(this);
		
		txtMessageError = (TextView) findViewById(R.id.tv_ErrorMsg);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Login) {
			onClickLogin();
		} else if (id == R.id.tvForgetPassword) {
			Intent intentResetPassword = new Intent(this, ResetPassword.class);
			// Request code 3 tags the result that ResetPassword sends back.
			startActivityForResult(intentResetPassword, 3);

		} else if (id == R.id.img_Password) {
			if (showPass) {
				// A null transformation method shows the password as plain text; reapplying
				// PasswordTransformationMethod masks it again.
				txtPassword.setTransformationMethod(null);
				showPass = false;
			} else {
				txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPass = true;
			}
		}
	}
	protected Context getContext() {
		return this.context;
	}
	private void initCloseDialogProcess() {
		// Nulling the field after dismissing makes further calls do nothing.
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
	private void onClickLogin() {
		// The password is not trimmed, so a password of only spaces passes this check; only an
		// empty field is rejected.
		password = txtPassword.getText().toString();
		// Clears any earlier error text before the new check runs.
		txtMessageError.setText("");
		if(password.length() == 0) {
			Crouton.makeText(this, getString(R.string.sdk_popup_register_empty_pass), Style.ALERT).show();
			return;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info, String reponseFullData) {
		
	}
	@Override
	public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
		
	}
}
