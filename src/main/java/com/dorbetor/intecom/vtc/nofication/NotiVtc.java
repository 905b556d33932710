/*
 * Decides how to present an incoming push payload and reports receipt and taps back to a push
 * server. notiHandle checks whether this package owns the top task, then reads the notification
 * config. Under "all" or no config, a foreground app gets an in-app dialog built on the main
 * thread, and a background app gets a status-bar notification. Under "one" the status bar is
 * always used, and under "none" nothing is shown or reported. The code shares static state:
 * mContext, stored by startInit, is needed for dialogs and foreground confirmations, and jsonData
 * holds the latest payload. Each displayed push sends a NOTI_RECEIVED confirmation, and tapping OK
 * in the dialog sends NOTI_CLICKED.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.Util;

import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiVtc {
    /**
     * Set only through startInit and kept for the life of the process; while it is null,
     * foreground pushes show no dialog and send no receipt confirmation.
     */
    private static Context mContext = null;

    /**
     * Must be called, with a context able to host a dialog, before pushes arrive if in-app dialogs
     * are wanted.
     */
    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        /**
         * The only effect of creating a Builder is storing the context in the static field; a
         * later call replaces it.
         */
        private Builder(Context context) {
            mContext = context;
        }
    }

    public static void notiHandle(Context ctx, JSONObject jsonData) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry is treated as the foreground task; the app counts as open only when that
        // task's top activity belongs to this package.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
        boolean isActivityFound = false;
        if(!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(ctx.getPackageName())) {
            isActivityFound = true;
        }
        if (jsonData != null) {
            // Stored statically so that showDialogNoti can capture this payload for its OK button.
            NotiVtc.jsonData = jsonData;
            // optString never returns null, so a missing "url" becomes "", which later selects the
            // text-only notification style.
            String msgNoti = jsonData.optString("message");
            String titleNoti = jsonData.optString("title");
            String urlImage = jsonData.optString("url");
            String titlePicture = jsonData.optString("titleBigPicture");
            String accountName = jsonData.optString("accountName");
            String accountId = jsonData.optString("accountId");
            String time = jsonData.optString("time");
            String noticeId = jsonData.optString("noticeId");
            String clientId = jsonData.optString("clientId");
            // No config or "all" takes this branch; for example, with "one" and the app open, a
            // status-bar notification is still shown and no dialog appears.
            if(Common.getConfigValue(ctx, VTCString.CONFIG_NOTIFICATION) == null || Common.getConfigValue(ctx, VTCString.CONFIG_NOTIFICATION).equals("all")) {
                // hiển thị tất cả 

                if(isActivityFound) { // Khi ứng dụng đang mở
                    // hiển thị dialog
                    showDialogNoti(titleNoti, msgNoti, urlImage, titlePicture);
                    // xác nhận đã nhận thông báo
                    if(mContext != null) {
                        // The foreground receipt uses mContext rather than the service's ctx, so
                        // it is skipped when startInit was never called.
                        initConfirmReceived(mContext, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time, noticeId);
                    }
                } else { // khi ứng dung đang tắt
                    // hiển thị thông báo trên notification bar
                    initNormalNoti(ctx, titleNoti, msgNoti, urlImage, titlePicture, clientId, accountId, accountName, time, noticeId);
                    // The background receipt uses the caller's context, so it is sent whether or
                    // not startInit ran.
                    initConfirmReceived(ctx, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time, noticeId);
                }
            } else if (Common.getConfigValue(ctx, VTCString.CONFIG_NOTIFICATION).equals("one")){
                // luôn hiển thị thông báo trên notification bar, không hiển thị dialog
                initNormalNoti(ctx, titleNoti, msgNoti, urlImage, titlePicture, clientId, accountId, accountName, time, noticeId);
                initConfirmReceived(ctx, VTCString.NOTI_RECEIVED, clientId, accountId, accountName, time, noticeId);
            } else if (Common.getConfigValue(ctx, VTCString.CONFIG_NOTIFICATION).equals("none")){
                // không hiển thị gì hết
            }
        }
    }
    /**
     * Holds only the most recent payload; each notiHandle call overwrites it.
     */
    private static JSONObject jsonData = null;

    /**
     * Builds and posts one status-bar notification that reopens the app with the notice
     * identifiers as intent extras.
     */
    private static void initNormalNoti(Context ctx, String title, String msg, String urlBigPictre, String titleBigPicture, String clientId, String accountId, String accountName, String time, String noticeId) {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on; releasing at once means the
        // screen is not held on afterwards.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
        wakeLock.acquire();
        wakeLock.release();
        NotificationCompat.Builder mBuilder = null;
        try {
            // The app's own launcher icon is used as the large icon.
            Drawable icon = ctx.getPackageManager().
                    getApplicationIcon(ctx.getPackageName());
            Bitmap bitmap;
            if (icon instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) icon).getBitmap();
            } else { // adaptive or vector icon: draw it into a bitmap
                // A drawable that is not a bitmap is painted at its intrinsic size; for example, a
                // 108x108 drawable yields a 108x108 ARGB bitmap.
                bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
            ApplicationInfo applicationInfo =
                    ctx.getPackageManager().getApplicationInfo
                            (ctx.getPackageName(), PackageManager.GET_META_DATA);
            // The icon resource id from ApplicationInfo serves as the small status-bar icon, while
            // the bitmap above is the large icon.
            int appIconResId = applicationInfo.icon;
            mBuilder =
                    new NotificationCompat.Builder(ctx.getApplicationContext())
                            .setAutoCancel(true)
                            .setContentTitle(title) // tiêu đề
                            .setSmallIcon(appIconResId) // icon của ứng dụng
                            .setDefaults(Notification.DEFAULT_ALL)//set các thuộc tính về sound, vibrate, lights
                            .setLargeIcon(bitmap)
                            .setContentText(msg);// nội  dung
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // set big picture
        if (urlBigPictre.equals("")) { // không có set image
            // Without an image, the expanded view shows the full message text under the title.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(msg);
            bigTextStyle.setBigContentTitle(title);
            mBuilder.setStyle(bigTextStyle);
        } else {
            // The image is fetched synchronously on the calling thread; a failed download leaves
            // bitmapPicture null.
            Bitmap bitmapPicture = getBitmapFromURL(urlBigPictre); // request qua url to image
            NotificationCompat.BigPictureStyle bigPictureStyle = new //Kiểu hiển thị rộng cho tối ưu việc hiển thị hình ảnh
                    NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(titleBigPicture);
            bigPictureStyle.bigPicture(bitmapPicture);
            mBuilder.setStyle(bigPictureStyle);
        }
        // Maximum priority asks older platforms to show the notification as a heads-up.
        mBuilder.setPriority(Notification.PRIORITY_MAX);//set độ ưu tiên của notification
        // intent mở ứng dụng khi kích vào noti
        Intent launchApp = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()); // lấy về intent của package
        // truyền data từ noti sang Activity
        launchApp.putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_ID, accountId);
        launchApp.putExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME, accountName);
        launchApp.putExtra(VTCString.NOTI_INTENT_KEY_TIME, time);
        launchApp.putExtra(VTCString.NOTI_INTENT_KEY_ID, noticeId);
        launchApp.putExtra(VTCString.NOTI_INTENT_KEY_CLIENT_ID, clientId);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx.getApplicationContext());
        // The value in 0..999 serves as both the notification id and the PendingIntent request
        // code. Distinct request codes keep each notification's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras. Two pushes that
        // draw the same number replace each other.
        int notiID = new Random().nextInt(1000);// tạo ramdom id
        stackBuilder.addNextIntentWithParentStack(launchApp);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx.getApplicationContext(), notiID, launchApp, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notiID, mBuilder.build()); //gọi notify
    }

    /**
     * Same blocking download as the listener service's helper: null on any IOException or on
     * undecodable data.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Shows the push as a non-cancelable in-app dialog on mContext, with an optional image; its OK
     * button reports a click for this payload.
     */
    private static void showDialogNoti(String title, String msg, String urlBigPictre, String titleBigPicture) {
        // this push's own payload: a later push replaces NotiVtc.jsonData before OK is tapped
        final JSONObject jsonData = NotiVtc.jsonData;
        try {
            // Dialogs must be created on the main thread, so all view work is posted there; the
            // method returns before the dialog appears.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // mContext is read when the posted task runs, not when the push arrived.
                        if (mContext != null) {

                            final Dialog dialog = new Dialog(mContext);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.sdk_dl_notification02);
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);


                            Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                            // Clearing the transformation method stops the button's default
                            // all-caps rendering of its label.
                            btnOK.setTransformationMethod(null);

                            TextView tvtitle = (TextView) dialog.findViewById(R.id.tv_Title);
                            TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_Msg);

                            final ImageView imgBigPicture = (ImageView) dialog.findViewById(R.id.img_BigPicture);
                            tvtitle.setText(title);
                            tvMsg.setText(msg);

                            btnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Uses the payload captured before posting, so the click is
                                    // reported for the push this dialog shows.
                                    if (jsonData != null) {
                                        String accountName = jsonData.optString("accountName");
                                        String accountId = jsonData.optString("accountId");
                                        String time = jsonData.optString("time");
                                        String noticeId = jsonData.optString("noticeId");
                                        String clientId = jsonData.optString("clientId");
                                        initConfirmReceived(mContext, VTCString.NOTI_CLICKED, clientId, accountId, accountName, time, noticeId);
                                    }
                                    dialog.dismiss();
                                }
                            });

                            if (urlBigPictre != null && !urlBigPictre.equals("")) {
                                // Glide loads the image asynchronously, and the dialog shows
                                // without it until the bitmap arrives.
                                Glide.with(mContext).
                                        load(urlBigPictre)
                                        .asBitmap()
                                        .centerCrop()
                                        .error(null)

                                        .into(new BitmapImageViewTarget(imgBigPicture) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // The bitmap is wrapped in a RoundedBitmapDrawable
                                                // before being set on the view.
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                                imgBigPicture.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // refused to apps from O on; mContext is the game's activity
                                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                            }
                            // Back presses and outside taps do not close the dialog; OK is the
                            // only way to dismiss it, so every dismissal goes through the click
                            // report.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        // Any failure while building or showing the dialog, such as a context that
                        // cannot host a window, is only printed.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike Activity.runOnUiThread, this always posts, even when called on the main thread, so
     * the action runs later.
     */
    static void runOnUiThread(Runnable action) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(action);
    }


    /**
     * Sends one confirmation describing the device and the notice; type tells the server whether
     * the notice was received or clicked.
     */
    public static void initConfirmReceived(Context ctx, String type, String clientId, String accountId, String accountName, String time, String noticeId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientId", clientId);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("deviceType", VTCString.DEVICE_TYPE);
            // The device token is read from preferences under the "DeviceToken" key.
            jsonObject.put("deviceToken", Common.getPreferenceUtil(ctx).getValueString("DeviceToken"));
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("accountId", accountId);
            jsonObject.put("accountName", accountName);
            jsonObject.put("time", time);
            jsonObject.put("noticeId", noticeId);
            jsonObject.put("type", type);
            Common.showLog("initConfirmReceived: " + jsonObject.toString());
        } catch (JSONException e) {
            // A failed put is only printed, and the request below is still sent with whatever
            // fields were added.
            e.printStackTrace();
        }

        // Both callbacks are empty, so the confirmation is fire-and-forget, with no retry and no
        // error handling.
        VtcConnection vtcConnection =new VtcConnection(ctx, new RequestListener() {
            @Override
            public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {

            }

            @Override
            public void onPostExecuteError(TypeActionConnection keyType, String errorcode, String msg, String info, String reponseFullData) {

            }
        });
        // The sandbox environment selects the test endpoint, and every other environment uses the
        // production one.
        if(Util.LIB_STATUS == SDKManager.ENVIRONMENT_SANDBOX) {
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFFIRM_RECEIVED_NOTI, jsonObject, "http://203.0.113.10:8182/pushnoti/push-notice/comfirm-notice-reveive", true, false);
        } else {
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFFIRM_RECEIVED_NOTI, jsonObject, "https://apipush.push-service.example/pushnoti/push-notice/comfirm-notice-reveive", true, false);
        }

    }
}
