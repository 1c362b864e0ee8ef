/*
 * Forwards score-interval loads and saves unchanged to a new ScoreInterValEntityService on each
 * call, so a null id list also yields null here.
 */
package kd.hr.hbss.bussiness.domain.scoreinterval.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.bussiness.domain.scoreinterval.entityservice.ScoreInterValEntityService;

/**
 * 分值区间
 */
public class ScoreInterValDomainService {

    public DynamicObject[] loadByIds(List<Long> ids) {
        return new ScoreInterValEntityService().loadByIds(ids);
    }

    public Object[] saveArr(DynamicObject[] dys) {
        return new ScoreInterValEntityService().saveArr(dys);
    }
}
