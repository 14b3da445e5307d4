package c.c.b.k;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the app's remote configuration service (Firebase Remote Config), under the name the
 * code uses. It serves the values that the service's console would hold from i.properties beside
 * it, loaded from the class path. An unknown key gives "".
 */
public class i {
    private static i instance;
    private final Properties values = new Properties();

    public static synchronized i b() {
        if (instance == null) {
            instance = new i();
            try (InputStream input = i.class.getResourceAsStream("i.properties")) {
                instance.values.load(input);
            } catch (Exception e) {
                throw new IllegalStateException("no remote configuration values", e);
            }
        }
        return instance;
    }

    public String a(String key) {
        return values.getProperty(key, "");
    }
}
