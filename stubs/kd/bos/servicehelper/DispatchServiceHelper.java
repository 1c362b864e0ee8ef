// Stand-in for the platform: calls an app's or the platform's service through the registered remote services.
package kd.bos.servicehelper;

import kd.bos.standin.Services;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String svc, String method, Object... args) {
        return Services.invoke(app, svc, method, args);
    }

    public static Object invokeBOSService(String app, String svc, String method, Object... args) {
        return Services.invoke(app, svc, method, args);
    }
}
