// Stand-in for the platform: org unit calls; logs and records each OrgParam, answers success, reads view roots from the store.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;
import kd.bos.standin.OrgCalls;

public final class OrgUnitServiceHelper {
    private OrgUnitServiceHelper() {
    }

    /**
     * Each item's success copies the flag that OrgCalls.answer left on its param, rather than a
     * real org-service outcome.
     */
    public static OrgApiResult batchSyncHROrg(List<OrgParam> params) {
        OrgCalls.answer("batchSyncHROrg", params);
        List<OrgApiResult> items = new ArrayList<>();
        for (OrgParam p : params) {
            OrgApiResult item = new OrgApiResult();
            item.setSuccess(p.isSuccess());
            items.add(item);
        }
        OrgApiResult result = new OrgApiResult();
        result.setSuccess(items.stream().allMatch(OrgApiResult::isSuccess));
        result.setResultList(items);
        return result;
    }

    public static void addOrUpdate(List<OrgParam> params) {
        OrgCalls.answer("addOrUpdate", params);
    }

    public static void addDutyRoot(OrgParam param) {
        OrgCalls.answer("addDutyRoot", Collections.singletonList(param));
    }

    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        List<DynamicObject> rows = EntityStore.select("bos_org_structure", "org.id",
                new QFilter[]{new QFilter("view", "=", param.getOrgViewId()), new QFilter("parent", "=", 0L)}, null, 1);
        return rows.isEmpty() ? null : new TreeNode(rows.get(0).getString("org.id"));
    }
}
