// Stand-in for the platform: the check an app runs before the org service freezes orgs.
package kd.bos.org.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IOrgBizChecker {
    Map<Long, Map<Long, Set<String>>> validate(long viewId, List<Long> orgIds, Map<String, Object> operationParams);
}
