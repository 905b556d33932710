// Stand-in for the host platform's login plugin contract: what the host calls on a login plugin.
package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public interface LoginPluginInterface {

    void init(Context context, boolean isDebug, Bundle bundle);

    void initThirdOnFragment(DialogFragment fragment);

    void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback cb);

    void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data);

    void doLogout(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
