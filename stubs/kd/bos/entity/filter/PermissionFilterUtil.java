// Stand-in for the platform: list permission filters; grants all (a new, empty, modifiable list).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public final class PermissionFilterUtil {
    private PermissionFilterUtil() {
    }

    public static List<QFilter> getListPermissionFilters(MainEntityType type, boolean withOrg, String appId,
            TimeService timeService, UserService userService, Long orgId) {
        return new ArrayList<>();
    }
}
