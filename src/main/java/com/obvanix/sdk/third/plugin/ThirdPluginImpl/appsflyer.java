/*
 * Starts AppsFlyer tracking when the platform initialises the plugin, using a key from the channel
 * parameters. Every other lifecycle, login, payment and UI callback does nothing. The query
 * methods give fixed answers: false from payHistory and apiAvailable, and null from doSetExtData.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class appsflyer implements ThirdPluginlAccessible {

	@Override
	public void init(Activity act, PlatformConfig platformConfig) {

		PlatformLog.d("appsflyer init ->start");
		// The key is read through the static PlatformConfig lookup under this exact name, not from
		// the platformConfig argument.
		String key = PlatformConfig.getChannelParam("pd_appslfyer_key");

		// Tracking is started with the Application taken from the activity rather than with the
		// activity itself.
		AppsFlyerLib.getInstance().startTracking(act.getApplication(), key);
		PlatformLog.d("appsflyer init ->end");

	}

	@Override
	public void onResume(Activity act) {

	}

	@Override
	public void onPause(Activity act) {

	}

	@Override
	public void onStop(Activity act) {

	}

	@Override
	public void onDestroy(Activity act) {

	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	public void login(Activity act, boolean auto) {

	}

	@Override
	public void gameStarted(Activity act, ChannelGameInfo channelGameInfo) {

	}

	@Override
	public void pay(Activity act, String panding_order_id, GoodsItem goodsInfo) {

	}

	@Override
	public boolean payHistory(Activity act) {
		// Always false, whatever the activity.
		return false;
	}

	@Override
	public void logout(Activity act) {

	}

	@Override
	public void exit(Activity act) {

	}

	@Override
	public void switchUser(Activity act) {

	}

	@Override
	public void userCenter(Activity act) {
	}

	@Override
	public void serviceCenter(Activity act) {

	}

	@Override
	public void zdcCenter(Activity act) {

	}

	@Override
	public void floatWindow(Activity act, boolean isShow, int x, int y) {

	}

	@Override
	public void extCommonAPI(Activity act, Bundle extras) {

	}

	@Override
	public boolean apiAvailable(int kind) {
		// False for every kind, so the platform is told no API is available from this plugin.
		return false;
	}

	@Override
	public void onRestart(Activity act) {

	}

	@Override
	public String doSetExtData(Activity act, String key, String value) {
		// Returns null for any key and value, and stores nothing.
		return null;
	}

	@Override
	public void resourceClear(Activity act) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onStart(Activity act) {

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {

	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {

	}

	/**
	 * Ad game events are not passed to AppsFlyer here.
	 */
	@Override
	public void onPrintAdGameEvent(Activity act, String eventID, String remark) {

	}

}
