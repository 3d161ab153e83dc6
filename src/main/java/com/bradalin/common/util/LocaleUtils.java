package com.bradalin.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.soldavex.iotc.utils.SPUtil;

import java.util.Locale;

/**
 * The app's language. The locale last applied through updateLocale is stored and used again on
 * the next start.
 */
public class LocaleUtils {

    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    private static final String USER_LOCALE = "userLocale";

    /**
     * The stored locale, or the context's current locale (the system's) while none is stored.
     * Never null.
     */
    public static Locale getUserLocale(Context context) {
        String tag = (String) SPUtil.get(context, USER_LOCALE, "");
        if (TextUtils.isEmpty(tag)) {
            return context.getResources().getConfiguration().locale;
        }
        return Locale.forLanguageTag(tag);
    }

    /**
     * Applies the locale to the context's resources and stores it as the user's choice.
     */
    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        SPUtil.put(context, USER_LOCALE, locale.toLanguageTag());
    }
}
