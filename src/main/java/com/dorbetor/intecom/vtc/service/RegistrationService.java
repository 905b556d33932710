/*
 * Fetches a push registration token on a background worker thread and publishes it to the static
 * VTCString.DEVICE_TOKEN, the "DeviceToken" preference and an "intecom.vtc.sdk.devicetoken"
 * broadcast. Without a sender id in VTCString.GCM_ID, the stored preference is copied back into
 * DEVICE_TOKEN instead. Every branch ends with the same broadcast without extras, so receivers
 * read the token from DEVICE_TOKEN or the preference rather than from the intent.
 */
package com.dorbetor.intecom.vtc.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.iid.InstanceID;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;

import java.io.IOException;

public class RegistrationService extends IntentService {

    public static final String TAG = "LUANPV_GCM";
    public static final int NOTIFICATION_ID = 1;
    Context context;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance( this );
        try {
            if (VTCString.GCM_ID != null && !VTCString.GCM_ID.isEmpty()) {
                // The sender id is the authorized entity and "GCM" the scope; this call blocks,
                // which is acceptable here because onHandleIntent runs off the main thread.
                String token = instanceID.getToken( VTCString.GCM_ID,
                        "GCM", null );
                // String.valueOf turns a null token into the text "null", and that text is what
                // gets stored in both places.
                VTCString.DEVICE_TOKEN = String.valueOf( token );
                Common.showLog( "DEVICE_TOKEN--------- : " + token );
                Common.getPreferenceUtil( this ).setValueString( "DeviceToken", String.valueOf( token ) );
                sendBroadcast( new Intent( "intecom.vtc.sdk.devicetoken" ) );
            } else {
                // No sender id configured: fall back to the stored token
                if (Common.getPreferenceUtil( this ).getValueString( "DeviceToken" ) != null) {
                    VTCString.DEVICE_TOKEN = Common.getPreferenceUtil( this ).getValueString( "DeviceToken" );
                }
                sendBroadcast( new Intent( "intecom.vtc.sdk.devicetoken" ) );
            }
        } catch (IOException e) {
            // On a token failure DEVICE_TOKEN keeps its previous value; listeners still hear back.
            e.printStackTrace();
            sendBroadcast( new Intent( "intecom.vtc.sdk.devicetoken" ) );

        }
    }

}
