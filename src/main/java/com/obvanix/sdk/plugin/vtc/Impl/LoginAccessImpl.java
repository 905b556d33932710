/*
 * Connects the host's login-plugin interface to SDKManager. init keeps the activity and config,
 * picks the sandbox or real environment from the debug flag, and starts the SDK. doLogin stores
 * the caller's callback and launches sign-in with a fixed request code. The outcome comes back
 * through onFragmentResult, which builds a PDThirdUserInfo from SDKManager.userModel and reports
 * it, so doLogin must run before that result arrives. uploadUserInfo passes the player's server
 * and role ids to the SDK.
 */
package com.obvanix.sdk.plugin.vtc.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

public class LoginAccessImpl implements LoginPluginInterface,
		ThirdSDKUploadUserInfoInterface {

	private Activity mActvity;
	private PDLoginPluginConfig mLoginCofig;
	private ThirdLoginCallback mThirdCallback;
	/**
	 * onFragmentResult acts only on results that carry this code, which doLogin hands to SignIn.
	 */
	private int VTC_REQUESTCODELOGIN = 829;

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void uploadUserInfo(PDPayUserInfo payUserInfo) {
		// The server id is sent as the SDK's area id.
		String areaID = payUserInfo.getServerId();
		String roleID = payUserInfo.getRoleId();
		SDKManager.updateGameInfo(areaID, roleID);
	}

	@Override
	public void init(Context context, boolean isDebug,
			Bundle bundle) {

		try {
			// A context that is not an Activity throws here, so the catch below runs and every
			// later step of init is skipped.
			this.mActvity = (Activity) context;
			this.mLoginCofig = (PDLoginPluginConfig) bundle
					.getSerializable("pdloginpluginconfig");
			// debug builds use the SDK's test environment
			if (isDebug) {
				SDKManager.setEnviroment(SDKManager.ENVIRONMENT_SANDBOX);
			} else {
				SDKManager.setEnviroment(SDKManager.ENVIRONMENT_REAL);
			}
			SDKManager.userModel.getLanguage();
			SDKManager.initStartSDK(mActvity);
			SDKManager.setOnSignOutCallBack(new SDKManager.onSignOutCallBack() {
				@Override
				public void onSignout() {

				}
			});

		} catch (Exception ex) {
			// Failures are only printed, so the caller is not told that the SDK did not start.
			ex.printStackTrace();
		}
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onFragmentResult(DialogFragment fragment,
			int requestCode, int resultCode, Intent data) {

		// Results with any other request code are ignored and no callback fires.
		if (requestCode == VTC_REQUESTCODELOGIN) {

			if (resultCode == Activity.RESULT_OK) {

				String accountName = SDKManager.userModel.getAccountName();
				String acc_token = SDKManager.userModel.getAccessToken();
				String uid = SDKManager.userModel.getAccountId();

				PDThirdUserInfo userInfo = new PDThirdUserInfo();
				userInfo.setOpenName(accountName);
				userInfo.setToken(acc_token);
				userInfo.setOpenId(uid);
				// Code 0 means success, with the SDK's account name, token and id as open name,
				// token and open id.
				mThirdCallback.onSuccess(0, userInfo);
			} else {
				// Any result other than RESULT_OK, such as a cancel, reports code 1 with an empty
				// user info.
				mThirdCallback.onFailed(1, new PDThirdUserInfo());
			}

		}
	}

	@Override
	public void doLogout(Activity activity) {
		SDKManager.Signout();
	}

	@Override
	public void doLogin(DialogFragment fragment, Bundle bundle,
			ThirdLoginCallback cb) {

		// A second doLogin before the result replaces this callback, so only the latest caller
		// hears the outcome.
		mThirdCallback = cb;
		// Sign-in runs from the fragment's activity, and its result is handled in
		// onFragmentResult; onActivityResult does nothing.
		SDKManager.SignIn(fragment.getActivity(),
				VTC_REQUESTCODELOGIN);

	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void initThirdOnFragment(DialogFragment fragment) {
	}

}
