// Stand-in for Firebase Remote Config (a Google service, not rebuilt here): only the members the app
// calls. There is no server, so a fetch activates nothing and the app keeps its cached values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, FirebaseRemoteConfigValue> active = new HashMap<>();

    private FirebaseRemoteConfig() {}

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Completes at once with false: no fetched values were activated. */
    public Task<Boolean> fetchAndActivate() { return Tasks.forResult(false); }

    public Map<String, FirebaseRemoteConfigValue> getAll() { return new HashMap<>(active); }
}
