/*
 * Stand-in for the analytics service's client library, which no package registry reachable here
 * serves. It keeps only the members the app calls and sends nothing anywhere: each event is
 * written to the log (tag "FirebaseAnalytics") with its parameters.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * One instance for the whole app; the context is not needed by this stand-in.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs the event name and every key and value of params, e.g.
     * "event DOPServices2_Error {content=timeout, content_type=java.net.SocketTimeoutException: timeout}".
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder();
        sb.append("event ").append(name).append(" {");
        if (params != null) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(params.get(key));
            }
        }
        sb.append('}');
        Log.i(TAG, sb.toString());
    }

    /**
     * Names of the standard event parameters.
     */
    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
    }
}
