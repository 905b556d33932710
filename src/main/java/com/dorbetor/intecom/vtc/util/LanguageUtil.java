package com.dorbetor.intecom.vtc.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Stands for the SDK's language switch: the languages offered, the chosen one (kept in
// preferences) and messages shown in it.
public class LanguageUtil {

    /** Preference key of the chosen language code. */
    public static final String KEY_LANGUAGE = "LANGUAGE";

    /**
     * The languages offered, in spinner order; a language's id is its position.
     */
    public static List<Language> getLanguageData(Context context) {
        List<Language> list = new ArrayList<Language>();
        // Vietnamese must stay first, because getCurrentLanguage falls back to list.get(0).
        list.add(new Language(0, context.getString(R.string.language_vietnamese),
                context.getString(R.string.language_vietnamese_code)));
        list.add(new Language(1, context.getString(R.string.language_english),
                context.getString(R.string.language_english_code)));
        return list;
    }

    /**
     * The language chosen before, else the one of the current locale, else Vietnamese.
     */
    public static Language getCurrentLanguage(Context context) {
        String code = Common.getPreferenceUtil(context).getValueString(KEY_LANGUAGE);
        // "" means no language has been chosen yet.
        if (code.isEmpty()) {
            code = context.getResources().getConfiguration().locale.getLanguage();
        }
        List<Language> list = getLanguageData(context);
        for (Language language : list) {
            if (language.getCode().equalsIgnoreCase(code)) {
                return language;
            }
        }
        // A code with no match, e.g. "fr", falls back to Vietnamese.
        return list.get(0);
    }

    /**
     * Switches the locale of context and of the application to language and remembers it.
     */
    public static void changeLanguage(Language language, Context context) {
        Locale locale = new Locale(language.getCode());
        // The default locale is process-wide, so it also changes number and date formatting
        // elsewhere.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application context has its own Resources; the identity check skips a second update
        // when both are the same object.
        if (app != null && app.getResources() != context.getResources()) {
            updateLocale(app.getResources(), locale);
        }
        // Saved last, and getCurrentLanguage reads it before the device locale from then on.
        Common.getPreferenceUtil(context).setValueString(KEY_LANGUAGE, language.getCode());
    }

    private static void updateLocale(Resources res, Locale locale) {
        // Copied so the live configuration is not changed before updateConfiguration applies it.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = locale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static boolean checkEnglish(Context context) {
        // The exact match works because getCurrentLanguage returns a code taken from that same
        // resource.
        return getCurrentLanguage(context).getCode().equals(context.getString(R.string.language_english_code));
    }

    /**
     * Shows text as an alert on activity.
     */
    public static void makeText(Activity activity, String text) {
        Crouton.makeText(activity, text, Style.ALERT).show();
    }

    /**
     * Shows text (the server's message) as an alert, or the screen's own fallback text when
     * the language is English or text is empty.
     */
    public static void makeText(Activity activity, String text, String fallback) {
        // In English the server's message is never shown, even when it is not empty.
        if (checkEnglish(activity) || TextUtils.isEmpty(text)) {
            makeText(activity, fallback);
        } else {
            makeText(activity, text);
        }
    }
}
