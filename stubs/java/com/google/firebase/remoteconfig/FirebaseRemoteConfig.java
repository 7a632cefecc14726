// Stand-in for Firebase Remote Config: no server; getString answers a value a run set with setValue(key, value),
// else the default the app set, else "". fetchAndActivate() succeeds at once.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> RUN_VALUES = new HashMap<>();
    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** For a run or a test: the value getString(key) answers instead of the app's default. */
    public static void setValue(String key, String value) {
        RUN_VALUES.put(key, value);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(!RUN_VALUES.isEmpty());
    }

    public String getString(String key) {
        if (RUN_VALUES.containsKey(key)) return RUN_VALUES.get(key);
        return defaults.containsKey(key) ? String.valueOf(defaults.get(key)) : "";
    }
}
