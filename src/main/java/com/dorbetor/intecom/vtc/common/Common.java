package com.dorbetor.intecom.vtc.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

// Stands for the SDK's shared helpers: logging, stored values, manifest config, screen size and
// the draw-over-other-apps permission.
public class Common {

    private static final String TAG = "VTC_SDK";
    private static final String PREFERENCE_NAME = "vtc_sdk_preferences";

    public static void showLog(String msg) {
        // String.valueOf turns a null msg into the text "null", so Log.d never receives null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static PreferenceUtil getPreferenceUtil(Context context) {
        // Every call builds a new PreferenceUtil, but all of them read and write the same
        // preferences file.
        return new PreferenceUtil(context);
    }

    /**
     * The application's manifest meta-data value for key as text, or null when it is absent.
     */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // metaData is null when the manifest declares no meta-data at all for the application.
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // Non-text values come back in string form, e.g. an integer 5 as "5" and a boolean as
            // "true".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Screen size in pixels under "width" and "height".
     */
    public static Map<String, Integer> getOrientation(Context context, View view) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Map<String, Integer> sizes = new HashMap<String, Integer>();
        sizes.put("width", dm.widthPixels);
        sizes.put("height", dm.heightPixels);
        return sizes;
    }

    /**
     * Screen resolution as "widthxheight".
     */
    public static String initGetScreenResolution(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Asks for the draw-over-other-apps permission that the notification dialog needs, when it
     * is not granted yet.
     */
    public static void checkPerms(Activity activity) {
        // Below Android M the permission is granted at install and canDrawOverlays does not exist,
        // so the version test must come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            // Only opens the settings page; the permission may still be missing when this returns.
            activity.startActivity(intent);
        }
    }

    /**
     * Text values kept in the SDK's shared preferences.
     */
    public static class PreferenceUtil {

        private final SharedPreferences preferences;

        public PreferenceUtil(Context context) {
            // Changing PREFERENCE_NAME starts an empty store; values saved under the old name are
            // no longer read.
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        public String getValueString(String key) {
            // A missing key gives "" rather than null, so callers test isEmpty().
            return preferences.getString(key, "");
        }

        public void setValueString(String key, String value) {
            // apply writes to disk in the background; the new value is readable at once.
            preferences.edit().putString(key, value).apply();
        }

        public void removeValueString(String key) {
            preferences.edit().remove(key).apply();
        }
    }
}
