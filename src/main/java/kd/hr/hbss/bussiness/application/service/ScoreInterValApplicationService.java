/*
 * Passes score-interval loading and saving straight to ScoreInterValDomainService, creating a new
 * domain service for each call and returning its result unchanged.
 */
package kd.hr.hbss.bussiness.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.bussiness.domain.scoreinterval.service.ScoreInterValDomainService;

public class ScoreInterValApplicationService {

    public DynamicObject[] loadByIds(List<Long> ids){
        return new ScoreInterValDomainService().loadByIds(ids);
    }

    public Object[] saveArr(DynamicObject[] dys) {

        return new ScoreInterValDomainService().saveArr(dys);
    }

}
