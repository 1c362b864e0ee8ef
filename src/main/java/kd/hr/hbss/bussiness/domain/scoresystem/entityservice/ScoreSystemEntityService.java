/*
 * Reads hbss_scoresystem (分值体系) records through a shared static HRBaseServiceHelper. It can build
 * a blank record, load one record by id, and list the older versions of a business object.
 */
package kd.hr.hbss.bussiness.domain.scoresystem.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.ServiceFactory;

public class ScoreSystemEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_scoresystem");

    public DynamicObject generateEmpty() {
        return HELPER.generateEmptyDynamicObject();
    }

    public static ScoreSystemEntityService getInstance() {
        return ServiceFactory.getService(ScoreSystemEntityService.class);
    }

    /**
     * 查询历史的分值体系
     */
    public DynamicObject[] getHisScoreSystem(Long boId) {
        // Only non-current versions (iscurrentversion "0") under the given boid are returned. Just
        // id and createtime are loaded, ordered by id ascending.
        return HELPER.query("id,createtime",
                new QFilter[]{new QFilter("iscurrentversion", QCP.equals, "0"), new QFilter("boid", QCP.in, boId)}, "id asc");
    }

    public DynamicObject loadOne(long id) {
        return HELPER.loadSingle(id);
    }
}
