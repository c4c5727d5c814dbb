package it.ixdevex.muam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.ixdevex.muam.MuamApplication;

public enum NetworkUtils {

    INSTANCE;
    private ConnectivityManager connectivityManager;

    /**
     * Runs on first access to INSTANCE, so MuamApplication.getApplication() must already be usable
     * at that point.
     */
    NetworkUtils() {
        connectivityManager = (ConnectivityManager) MuamApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Verifica se e' presente la connettivita' WI-FI
     *
     * @return true se presente, altrimenti false
     */
    public boolean isWiFiNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active. Every check here treats
        // that as false.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected();
    }

    /**
     * Verifica se la connettivita' di rete e' attiva (WI-FI o MOBILE)
     *
     * @return true se presente, altrimenti false
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Verifica se la connettivita' di rete e' di tipo WI-FI
     *
     * @return true se presente, altrimenti false
     */
    public boolean isWiFiNetwork() {
        // Checks only the type, not isConnected. A Wi-Fi network that is still connecting counts,
        // unlike in isWiFiNetworkAvailable.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Verifica se la connettivita' di rete e' di tipo MOBILE
     *
     * @return true se presente, altrimenti false
     */
    public boolean isMobileNetwork() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
