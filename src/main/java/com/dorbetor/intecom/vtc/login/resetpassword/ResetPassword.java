/*
 * Takes the account name for a password reset and, when it is not empty, starts ResetPasswordType
 * with it under request code 4. It then waits for that screen's result and passes it back to its
 * own caller. Back and the hardware back key return RESULT_CANCELED, and the register footer
 * returns 2. Codes 2 and -2 come back up from the screens that follow.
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

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

public class ResetPassword extends Activity implements View.OnClickListener {

	private EditText txtUserName;

	private LinearLayout loutResetPassword;
	private LinearLayout loutContentView;
	private TextView tvError;

	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_forget_password);

		loutContentView = (LinearLayout) findViewById(R.id.lout_Content_View);

		// Both the "width" and "height" keys must be in the returned map, since a missing key
		// would unbox null into int and throw.
		Map<String, Integer> screenParam = Common.getOrientation(this, loutContentView);
		width = screenParam.get("width");
		height = screenParam.get("height");

		initController();
	}

	private void initController() {

		Button btnConfirm = (Button) findViewById(R.id.btn_Confirm);
		btnConfirm.setOnClickListener(this);

		Button btnBack = (Button) findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);

		TextView tvRegister = (TextView) findViewById(R.id.tv_Register_Footer);
		tvRegister.setOnClickListener(this);

		txtUserName = (EditText) findViewById(R.id.edit_UserName);
		tvError = (TextView) findViewById(R.id.tv_ErrorMsg);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Back) {

			// RESULT_CANCELED tells the caller that no reset step was finished.
			setResult(Activity.RESULT_CANCELED);
			finish();

		} else if (id == R.id.btn_Confirm) {
			// Only emptiness is checked, so a name made only of spaces passes and is sent on
			// exactly as typed.
			if (txtUserName.getText().toString().isEmpty()) {
				Crouton.makeText(this, getString(R.string.sdk_popup_reset_password_empty_account), Style.ALERT).show();
			} else {

				Intent intent = new Intent(this, ResetPasswordType.class);
				Bundle bundle = new Bundle();
				bundle.putString("username", txtUserName.getText().toString());
				intent.putExtras(bundle);
				// The request code 4 is what onActivityResult matches before it relays codes 2 and
				// -2.
				startActivityForResult(intent, 4);

			}

		} else if (id == R.id.tv_Register_Footer) {
			// Result 2 is the code these reset screens share for the register footer, and each
			// screen passes it upward unchanged.
			setResult(2);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 2 and -2 are relayed only for request 4; RESULT_OK is relayed for any request code. Any
		// other code leaves this screen open.
		if (resultCode == 2) {
			switch (requestCode) {
			case 4:

				setResult(2);
				finish();

				break;
			}
		} else if (resultCode == -2) {
			switch (requestCode) {
			case 4:

				setResult(-2);
				finish();
				break;
			}
		} else if (resultCode == RESULT_OK) {

			// A RESULT_OK from the reset chain closes this screen too, so the caller sees the same
			// outcome.
			setResult(RESULT_OK);

			finish();

		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key behaves the same way as the Back button.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

}
