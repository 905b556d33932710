/*
 * Gives each push an id from a shared counter and stores it in the service intent. The wake lock
 * taken for that push is kept in a shared SparseArray under the same id until GcmIntentService
 * passes that intent to completeWakefulIntent. The lock also lapses by itself after 60 seconds.
 * The counter and the array are only touched while holding the array's monitor.
 */
package com.dorbetor.intecom.vtc.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.nofication.GcmIntentService;

/**
 * Receives the push intent and hands its extras to GcmIntentService, holding a wake lock until
 * the service calls completeWakefulIntent (as a WakefulBroadcastReceiver does).
 */
public class GcmReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "com.dorbetor.intecom.vtc.service.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int sNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Common.showLog("GcmReceiver onReceive");
        Intent service = new Intent(context, GcmIntentService.class);
        service.putExtras(intent);
        synchronized (sActiveWakeLocks) {
            int id = sNextId++;
            // If the counter overflows to a negative value it restarts at 1, keeping 0 free as the
            // "no id" value that completeWakefulIntent rejects.
            if (sNextId <= 0) {
                sNextId = 1;
            }
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(service);
            // The service could not be started, so no wake lock is taken and nothing will release
            // one.
            if (comp == null) {
                return;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vtc:gcm");
            // Not reference-counted, so one release drops the lock even after its timeout has
            // fired.
            wl.setReferenceCounted(false);
            wl.acquire(60 * 1000);
            sActiveWakeLocks.put(id, wl);
        }
    }

    /**
     * Releases the wake lock taken for an intent started by onReceive.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        // An intent without this receiver's id was not started by onReceive.
        if (id == 0) {
            return false;
        }
        synchronized (sActiveWakeLocks) {
            PowerManager.WakeLock wl = sActiveWakeLocks.get(id);
            // Returns true even when no lock is found.
            if (wl == null) {
                return true;
            }
            wl.release();
            sActiveWakeLocks.remove(id);
            return true;
        }
    }
}
