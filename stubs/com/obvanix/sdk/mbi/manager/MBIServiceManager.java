// Stand-in for the host platform's analytics service manager: holds the context the host sets.
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

public class MBIServiceManager {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        MBIServiceManager.context = context;
    }
}
