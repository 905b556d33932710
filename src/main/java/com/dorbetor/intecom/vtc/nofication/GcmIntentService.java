/*
 * Turns a queued push intent into a call to NotiVtc.notiHandle, running on the IntentService
 * worker thread. The intent's "message" extra is used only when the push message type is a normal
 * data message. That text is parsed as JSON and passed on only if it carries a usable clientId.
 * Send-error and deleted message types are dropped. After handling, the wake lock that the
 * receiver took for this intent is released.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.service.GcmReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final  String TAG = "SDK_GCM";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Context context;

    public GcmIntentService() {
        // The name passed to IntentService names its worker thread; intents are handled one at a
        // time, in arrival order, on that thread.
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String msg = intent.getStringExtra("message");
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; send errors, deleted
             * messages and unknown types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignored

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignored

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                
                Common.showLog("onHandleIntent: " +msg);
                // Rejects a missing message, an empty one, and the literal text "null", so only
                // real JSON text reaches the parser.
                if(msg != null && !msg.equals("") && !msg.equals("null")) {
                    try {
                        JSONObject jsonData = new JSONObject(msg);

                        // optString gives "" for a missing key and the text "null" for a JSON
                        // null, which is why both are checked; a payload without a clientId is
                        // parsed and then dropped.
                        String clientId = jsonData.optString("clientId");
                        if(clientId != null && !clientId.equals("") && !clientId.equals("null")) {
                            NotiVtc.notiHandle(getApplicationContext(), jsonData);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and control still reaches the wake-lock
                        // release below.
                        e.printStackTrace();
                    }
                }
            }

        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmReceiver.completeWakefulIntent(intent);
    }
}
