// Stand-in for the host platform's channel plugin contract: what the host calls on a third-party plugin.
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

public interface ThirdPluginlAccessible {

    void init(Activity act, PlatformConfig platformConfig);

    void onStart(Activity act);

    void onRestart(Activity act);

    void onResume(Activity act);

    void onPause(Activity act);

    void onStop(Activity act);

    void onDestroy(Activity act);

    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration configuration);

    void onSaveInstanceState(Bundle bundle);

    void login(Activity act, boolean auto);

    void gameStarted(Activity act, ChannelGameInfo channelGameInfo);

    void pay(Activity act, String panding_order_id, GoodsItem goodsInfo);

    boolean payHistory(Activity act);

    void logout(Activity act);

    void exit(Activity act);

    void switchUser(Activity act);

    void userCenter(Activity act);

    void serviceCenter(Activity act);

    void zdcCenter(Activity act);

    void floatWindow(Activity act, boolean isShow, int x, int y);

    void extCommonAPI(Activity act, Bundle extras);

    boolean apiAvailable(int kind);

    String doSetExtData(Activity act, String key, String value);

    void resourceClear(Activity act);

    void onPrintAdGameEvent(Activity act, String eventID, String remark);
}
