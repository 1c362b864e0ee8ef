/*
 * One child view's comparison task for HRBUSyncStrategyService.syncValidate. call() diffs the child
 * view's structure rows against the target view's rows and returns the operation lists keyed all,
 * freeze, freeze2, freeze3 and unfreeze. Neither list is changed, so tasks may share the target rows.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgParam;

public class ViewComparator implements Callable<Map<String, List<OrgParam>>> {
    private final List<DynamicObject> childViewDys;
    private final List<DynamicObject> newViewDys;
    private final Long childViewId;

    public ViewComparator(List<DynamicObject> childViewDys, List<DynamicObject> newViewDys, Long childViewId) {
        this.childViewDys = childViewDys;
        this.newViewDys = newViewDys;
        this.childViewId = childViewId;
    }

    @Override
    public Map<String, List<OrgParam>> call() {
        return HRBUSyncStrategyService.compareTreeStructure(childViewDys, newViewDys, childViewId);
    }
}
