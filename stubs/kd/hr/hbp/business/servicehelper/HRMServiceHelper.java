// Stand-in for the platform: calls another HR app's service through the registered remote services.
package kd.hr.hbp.business.servicehelper;

import kd.bos.standin.Services;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String svc, String method, Object... args) {
        return Services.invoke(app, svc, method, args);
    }
}
