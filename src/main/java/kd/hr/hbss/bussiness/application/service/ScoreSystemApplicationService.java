/*
 * Delegates score-system reads to ScoreSystemService. Instances come from ServiceFactory. History
 * lookups go through one shared static service, while loadOne builds a fresh service on every
 * call.
 */
package kd.hr.hbss.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.bussiness.ServiceFactory;
import kd.hr.hbss.bussiness.domain.scoresystem.service.ScoreSystemService;

public class ScoreSystemApplicationService {

    private static final ScoreSystemService scoreSystemService = ScoreSystemService.getInstance();

    public static ScoreSystemApplicationService getInstance() {

        return ServiceFactory.getService(ScoreSystemApplicationService.class);
    }

    public DynamicObject[] getHisScoreSystem(Long boId) {

        // The bo id is passed through as given, and the domain service's array is returned as is.
        return scoreSystemService.getHisScoreSystem(boId);
    }

    public DynamicObject loadOne(long id) {

        return new ScoreSystemService().loadOne(id);
    }
}
