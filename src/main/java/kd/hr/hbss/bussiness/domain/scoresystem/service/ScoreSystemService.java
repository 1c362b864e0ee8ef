/*
 * Front for score-system reads. History lookups go to an entity service taken once from
 * ServiceFactory into a static field, while loadOne builds a new ScoreSystemEntityService on each
 * call.
 */
package kd.hr.hbss.bussiness.domain.scoresystem.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.bussiness.ServiceFactory;
import kd.hr.hbss.bussiness.domain.scoresystem.entityservice.ScoreSystemEntityService;

public class ScoreSystemService {

    /**
     * Resolved when this class initializes, so ServiceFactory must be able to supply
     * ScoreSystemEntityService by then.
     */
    private static final ScoreSystemEntityService scoreSystemEntityService = ScoreSystemEntityService.getInstance();

    public static ScoreSystemService getInstance() {
        return ServiceFactory.getService(ScoreSystemService.class);
    }

    /**
     * 查询历史的分值体系
     */
    public DynamicObject[] getHisScoreSystem(Long boId) {
        return scoreSystemEntityService.getHisScoreSystem(boId);
    }

    public DynamicObject loadOne(long id) {
        return new ScoreSystemEntityService().loadOne(id);
    }

}
