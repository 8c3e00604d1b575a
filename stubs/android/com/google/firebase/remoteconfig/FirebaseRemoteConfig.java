// Stand-in for Firebase Remote Config (not served): fetchAndActivate reads one JSON object of
// key -> value from the URL in the system property "ruletka.remoteConfigUrl" (the local server);
// without it, or on a failed fetch, the values stay as they were.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * The settings are dropped here, unlike Firebase, which stores and applies them.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * A failed fetch completes the task with false here, whereas Firebase fails the task with an
     * exception; a successful fetch gives true here even when the values did not change.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean activated = false;
            String url = System.getProperty("ruletka.remoteConfigUrl");
            if (url != null) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        synchronized (values) {
                            values.clear();
                            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                values.put(key, json.getString(key));
                            }
                        }
                        activated = true;
                    }
                } catch (Exception e) {
                    // a failed fetch keeps the earlier values
                }
            }
            boolean result = activated;
            main.post(() -> source.setResult(result));
        }).start();
        return source.getTask();
    }

    public String getString(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
