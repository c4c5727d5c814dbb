/*
 * Picks the UI language code from the default locale and resolves strings that may name string
 * resources.
 */
package it.ixdevex.muam.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

public class LanguageUtils {

    private static String[] languages = new String[]{"it", "en"};

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Only "it" and "en" pass through; any other language, such as "fr", falls back to "en".
        if (!Arrays.asList(languages).contains(language))
            return "en";
        return language;
    }

    public static String checkFromResource(Context context, String input) {
        if (input == null)
            return null;
        String strings[] = {input};
        Resources res = context.getResources();
        int stringID = res.getIdentifier(strings[0],
                "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, so the input comes back
        // unchanged.
        return (stringID != 0 ? res.getString(stringID) : strings[0]);
    }

}
