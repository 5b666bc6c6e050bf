package com.lorleto.provider.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts for display and holds the language the app is shown in.
 */
public final class CurrencyFormat {

    // null until setLanguage runs; the device locale is used until then
    private static Locale locale;

    private CurrencyFormat() {
    }

    /**
     * Two decimals with grouping in the app's locale, e.g. 1250 gives "1,250.00" in English.
     */
    public static String format(double amount) {
        Locale current = locale != null ? locale : Locale.getDefault();
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(current));
        return format.format(amount);
    }

    /**
     * Sets the app's language, e.g. "ar" or "EN" (case does not matter), for format and for the
     * resources of ctx and of the application, so screens show their texts in that language.
     */
    public static void setLanguage(Context ctx, String language) {
        if (language == null || language.length() == 0) {
            return;
        }
        locale = new Locale(language.toLowerCase(Locale.ENGLISH));
        applyLocale(ctx.getResources());
        applyLocale(ctx.getApplicationContext().getResources());
    }

    private static void applyLocale(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
