/*
 * Asks the user to confirm continuing as the saved account, showing the stored user name, the SDK
 * version and the app's version name. Accept finishes with RESULT_OK and hands back the extras
 * this activity was started with, including "responseData". Cancel finishes with RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.Map;

public class ReLogin extends Activity implements View.OnClickListener {
	/**
	 * Kept so that Accept can hand the incoming extras back unchanged.
	 */
	Bundle bundle;
	private LinearLayout loutContentView;
	private String userName;
	private String data;
	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_confirm_login);
		bundle = getIntent().getExtras();
		if (bundle != null) {
			data		= bundle.getString("responseData");
		}

		loutContentView 	= (LinearLayout) findViewById(R.id.lout_Container);
		Map<String, Integer> sizes = Common.getOrientation(this, loutContentView);

		width = sizes.get("width");
		height = sizes.get("height");
		initController();
	}
	private void initController() {
		try {
		    // The version name is stored in the static Util.CODE_VERSION; if the lookup fails, the
		    // earlier value remains and appears in the game-version label.
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    Util.CODE_VERSION = pInfo.versionName;
		    Common.showLog("Version Code: " + Util.CODE_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		// Version
		TextView tvSdkVersion = (TextView) findViewById(R.id.tv_SdkVersion);
		TextView tvGameVersion = (TextView) findViewById(R.id.tv_GameVersion);
		
		tvSdkVersion.setText(getResources().getString(R.string.sdk_sdk_version_title) + VTCString.SDK_VERSION);
		tvGameVersion.setText(getResources().getString(R.string.sdk_game_version_title) + Util.CODE_VERSION);
		
		TextView tvUserName 		= (TextView) findViewById(R.id.tv_UserName);
		// Reads the USER_NAME preference, the same key that a successful login writes.
		tvUserName.setText(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
		
		// Button
		Button btnAccept 	= (Button) findViewById(R.id.btn_Accept);
		btnAccept.setOnClickListener(this);
		Button btnCancel 	= (Button) findViewById(R.id.btn_Cancel);
		btnCancel.setOnClickListener(this);

	}
	// onclick
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Accept) {
			// ok button
			Intent intent = new Intent();
			// When the activity was started without extras, Accept still returns RESULT_OK, but
			// with an empty intent.
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.btn_Cancel) {
			Common.showLog("ReLogin --- RESULT_CANCELED");
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
