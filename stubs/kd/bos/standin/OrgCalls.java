// Stand-in for the platform: the org service's answer; logs and keeps, per call name, the OrgParams it received and marks each a success.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgParam;

public final class OrgCalls {
    private static final Log LOG = LogFactory.getLog(OrgCalls.class);
    private static final Map<String, List<OrgParam>> CALLS = new HashMap<>();

    private OrgCalls() {
    }

    public static synchronized void answer(String call, List<OrgParam> params) {
        for (OrgParam p : params) {
            LOG.info("{}: id={}, duty={}, operation={}, parent={}", call, p.getId(), p.getDuty(), p.getOperationType(), p.getParentId());
        }
        CALLS.computeIfAbsent(call, k -> new ArrayList<>()).addAll(params);
        params.forEach(p -> p.setSuccess(true));
    }

    public static synchronized List<OrgParam> get(String call) {
        return new ArrayList<>(CALLS.getOrDefault(call, List.of()));
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
