/*
 * Reads hbss_rulegrade (评价标尺) records through a shared static HRBaseServiceHelper. It lists the
 * older versions of a business object, the records of one create organization, and the records
 * matching a caller's filters.
 */
package kd.hr.hbss.bussiness.domain.rulergrade.entytyservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RulerGradeEntityService {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hbss_rulegrade");

    /**
     * 查询历史的评价标尺
     */
    public DynamicObject[] getHisRulerGrade(Long boId) {
        // Only non-current versions (iscurrentversion "0") under the given boid, id and createtime
        // loaded, ordered by id ascending.
        return HELPER.query("id,createtime",
                new QFilter[]{new QFilter("iscurrentversion", QCP.equals, "0"), new QFilter("boid", QCP.equals, boId)}, "id asc");
    }

    /**
     * 按创建组织查询评价标尺
     */
    public DynamicObject[] getRulerGradeCreateOrg(Long createOrgId) {
        return HELPER.query("id,number,name,createorg",
                new QFilter[]{new QFilter("createorg", QCP.equals, createOrgId)}, "id asc");
    }

    /**
     * 按条件查询评价标尺，所有条件同时满足
     */
    public DynamicObject[] getByFilter(List<QFilter> filters) {
        return HELPER.query("id,number,name,createorg", filters.toArray(new QFilter[0]));
    }
}
