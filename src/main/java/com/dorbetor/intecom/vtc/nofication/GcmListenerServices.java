/*
 * Receives downstream push messages through the listener-service callbacks. Each message's
 * "message" entry is parsed as JSON and passed straight to NotiVtc.notiHandle, with no clientId
 * check. The deleted-messages and send-error callbacks do nothing, and a sent message is only
 * logged. A static helper downloads an image over HTTP as a Bitmap.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorbetor.intecom.vtc.common.Common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListenerServices extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Common.showLog("GCM onMessageReceived -------- : " + from + " --------- : " + message);
        // The same guard as the intent service: null, empty or the literal "null" message skips
        // parsing entirely.
        if (message != null && !message.equals("") && !message.equals("null")) {
            try {
                JSONObject jsonData = new JSONObject(message);
                NotiVtc.notiHandle(getApplicationContext(), jsonData);

            } catch (JSONException e) {
                // A parse failure is printed and the message is dropped, with no retry.
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDeletedMessages() {

    }

    @Override
    public void onMessageSent(String msgId) {
        Common.showLog("GCM: onMessageSent -------- : " + msgId);
    }

    @Override
    public void onSendError(String msgID, String error) {

    }
    // Downloads an image; returns null on failure
    public static Bitmap getBitmapFromURL(String src) {
        // The download blocks the calling thread until the whole body is read, so it must not be
        // called from the main thread.
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the body is not a decodable image, so null also comes
            // back for a reachable non-image response.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {

            // MalformedURLException is an IOException, so a badly formed URL string also yields
            // null rather than throwing.
            return null;
        }
    }
}
