/*
 * Stand-in for the outside guard library's AppInfo, which can't be had here. Its values come from
 * stubs/src/main/resources/stub-settings.properties: checkPackage compares the running
 * Application's package with the "package" setting, and getConfig gives a setting by name ("B" the
 * AES key, "C" the IV).
 */
package lib.app.guard.info;

import android.app.Application;

import java.io.InputStream;
import java.util.Properties;

public class AppInfo {
    private static AppInfo instance;

    private final Properties settings = new Properties();

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
            try (InputStream in = AppInfo.class.getResourceAsStream("/stub-settings.properties")) {
                instance.settings.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("stub-settings.properties can not be read", e);
            }
        }
        return instance;
    }

    /**
     * 1 when the running Application's package is the one the settings name, else 0.
     */
    public int checkPackage() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application != null && application.getPackageName().equals(settings.getProperty("package")) ? 1 : 0;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    public String getConfig(String name) {
        return settings.getProperty(name);
    }
}
