// Stand-in for the host platform's channel log helper: writes to android.util.Log.
package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

public class PlatformLog {

    public static void d(String msg) {
        Log.d("PlatformLog", msg);
    }
}
