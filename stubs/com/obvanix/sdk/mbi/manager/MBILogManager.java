// Stand-in for the host platform's analytics event log: each game event is only logged.
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

public class MBILogManager {

    public static void printGameEventLog(Context context, String eventId, String remark) {
        Log.d("MBILogManager", "game event " + eventId + " " + remark);
    }
}
