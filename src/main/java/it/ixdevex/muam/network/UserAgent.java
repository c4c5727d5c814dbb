/*
 * Builds the User-Agent value once, at class load, as "Android/<SDK level>", two spaces, then
 * manufacturer and model joined by a slash. Slashes and spaces inside those names become
 * underscores, so a model "X 1/2" becomes "X_1_2". If reading Build throws, a fixed fallback
 * string is used.
 */
package it.ixdevex.muam.network;

import android.os.Build;

public class UserAgent {
    public static final String HTTP_USERAGENT_KEY = "User-Agent";

    public static final String HTTP_USERAGENT_VALUE = getUserAgent();

    private static String normalizeString(String name) {
        return name.replaceAll("/", "_").replaceAll(" ", "_");
    }

    private static String getUserAgent() {
        try {
            String platform = "Android/" + Build.VERSION.SDK_INT; //Platform Identifier
            String device = normalizeString(Build.MANUFACTURER) + "/" + normalizeString(Build.MODEL);
            return platform + "  " + device;
        } catch (Exception | Error e) {
            return "Android/unknown unknown/unknown unknown/unknown";
        }
    }
}
