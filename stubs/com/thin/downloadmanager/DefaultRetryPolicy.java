package com.thin.downloadmanager;

/**
 * Replacement for thin-downloadmanager (not served here), written from the app's callers: the
 * timeout of the first try, how many tries follow a failed one, and how much each one's timeout
 * grows.
 */
public class DefaultRetryPolicy {

    final int initialTimeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
