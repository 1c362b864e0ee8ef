/*
 * Copies the HR organization structure into the platform's organization structure. syncHrBu loads
 * every structure row of the HR view once. For each child view it loads that view's row ids,
 * fetches the full rows in batches of 2000, compares them all with the HR rows through a
 * strategy service, and passes the resulting parameters to one batch sync call. addHRRoot makes
 * sure each version view has a top-level node and builds a missing one from the root of the HR
 * view's children.
 */
package kd.hr.hbss.bussiness.task;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.service.hrbu.HRBUSyncStrategyService;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.BosOrgServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;

public class HRBuSync {

    private static final Log LOGGER = LogFactory.getLog(HRBuSync.class);

    /**
     * Fixed mapping from numeric ids to tag strings, filled once at class load through an
     * anonymous HashMap subclass, which is why it declares its own serialVersionUID.
     */
    private static final Map<Long, String> tagMap = new HashMap<Long, String>(){
        private static final long serialVersionUID = -3036043921860314035L;

        {
        put(HRBUConstants.HR_VIEW_ID, "fishr");
        put(21L, "fishrod");
        put(22L, "fishrop");
        put(23L, "fishrbg");
        put(24L, "fishrtr");
        put(25L, "fishrpa");
        put(26L, "fishrwt");
        put(27L, "fishrcmp");
        put(28L, "fishrbs");
        put(29L, "fishrpay");
        put(30L, "fishrtax");
        put(31L, "fishrsi");
        put(32L, "fishrlti");
        put(33L, "fishrbm");
        put(34L, "fishrtd");
        put(35L, "fishrtl");
        put(36L, "fishrip");
        put(37L, "fishrssc");
        put(38L, "fishrlc");
        put(39L, "fishrab");
        }
    };

    public static Map<Long, String> getViewMap() {
        // 返回viewMap的备份，不允许修改
        return new HashMap<>(tagMap);
    }

    /**
     * 同步HR视图组织到BOS
     */
    public static void syncHrBu() {
        // The end log line reports the elapsed time in milliseconds.
        long start = System.currentTimeMillis();
        LOGGER.info("syncHrBu start......");
        syncView(HRBUExtServiceHelper.getChildViewIds(HRBUConstants.HR_VIEW_ID));
        LOGGER.info("syncHrBu end......{}", (System.currentTimeMillis() - start));
    }

    /**
     * HR各子架构组织同步
     *
     * @param childViewIds
     *            HR下子视图id集合
     */
    private static void syncView(List<Long> childViewIds) {
        // The same field list serves the HR view query and each batch query, so the comparison
        // gets rows of the same shape on both sides.
        String SELECT_FIELDS = "id,org.id,org.name,parent.id,enable,longnumber,status,isfreeze";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org_structure");

        QFilter[] hrViewFilter = new QFilter[] {new QFilter("view", "=", HRBUConstants.HR_VIEW_ID)};
        // HR view rows are loaded once and reused for every child view.
        DynamicObjectCollection hrBuViewDys = serviceHelper.queryOriginalCollection(SELECT_FIELDS, hrViewFilter);

        // 根据HR下子视图id, 依次遍历，子视图下所有组织
        for (Long childViewId : childViewIds) {
            QFilter[] viewFilter = new QFilter[] {new QFilter("view", "=", childViewId)};
            // Only ids are loaded first; full rows are then fetched per partition of 2000 ids,
            // which keeps each in filter and result set bounded, so 4500 ids give batches of 2000,
            // 2000 and 500.
            DynamicObjectCollection childViewIdCollection =
                    serviceHelper.queryOriginalCollection("id", viewFilter);
            List<Long> collect =
                    childViewIdCollection.stream().map(dy -> dy.getLong(0)).collect(Collectors.toList());
            DynamicObjectCollection childViewDys = new DynamicObjectCollection();
            Lists.partition(collect, 2000).forEach(ids -> {
                childViewDys.addAll(serviceHelper.queryOriginalCollection(SELECT_FIELDS,
                        new QFilter[] {new QFilter("id", "in", ids)}));
            });
            // The whole child view is compared at once: a batch compared alone would take the orgs
            // of the other batches for new ones.
            Map<String, List<OrgParam>> paramsMap =
                    HRBUSyncStrategyService.compareTreeStructure(childViewDys, hrBuViewDys, childViewId);
            // Only the "all" entry of the comparison result is synced; any other keys are
            // ignored.
            List<OrgParam> params = paramsMap.get("all");
            if (params.size() > 0) {
                syncTree(params);
            }
        }
    }

    /**
     * 同步boshr行政组织到BOS
     *
     * @param orgParams
     */
    private static void syncTree(List<OrgParam> orgParams) {
        if (CollectionUtils.isEmpty(orgParams)) {
            LOGGER.info("HRBuSync.syncTree not result");
            return;
        }
        OrgApiResult result = BosOrgServiceHelper.batchSyncHROrg(orgParams);
        // A failure is only logged, with the summary at info level and per-item errors at debug
        // level; nothing is thrown, so the remaining batches and views still run.
        if (!result.isSuccess()) {
            LOGGER.info("HRBuSync.syncTree result:{}", result.getErrorMsg());
            for (OrgApiResult res : result.getResultList()) {
                LOGGER.debug("HRBuSync.syncTree result:{}",res.getErrorMsg());
            }
        }
    }

    /**
     * 添加HR组织架构根节点
     */
    public static void addHRRoot() {
        Set<Long> viewSet = HRBUValidationService.getVersionView();
        for (Long viewId : viewSet) {
            initRoot(viewId);
        }
    }

    /**
     * 初始化组织架构
     *
     * @param viewId
     */
    private static void initRoot(Long viewId) {
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_org_structure");
            // A view counts as having a root when any of its structure rows has parent 0, and only
            // then is creation skipped.
            boolean exists = helper.isExists(new QFilter[] {new QFilter("parent", "=", 0L),
                new QFilter("view", "=", viewId)});
            if (!exists) {
                addRoot(viewId);
            }
        } catch (Exception ex) {
            // Errors are logged and swallowed per view, so the loop in addHRRoot still handles the
            // remaining views.
            LOGGER.info("HRBuSync.initRoot error:", ex);
        }
    }

    /**
     * 创建组织架构父节点
     *
     * @param viewId
     *            视图Id
     */
    private static void addRoot(Long viewId) {
        // The root always comes from the HR view whatever viewId is, so every version view gets
        // the same org as its root; only the duty and the view map differ per view.
        DynamicObject rootDy = HRBUExtServiceHelper.queryChildrenViewRootByViewId(HRBUConstants.HR_VIEW_ID);
        OrgParam orgParam = new OrgParam();
        orgParam.setParentId(0L);
        orgParam.setId(rootDy.getLong("org.id"));
        orgParam.setName(rootDy.getString("name"));
        orgParam.setSimpleName(rootDy.getString("name"));
        orgParam.setNumber(rootDy.getString("number"));
        // The view id as a string is both the duty and the single key of the multi-view map, whose
        // entry is built with 0L to match the parent id of 0.
        orgParam.setDuty(String.valueOf(viewId));
        orgParam.setOperationType(OperationType.addDuty);
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        multiViewMap.put(String.valueOf(viewId), new OrgDutyView(0L));
        orgParam.setMultiViewMap(multiViewMap);
        OrgUnitServiceHelper.addDutyRoot(orgParam);
        LOGGER.info("HRBuSync.addRoot(),orgParam:{}", orgParam);
    }
}
