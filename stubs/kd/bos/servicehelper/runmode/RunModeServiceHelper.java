// Stand-in for the platform: run-mode settings, read from system properties.
package kd.bos.servicehelper.runmode;

public final class RunModeServiceHelper {
    private RunModeServiceHelper() {
    }

    public static String getAppIdFromBlacklist() {
        return System.getProperty("standin.app.blacklist", "");
    }
}
