/*
 * Loads and saves hbss_scoreinterval (分值区间) records through one HRBaseServiceHelper held in a
 * static field, so every instance uses the same helper.
 */
package kd.hr.hbss.bussiness.domain.scoreinterval.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 分值区间
 */
public class ScoreInterValEntityService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_scoreinterval");

    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObject[] loadByIds(List<Long> ids) {
        // A null id list gives null, not an empty array, so callers must check the result.
        if (ids == null) {
            return null;
        }
        Long[] idArr = ids.stream().toArray(Long[]::new);
        return HELPER.loadDynamicObjectArray(idArr);
    }

    public Object[] saveArr(DynamicObject[] dys) {
        return HELPER.save(dys);
    }
}
