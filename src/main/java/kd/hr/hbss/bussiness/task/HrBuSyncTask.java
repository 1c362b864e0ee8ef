/*
 * Scheduled task with two modes chosen by the isSyncChildView parameter: it either syncs
 * child-view organizations, or it creates root nodes and then stops its own schedule once every
 * version view has a root.
 */
package kd.hr.hbss.bussiness.task;

import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;

public class HrBuSyncTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // A missing parameter defaults to false, and any value other than "true" in any letter
        // case also gives false.
        boolean isSyncChildView = Boolean.parseBoolean(String.valueOf(params.getOrDefault("isSyncChildView", "false")));
        if (isSyncChildView) {
            // 把HR中每个子视图的组织同步到原bos_org中
            HRBuSync.syncHrBu();
        } else {
            // 添加HR组织架构根节点
            HRBuSync.addHRRoot();
            // 如果根节点的个数==当前组织版本个数，那么禁用掉定时器
            Set<Long> viewSet = HRBUValidationService.getVersionView();
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org_structure");
            int count = helper.count("bos_org_structure", new QFilter[]{new QFilter("parent", "=", 0L),
                new QFilter("view", "in", viewSet)});
            // With three version views and three root rows the schedule is stopped; count > 0
            // stops an empty view set from matching a count of zero.
            if (count > 0 && viewSet.size() == count) {
                // Sets status 0 on the schedule row with this number in the sys database route.
                String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = 'hbss_hrbu_syncroot_SKDP_S'";
                HRDBUtil.execute(new DBRoute("sys"), sql, new String[0]);
            }
        }
    }
}
