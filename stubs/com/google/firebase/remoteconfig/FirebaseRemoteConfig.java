package com.google.firebase.remoteconfig;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves. It serves the values that
 * the service's console would hold from FirebaseRemoteConfig.properties beside it, loaded from the
 * class path. An unknown key gives "".
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Properties values = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
            try (InputStream input = FirebaseRemoteConfig.class.getResourceAsStream("FirebaseRemoteConfig.properties")) {
                instance.values.load(input);
            } catch (Exception e) {
                // A missing or unreadable properties file throws here, whereas Firebase's
                // getInstance needs no such file.
                throw new IllegalStateException("no remote configuration values", e);
            }
        }
        return instance;
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
