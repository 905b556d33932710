/*
 * A middle step that takes the "username" extra and lets the user choose a phone or e-mail reset.
 * It starts ResetPasswordOTP under request code 5 with that name and an "otptype" of "Phone" or
 * "Email". Results 2, -2 and RESULT_OK from that screen are passed back to the caller and close
 * this one. A cancel leaves it open. Back returns RESULT_CANCELED, and the footers return 2 or -2
 * themselves.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.Map;

public class ResetPasswordType extends Activity implements View.OnClickListener {

	private LinearLayout loutResetPasswordType;
	private LinearLayout loutChangePassContent;
	private EditText email;
	private int width, height;
	private TextView tvError;
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_forget_password_detail);
		Bundle bundle = getIntent().getExtras();
		// Without extras, userName stays an empty string and is passed on as it is.
		if (bundle != null) {
			userName	=	bundle.getString("username");
		}
		loutChangePassContent = (LinearLayout) findViewById(R.id.lout_Container);

		// Unlike ResetPasswordOTP, this does not check the map for null before unboxing its
		// values.
		Map<String, Integer> screenParam = Common.getOrientation(this, loutChangePassContent);
		width = screenParam.get("width");
		height = screenParam.get("height");

		initController();
	}

	private void initController() {

		Button btnBack = (Button) findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);
		Button btnPhone = (Button) findViewById(R.id.btn_Phone);
		btnPhone.setOnClickListener(this);
		Button btnEmail = (Button) findViewById(R.id.btn_Email);
		btnEmail.setOnClickListener(this);
		TextView tvRegister = (TextView) findViewById(R.id.tv_Register_Footer);
		tvRegister.setOnClickListener(this);

		TextView tvLogin = (TextView) findViewById(R.id.tv_Login_Footer);
		tvLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (id == R.id.btn_Phone) {

			// "Phone" must match the exact string that ResetPasswordOTP compares against. "Email"
			// simply falls into its non-phone branch.
			startActivity(userName, "Phone");

		} else if (id == R.id.btn_Email) {

			startActivity(userName, "Email");
		} else if (id == R.id.tv_Register_Footer) {
			setResult(2);
			finish();

		} else if (id == R.id.tv_Login_Footer) {
			setResult(-2);
			finish();

		}

	}

	/**
	 * This private overload takes two strings, so it does not clash with
	 * Activity.startActivity(Intent).
	 */
	private void startActivity(String username, String type) {
		Intent intent = new Intent(this, ResetPasswordOTP.class);
		Bundle bundle = new Bundle();
		bundle.putString("username", username);
		bundle.putString("otptype", type);
		intent.putExtras(bundle);
		startActivityForResult(intent, 5);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so these three codes are relayed whichever child sent
		// them. RESULT_CANCELED matches no branch and keeps this screen open.
		if (resultCode == 2) {
			setResult(2);
			finish();
		} else if (resultCode == -2) {

			setResult(-2);
			finish();
		} else if (resultCode == RESULT_OK) {

			setResult(RESULT_OK);

			finish();

		}
	}

}
