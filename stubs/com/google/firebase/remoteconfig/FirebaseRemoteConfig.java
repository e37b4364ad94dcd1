/*
 * Stand-in for Firebase Remote Config reading a local document: the Remote Config server can't be
 * had and the served client can't be pointed elsewhere. fetchAndActivate() reads the JSON object
 * named by the system property "firebase.remoteconfig", e.g.
 *   {"download_privacy_policy": "https://...", "version_code_update": 12, "show_ads": "true"}
 * and makes its key/values the active ones. Values may be JSON strings, numbers or booleans.
 * Only the members SplashActivity calls.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FirebaseRemoteConfig {

    // The strings Firebase reads as true, case ignored.
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");

    private static FirebaseRemoteConfig instance;

    private JsonObject active = new JsonObject();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the document and activates it, completing with true. A missing or unreadable document
     * fails the task and keeps the active values.
     */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty("firebase.remoteconfig");
        try {
            if (path == null || path.isEmpty()) {
                throw new IOException("firebase.remoteconfig is not set");
            }
            JsonElement root;
            Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8);
            try {
                root = JsonParser.parseReader(reader);
            } finally {
                reader.close();
            }
            if (!root.isJsonObject()) {
                throw new IOException("remote config document is not a JSON object");
            }
            synchronized (this) {
                active = root.getAsJsonObject();
            }
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The value as text; "" when missing.
     */
    public synchronized String getString(String key) {
        JsonElement value = active.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * The value as a whole number; 0 when missing or not a number.
     */
    public synchronized long getLong(String key) {
        JsonPrimitive value = primitive(key);
        if (value == null) {
            return 0;
        }
        try {
            return value.isNumber() ? value.getAsLong() : Long.parseLong(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True for a JSON true or one of TRUE_VALUES; false otherwise, also when missing.
     */
    public synchronized boolean getBoolean(String key) {
        JsonPrimitive value = primitive(key);
        return value != null && TRUE_VALUES.contains(value.getAsString().trim().toLowerCase(Locale.ROOT));
    }

    private JsonPrimitive primitive(String key) {
        JsonElement value = active.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsJsonPrimitive() : null;
    }
}
