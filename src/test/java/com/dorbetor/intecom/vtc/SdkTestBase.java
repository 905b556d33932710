package com.dorbetor.intecom.vtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Starts the account server replacement once and points the SDK's http requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static AccountServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new AccountServer("Soạn tin gửi số SMS plus");
            server.start();
        }
        server.useProxy();
    }

    /** Crouton's queue is static and its timers die with each test's looper: start each test empty. */
    @Before
    public void clearCroutons() {
        Crouton.cancelAllCroutons();
    }

    /** True when a view of the activity, a Crouton included, shows exactly text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper run until the answer of a request has landed. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
