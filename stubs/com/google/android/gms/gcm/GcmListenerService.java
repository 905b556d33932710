// Stand-in for Play services' GcmListenerService: a push intent started on it (extras = the data, "from" = the sender) goes to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(type)) {
                Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                // Runs on the main thread here; Play services calls it on a worker thread.
                onMessageReceived(intent.getStringExtra("from"), data);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(type)) {
                onDeletedMessages();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
