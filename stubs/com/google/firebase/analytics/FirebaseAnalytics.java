// Stand-in for Firebase Analytics (a Google service, not rebuilt here): only the members the app calls.
// It sends nothing; it keeps the collection switch and the user properties the app sets.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {}

    public void setAnalyticsCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }

    public void setUserProperty(String name, String value) { userProperties.put(name, value); }
}
