// Stand-in for the host platform's log helper: writes to android.util.Log.
package com.obvanix.utils.LogUtils;

import android.util.Log;

public class PDLog {
    private static final String TAG = "PDLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
