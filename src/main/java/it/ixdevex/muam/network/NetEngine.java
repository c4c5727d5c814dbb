/*
 * Each run takes a semaphore permit, stores the query, calls onPreRun and queues a CustomRequest
 * on the shared queue. The listeners turn Volley's result into callback calls, and engineFinish
 * calls onPostRun, logs the elapsed time and returns the permit. Callback exceptions are caught
 * and logged, so a failing callback cannot keep the permit held. Errors become user actions (SSL
 * handshake, no network, timeout) or go to onError. A later response delivery is dropped in
 * single-fire mode; otherwise it is passed on again.
 */
package it.ixdevex.muam.network;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import it.ixdevex.muam.network.volley.CustomRequest;
import it.ixdevex.muam.network.volley.VolleySingleton;
import it.ixdevex.muam.utils.DLog;
import it.ixdevex.muam.utils.NetworkUtils;

import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLHandshakeException;

/**
 * Runs a query through the shared Volley queue. It reports to the callback as onPreRun, then
 * onSuccess, onError or onUserAction, then onPostRun.
 */
public class NetEngine<Q extends BaseQuery, R extends BaseReply> {
    private static final String TAG = NetEngine.class.getSimpleName();

    public enum UserAction {
        CHECK_CONNECTION,
        CHECK_SSLPROBLEM,
        TIMEOUT_CONNECTION,
        FREE_SPACE
    }

    public interface INetEngine<Q, R> {
        void onPreRun(Q requestQuery);

        void onSuccess(R responseReply);

        void onError(Exception e);

        void onUserAction(UserAction userAction);

        void onPostRun();
    }

    private Semaphore running;
    private Class<R> clazz;
    private INetEngine<Q, R> callback;
    private Q query;
    private long tick;
    private String tagName;
    /**
     * flagSingleFire drops deliveries after the first; flagIsFired records that the current run
     * has delivered and is reset in engineCall.
     */
    private boolean flagSingleFire, flagIsFired;

    public NetEngine(Class<R> clazz, INetEngine<Q, R> callback) {
        this.clazz = clazz;
        this.callback = callback;
        // One permit means at most one request in flight per engine.
        running = new Semaphore(1);
        flagSingleFire = true;
    }

    /**
     * maxPermit runs may overlap, but they share the query, tagName, tick and flagIsFired fields,
     * so each new run overwrites them.
     */
    public NetEngine(Class<R> clazz, INetEngine<Q, R> callback, int maxPermit, boolean flagSingleFire) {
        this.clazz = clazz;
        this.callback = callback;
        running = new Semaphore(maxPermit);
        this.flagSingleFire = flagSingleFire;
    }

    /**
     * Returns true once the request is queued. It returns false for a null query or when no permit
     * is free, and in those cases the callback is not called.
     */
    public synchronized boolean run(Q query) {
        if (query == null)
            return false;

        if (running.tryAcquire()) {
            this.query = query;
            tagName = this.query.getClass().getSimpleName();
            DLog.i(TAG, tagName + "> " + "AvaiblePermits> " + running.availablePermits());
            engineCall();
            return true;
        } else {
            DLog.w(TAG, tagName + "> " + "Call still in progress!");
            return false;
        }
    }

    private void engineCall() {
        tick = System.nanoTime();

        flagIsFired = false;
        doPreRun(query);

        CustomRequest<Q, R> customRequest = new CustomRequest<>(query, clazz, responseListenerCall, errorListenerCall);
        VolleySingleton.INSTANCE.getRequestQueue().add(customRequest);
    }

    private void engineFinish() {
        doPostRun();

        long tock = System.nanoTime();
        // Nanoseconds to milliseconds, rounded: 12,345,678 ns is logged as 12 ms.
        long elapsedTime = Math.round((tock - tick) / 1000000d);
        DLog.d(TAG, tagName + "> " + "TotalElapsedTime> " + elapsedTime + " [ms]");

        // Released after onPostRun, so a run() started from inside onPostRun is still refused.
        running.release();
    }

    private final Response.Listener<R> responseListenerCall = new Response.Listener<R>() {
        @Override
        public void onResponse(R response) {
            if (flagSingleFire && flagIsFired) {
                DLog.i(TAG, tagName + "> SingleFire> OnResponse");
                return;
            }

            // Without single-fire, each later delivery is bracketed again by onPreRun and
            // onPostRun; the permit was given back with the first.
            boolean deliveredBefore = flagIsFired;
            if (flagIsFired) {
                doPreRun(query);
            } else {
                flagIsFired = true;
            }

            NetEngine.this.doSuccess(response);
            // Only the first delivery goes through engineFinish, so the permit is released once
            // per run.
            if (deliveredBefore)
                NetEngine.this.doPostRun();
            else
                NetEngine.this.engineFinish();
        }
    };

    private Response.ErrorListener errorListenerCall = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DLog.e(TAG, error);

            // Once a response has been delivered, an error is dropped whatever flagSingleFire
            // says; before that, the error ends the run.
            if (flagIsFired) {
                DLog.i(TAG, tagName + "> SingleFire> OnErrorResponse");
                return;
            }

            NetEngine.this.evaluateError(error);
            NetEngine.this.engineFinish();
        }
    };

    private void evaluateError(VolleyError error) {
        Throwable throwable = error.getCause();
        // The cause is checked first, so a handshake failure gives CHECK_SSLPROBLEM even when the
        // error is also a NetworkError.
        if (throwable != null && throwable instanceof SSLHandshakeException) {
            doUserAction(UserAction.CHECK_SSLPROBLEM);
        } else if (error instanceof NetworkError) {
            // A network error with connectivity present goes to onError; without connectivity the
            // user is asked to check the connection.
            if (NetworkUtils.INSTANCE.isNetworkAvailable())
                doError(error);
            else
                doUserAction(UserAction.CHECK_CONNECTION);
        } else if (error instanceof TimeoutError) {
            doUserAction(UserAction.TIMEOUT_CONNECTION);
        } else {
            doError(error);
        }
    }

    /**
     * Each do* method skips a null callback and logs exceptions, so control still reaches
     * engineFinish.
     */
    private void doPreRun(Q requestQuery) {
        try {
            DLog.i(TAG, tagName + "> " + "OnPreRun");
            if (callback != null) callback.onPreRun(requestQuery);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    private void doSuccess(R responseReply) {
        try {
            DLog.i(TAG, tagName + "> " + "OnSucces");
            if (callback != null) callback.onSuccess(responseReply);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    private void doError(Exception e) {
        try {
            DLog.i(TAG, tagName + "> " + "OnError");
            if (callback != null) callback.onError(e);
        } catch (Exception e1) {
            DLog.e(e1);
        }
    }

    private void doUserAction(UserAction userAction) {
        try {
            DLog.i(TAG, tagName + "> " + "OnUserAction> " + userAction);
            if (callback != null) callback.onUserAction(userAction);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    private void doPostRun() {
        try {
            DLog.i(TAG, tagName + "> " + "OnPostRun");
            if (callback != null) callback.onPostRun();
        } catch (Exception e) {
            DLog.e(e);
        }
    }
}
