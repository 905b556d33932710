/*
 * Feeds push messages to the SDK's receiver and services and checks what follows. The outcome is a
 * notification, an in-app dialog or nothing, chosen by the vtc_notification_mode metadata value
 * and by whether the game's package is in front. Received and clicked confirmations are posted to
 * the stub server. setUp gives the package a launcher activity and an icon, sets a device id and
 * starts the SDK on a game activity. inFront and mode set state that persists across pushes, so
 * the steps in modesChooseDialogNotificationOrNothing depend on their order.
 */
package com.dorbetor.intecom.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.nofication.GcmIntentService;
import com.dorbetor.intecom.vtc.nofication.GcmListenerServices;
import com.dorbetor.intecom.vtc.service.GcmReceiver;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** A push message becomes a dialog or a notification per the config mode, and is confirmed. */
public class PushTest extends SdkTestBase {
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shared server's confirmations are cleared so that indices in each test start at 0.
        server.confirmations.clear();
        // The device has a launcher activity for the game's package.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // A plain drawable icon; noTaskListAndAdaptiveIconStillNotify swaps in an adaptive one.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                app.getDrawable(R.drawable.sdk_ic_launcher));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // SDK start-up runs first, and clearing the services it started means the first test's
        // getNextStartedService returns the one the receiver starts.
        SDKManager.initStartSDK(game);
        shadowOf(app).clearStartedServices();
    }

    private void inFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Only the top activity's package decides front or back; the class name plays no part.
        task.topActivity = new ComponentName(front ? app.getPackageName() : "com.other.app", "Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private void mode(String mode) throws Exception {
        // Writes straight into the package's metadata. Putting null stores no mode, which the last
        // test expects to behave like all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("vtc_notification_mode", mode);
    }

    private static String message(String notice) throws Exception {
        // The notice id appears in both the text and noticeId, so each push can be told apart in
        // notifications and confirmations.
        return new JSONObject().put("clientId", "sdk-client").put("title", "Event")
                .put("message", "Double gold " + notice).put("accountId", "42")
                .put("accountName", "player1").put("time", "2024-05-01").put("noticeId", notice).toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Sends one push through GcmListenerServices as Play services starts it. */
    private void push(String notice) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sdk-sender").putExtra("message", message(notice));
        // startCommand with flags 0 and start id 1 runs onStartCommand once.
        Robolectric.buildService(GcmListenerServices.class, intent).create().startCommand(0, 1);
        // Idling runs UI work the service posted, such as showing a dialog, so tests can check
        // right after push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushInBackgroundNotifiesAndConfirms() throws Exception {
        inFront(false);
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message("n1"));
        // The receiver only forwards the message by starting GcmIntentService, which the test then
        // runs by hand.
        new GcmReceiver().onReceive(app, received);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // The notification and the confirmation arrive asynchronously, and both are awaited.
        waitFor(() -> !notifications().isEmpty() && !server.confirmations.isEmpty());

        Notification n = notifications().get(0);
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gold n1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent carries the notice as noti_id.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("n1", open.getStringExtra("noti_id"));
        JSONObject confirm = server.confirmations.get(0);
        assertEquals("received", confirm.getString("type"));
        assertEquals("n1", confirm.getString("noticeId"));
        assertEquals("player1", confirm.getString("accountName"));
        // No dialog appears while the game is in the background.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noTaskListAndAdaptiveIconStillNotify() throws Exception {
        // An empty task list gives no top activity to compare, and the push still takes the
        // notification path.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        ShapeDrawable foreground = new ShapeDrawable();
        // An intrinsic size for the foreground layer, so the adaptive icon has a non-zero size to
        // draw.
        foreground.setIntrinsicWidth(108);
        foreground.setIntrinsicHeight(108);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), foreground));
        push("e1");
        waitFor(() -> !server.confirmations.isEmpty());
        assertEquals(1, notifications().size());
        assertEquals("e1", server.confirmations.get(0).getString("noticeId"));
    }

    @Test
    public void modesChooseDialogNotificationOrNothing() throws Exception {
        // all, in front: a dialog, received then clicked on OK.
        inFront(true);
        push("a1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // a window of the game's activity: system window types are refused from Android O on
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        assertEquals("Event", ((TextView) dialog.findViewById(R.id.tv_Title)).getText().toString());
        assertEquals("Double gold a1", ((TextView) dialog.findViewById(R.id.tv_Msg)).getText().toString());
        assertTrue(notifications().isEmpty());
        // The received confirmation is sent when the dialog shows, before any click.
        waitFor(() -> server.confirmations.size() == 1);
        dialog.findViewById(R.id.btnOK).performClick();
        // Clicking OK posts a second confirmation, of type clicked.
        waitFor(() -> server.confirmations.size() == 2);
        assertEquals("received", server.confirmations.get(0).getString("type"));
        assertEquals("clicked", server.confirmations.get(1).getString("type"));
        assertEquals("a1", server.confirmations.get(1).getString("noticeId"));
        assertFalse(dialog.isShowing());

        // one, in front: a notification, never a dialog.
        mode("one");
        // After the reset, getLatestDialog returns null unless a new dialog appears.
        ShadowDialog.reset();
        push("o1");
        waitFor(() -> server.confirmations.size() == 3);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, notifications().size());
        assertEquals("received", server.confirmations.get(2).getString("type"));

        // none: nothing shown, nothing confirmed; then no mode at all counts as all (in background).
        mode("none");
        inFront(false);
        push("x1");
        // Still one notification. The wait below is for count 4, not 5, which shows x1 sent no
        // confirmation.
        assertEquals(1, notifications().size());
        mode(null);
        push("d1");
        waitFor(() -> server.confirmations.size() == 4);
        // With no mode and the game in the background, d1 behaves like all: a second notification
        // and no dialog.
        assertEquals(2, notifications().size());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("d1", server.confirmations.get(3).getString("noticeId"));
    }
}
