/*
 * Works out the organisation operations needed to bring each child view's organisation structure
 * in line with a target view. syncValidate loads bos_org_structure rows for the child views of
 * oldViewId and for newViewId. It submits one ViewComparator per child view to a shared ten-thread
 * pool and merges every result into five lists keyed all, freeze, freeze2, freeze3 and unfreeze.
 * compareTreeStructure produces a map with those same keys by diffing two structures on org id.
 * getChildViewDys finds a view and its descendants in hbss_hrbuca through the recursive
 * getChildViews.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.BosOrgServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;

/**
 * @Description 组织变更策略处理服务类
 */
public class HRBUSyncStrategyService {

    private static final Log LOGGER = LogFactory.getLog(HRBUSyncStrategyService.class);

    /**
     * Created once per class and shared by every syncValidate call, so concurrent calls compete
     * for the same ten threads.
     */
    private static final ExecutorService es = ThreadPools.newExecutorService(HRBUSyncStrategyService.class.getName(), 10);

    /**
     * 组织策略同步校验
     *
     * @param oldViewId
     * @param newViewId
     * @return
     */
    public static Map<String, List<OrgParam>> syncValidate(Long oldViewId, Long newViewId) {

        long start = System.currentTimeMillis();
        // Both queries read the same fields and sort by longnumber, so each list handed to a
        // comparator is in that order.
        String SELECT_FIELDS = "id,org.name,view.id,org.id,parent.id,enable,longnumber,status,isfreeze";

        // 1、获取所有与子视图信息
        List<Long> childViewIds = HRBUExtServiceHelper.getChildViewIds(oldViewId);

        // 2、获取所有子视图下的组织策略
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org_structure");
        QFilter viewFilter = new QFilter("view", "in", childViewIds);
        DynamicObject[] viewDys = serviceHelper.queryOriginalArray(SELECT_FIELDS, viewFilter.toArray(), "longnumber");
        // Rows are grouped by their view, and a child view with no structure rows gets no group
        // and so no task.
        Map<Long, List<DynamicObject>> oldViewDys = Arrays.stream(viewDys)
                .collect(Collectors.groupingBy(dy -> dy.getLong("view.id")));

        // 3、获取目标组织策略
        QFilter newViewFilter = new QFilter("view", "=", newViewId);
        DynamicObject[] newViewStrc = serviceHelper.queryOriginalArray(SELECT_FIELDS, newViewFilter.toArray(), "longnumber");
        // This one list is passed to every task, so all comparators read the same target rows at
        // the same time.
        List<DynamicObject> newViewDys = Arrays.stream(newViewStrc).collect(Collectors.toList());


        // 负责异步获取任务执行结果的类
        CompletionService<Map<String, List<OrgParam>>> completionService =
                new ExecutorCompletionService<>(es);

        // 4、子线程中对比策略中的每一个组织
        for (Map.Entry<Long, List<DynamicObject>> entry : oldViewDys.entrySet()) {
            Long childViewId = entry.getKey();
            List<DynamicObject> childViewDys = entry.getValue();
            completionService.submit(new ViewComparator(childViewDys, newViewDys, childViewId));
        }

        Map<String, List<OrgParam>> result = new HashMap<>();
        List<OrgParam> allOrgParams = new ArrayList<>(16);
        List<OrgParam> freezeOrgParams = new ArrayList<>(16);
        List<OrgParam> freezeOrgParams2 = new ArrayList<>(16);
        List<OrgParam> freezeOrgParams3 = new ArrayList<>(16);
        List<OrgParam> unfreezeOrgParams = new ArrayList<>(16);
        try {
            // The loop runs once per submitted task, so take() is called exactly as often as there
            // are results to collect.
            for (int i = 0; i < oldViewDys.size(); i++) {
                // 获取所有已经执行完成的future中的结果
                // blocking until the next completed task
                Map<String, List<OrgParam>> paramsMap = completionService.take().get();
                // Each task's map must hold all five keys; a missing key yields null here and
                // addAll throws.
                allOrgParams.addAll(paramsMap.get("all"));
                freezeOrgParams.addAll(paramsMap.get("freeze"));
                freezeOrgParams2.addAll(paramsMap.get("freeze2"));
                freezeOrgParams3.addAll(paramsMap.get("freeze3"));
                unfreezeOrgParams.addAll(paramsMap.get("unfreeze"));
            }
        } catch (InterruptedException | ExecutionException e) {
            // An interruption or a failed task fails the whole comparison, so no partial result is
            // returned as complete; an interruption stays set on the thread.
            LOGGER.error(e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new KDBizException("hrbu sync validate error：" + e.getMessage());
        }
        long end = System.currentTimeMillis();
        LOGGER.info("HRBUcaSyncStrategyTask : HRBUSyncStrategyService.syncValidate execute time : {}", end - start);
        // The map always carries all five keys, even when nothing was merged.
        result.put("all", allOrgParams);
        result.put("freeze", freezeOrgParams);
        result.put("freeze2", freezeOrgParams2);
        result.put("freeze3", freezeOrgParams3);
        result.put("unfreeze", unfreezeOrgParams);
        return result;
    }

    /**
     * 获取主视图下的所有与子视图信息
     *
     * @param parentId
     * @return 子视图信息
     */
    public static List<DynamicObject> getChildViewDys(long parentId) {
        // Only enabled view records with status C whose id is in the current version set are
        // loaded; other views are neither walked nor returned.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_hrbuca");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        // 过滤出当前生效的组织形态
        Set<Long> versionView = HRBUValidationService.getVersionView();
        QFilter idFilter = new QFilter("id", "in", versionView);
        DynamicObject[] dys = serviceHelper.queryOriginalArray("id,parent,number,name", new QFilter[]{enableFilter, statusFilter, idFilter});
        List<Long> childViewIds = new ArrayList<>(dys.length);

        // The walk starts from parentId alone and then moves one tree level at a time.
        List<Long> parentIds = new ArrayList<>(dys.length);
        parentIds.add(parentId);
        getChildViews(childViewIds, dys, parentIds);
        // The root is added after the walk, so it is returned only if its own record passed the
        // filters above.
        childViewIds.add(parentId);
        // 过滤出子树
        return Arrays.stream(dys)
                .filter(dy -> childViewIds.contains(dy.getLong("id")))
                .collect(Collectors.toList());
    }

    /**
     * 递归获取子视图
     *
     * @param childViewIds
     * @param dys
     * @param parentIds
     */
    private static void getChildViews(List<Long> childViewIds, DynamicObject[] dys, List<Long> parentIds) {
        // Each call gathers every row whose parent is in parentIds and recurses with their ids,
        // stopping when a level finds no children. The parent links must therefore contain no
        // cycle.
        if (dys != null && dys.length > 0) {
            List<DynamicObject> childDys =
                    Arrays.stream(dys).filter(dy -> parentIds.contains(dy.getLong("parent"))).collect(Collectors.toList());
            if (childDys.size() > 0) {
                List<Long> childIds = childDys.stream().map(dy -> dy.getLong("id")).distinct().collect(Collectors.toList());
                childViewIds.addAll(childIds);
                getChildViews(childViewIds, dys, childIds);
            }
        }
    }

    /**
     * 比对树结构，生成操作规则
     *
     * @param oldViewStrc
     * @param newParentViewStrc
     * @param oldViewId
     * @return
     */
    public static Map<String, List<OrgParam>> compareTreeStructure(List<DynamicObject> oldViewStrc,
                                                                   List<DynamicObject> newParentViewStrc, long oldViewId) {
        // 旧的按照 orgId，key为orgid，value为动态对象
        Map<Long, DynamicObject> oldViewStrcMap = oldViewStrc.stream().
                collect(Collectors.toMap(dy -> dy.getLong("org.id"), dy -> dy, (oldData, newData) -> newData));
        // 新的按照 orgId
        Map<Long, DynamicObject> newViewStrcMap = newParentViewStrc.stream().
                collect(Collectors.toMap(dy -> dy.getLong("org.id"), dy -> dy, (oldData, newData) -> newData));

        // Both maps keep the last row when an org id repeats. An org listed twice in
        // newParentViewStrc is therefore processed twice, each time against that same last row.
        Map<String, List<OrgParam>> map = new HashMap<>();
        List<OrgParam> orgParams = new ArrayList<>(16);
        //新增组织的封存
        List<OrgParam> freezeParams = new ArrayList<>(16);
        //新结构中已不存在的组织的封存
        List<OrgParam> freezeParams2 = new ArrayList<>(16);
        //已有组织的封存
        List<OrgParam> freezeParams3 = new ArrayList<>(16);
        //组织解封
        List<OrgParam> unFreezeParams = new ArrayList<>(16);
        // 以变化的新建策略为准
        for (DynamicObject dynamicObject : newParentViewStrc) {
            // Rows whose org id reads as 0 have no organisation and produce no operation.
            Long orgId = dynamicObject.getLong("org.id");
            // 排除组织id为空的情况
            if (orgId.equals(0L)) {
                continue;
            }
            // The row is taken from the map, not the loop variable, so for a repeated org id the
            // last row's values are used.
            DynamicObject newDyn = newViewStrcMap.get(orgId);
            DynamicObject oldDyn = oldViewStrcMap.get(orgId);
            boolean newDynEnable = newDyn.getBoolean("enable");
            boolean newDynIsFreeze = newDyn.getBoolean("isfreeze");
            // 新建策略中存在，但是旧策略不存在该策略，则认为是该策略新建、填充兄弟视图组织等情况
            if (Objects.isNull(oldDyn)) {
                //新增组织职务
                OrgParam orgParam = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                        String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.addDuty, newDyn.getString("org.name"));
                // A new org always gets addDuty, and disableDuty follows it in the same list, so
                // anyone applying the list in order adds the duty before disabling it.
                orgParams.add(orgParam);
                if (!newDynEnable) {
                    //组织职务禁用
                    OrgParam orgParam2 = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                            String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.disableDuty, newDyn.getString("org.name"));
                    orgParams.add(orgParam2);
                }
                if (newDynIsFreeze) {
                    //组织封存
                    OrgParam orgParam3 = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                            String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.freeze, newDyn.getString("org.name"));
                    // Freezes of newly added orgs go to freeze, kept apart from freeze3, which
                    // holds freezes of orgs already in the old structure.
                    freezeParams.add(orgParam3);
                }
                continue;
            }
            boolean oldDynEnable = oldDyn.getBoolean("enable");
            boolean oldDynIsFreeze = oldDyn.getBoolean("isfreeze");
            // Both rows share the org id here, so compareOrg fails only when the parent differs; a
            // moved org gets an update operation.
            if (!(compareOrg(newDyn, oldDyn))) {
                //更新组织
                OrgParam orgParam = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                        String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.update, newDyn.getString("org.name"));
                orgParams.add(orgParam);
            }
            // Only a change in enable produces an operation. For example, old enabled and new
            // disabled gives disableDuty, while equal flags give nothing.
            if (newDynEnable && (!oldDynEnable)) {
                //组织职务启用
                OrgParam orgParam2 = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                        String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.enableDuty, newDyn.getString("org.name"));
                orgParams.add(orgParam2);
            } else if ((!newDynEnable) && oldDynEnable) {
                //组织职务禁用
                OrgParam orgParam3 = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                        String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.disableDuty, newDyn.getString("org.name"));
                orgParams.add(orgParam3);
            }
            // Freeze state is handled the same way: false to true gives freeze in freeze3, true to
            // false gives unfreeze.
            if (newDynIsFreeze && (!oldDynIsFreeze)) {
                //组织封存
                OrgParam orgParam4 = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                        String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.freeze, newDyn.getString("org.name"));
                freezeParams3.add(orgParam4);
            } else if ((!newDynIsFreeze) && oldDynIsFreeze) {
                //组织解封
                OrgParam orgParam5 = BosOrgServiceHelper.assembleUpdateOrgParam(newDyn.getLong("org.id"),
                        String.valueOf(oldViewId), newDyn.getLong("parent.id"), OperationType.unfreeze, newDyn.getString("org.name"));
                unFreezeParams.add(orgParam5);
            }
        }
        // 旧结构中存在，但是新结构中不存在，认为是删除动作
        Set<Long> oldOrgIdSet = oldViewStrcMap.keySet();
        Set<Long> newOrgIdSet = newViewStrcMap.keySet();
        // keySet is a live view, so this removes the shared orgs from oldViewStrcMap itself. Only
        // the orgs missing from the new structure remain, and the lookups below still find them.
        oldOrgIdSet.removeAll(newOrgIdSet);
        for (Long orgId : oldOrgIdSet) {
            DynamicObject oldDyn = oldViewStrcMap.get(orgId);
            boolean isFreeze = oldDyn.getBoolean("isfreeze");
            // Orgs dropped from the new structure are frozen into freeze2 unless they are already
            // frozen, in which case nothing is emitted.
            if (!isFreeze) {
                //组织封存(已封存状态跳过)
                OrgParam orgParam = BosOrgServiceHelper.assembleUpdateOrgParam(oldDyn.getLong("org.id"),
                        String.valueOf(oldViewId), oldDyn.getLong("parent.id"), OperationType.freeze, oldDyn.getString("org.name"));
                freezeParams2.add(orgParam);
            }
        }
        map.put("all", orgParams);
        map.put("freeze", freezeParams);
        map.put("freeze2", freezeParams2);
        map.put("freeze3", freezeParams3);
        map.put("unfreeze", unFreezeParams);
        return map;
    }

    /**
     * 比较计算两个组织策略是是否相同
     *
     * @param newDyn
     * @param oldDyn
     * @return
     */
    private static boolean compareOrg(DynamicObject newDyn, DynamicObject oldDyn) {
        // Two rows count as the same placement only when both org id and parent id match.
        return newDyn.getLong("org.id") == oldDyn.getLong("org.id")
                && newDyn.getLong("parent.id") == oldDyn.getLong("parent.id");
    }
}
