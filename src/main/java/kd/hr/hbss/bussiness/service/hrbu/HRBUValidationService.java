/*
 * Validates and carries out removal, freezing and unfreezing of organizations across organization
 * views, where each OrgInfo pairs one org id with one view id. checkOrgInfo marks OrgInfo objects
 * in place with two findings: management-relation strategy references, looked up through a remote
 * strategy service, and business data references, found by parallel BillRefChecker tasks that
 * query every entity with an org field. checkHRBuNode runs both checks, then the registered
 * per-view business checkers, and deletes the non-HR-view duties only if no error text was
 * produced. Freeze and unfreeze check strategies only, call the platform org service, and merge
 * its failures into an org id to messages map. A static thread pool, per-account local caches and
 * the persisted hit-frequency records are shared across calls.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.service.OrgService;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.MessageInfo;
import kd.bos.schedule.message.MessageCreator;
import kd.bos.schedule.server.ScheduleService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.bussiness.task.HRBuSync;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;
import kd.hr.hbss.common.util.LocalCacheUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 与组织相关的校验服务类.
 * <p>
 *     1. 管控策略引用校验；<br />
 *     2. 数据引用校验；<br />
 *     3. 封存/解封<br />
 *     4. 组织移除<br />
 * </p>
 */
public class HRBUValidationService {

    private static final Log LOGGER = LogFactory.getLog(HRBUValidationService.class);

    /**
     * 不参与数据引用校验的实体。
     */
    private static final List<String> excludeEntities = Arrays.asList("hbss_hrbuext", "hbss_hrbuviewext",
            "hrcs_empstrentry", "hrcs_orgstrentry");

    /**
     * Shared by every validation call in the process; each entity-reference check runs as one task
     * on this pool, so concurrent validations compete for the same workers.
     */
    private static final ExecutorService executorService = ThreadPools.newExecutorService(HRBUValidationService.class.getName(), 10);

    /**
     * Entity that stores, per referencing entity and view, the org columns that produced hits and
     * a hit count; checkBillRef reads it to scan likely entities first and writes the counts back.
     */
    private static final String ENTITY_HIT_FREQUENCY = "hbss_hrbu_hitfrequency";

    /**
     * ======================================
     *               组织移除
     * ======================================
     */

    /**
     * 校验组织能否移除，校验通过后移除其下的非HR管理职能组织。
     *
     * @param buId 需要移除的组织ID
     * @return 错误信息，为空表示校验通过
     */
    public static String checkHRBuNode(long buId) {
        LOGGER.info("HRBUValidationService.checkHRBuNode(),org:{} begin", buId);

        // Every returned OrgInfo is one org in one view, so the same org id can appear several
        // times with different view ids; the steps below group these pairs by view.
        List<OrgInfo> allNodes = HRBUExtServiceHelper.getSubOrg(Lists.newArrayList(buId), HRBUConstants.HR_VIEW_ID,
              true, true, null);

        try {
            // A task id of "-1" marks a removal started from the form: no progress messages are
            // sent and the data-reference scan stops at its first hit. Both validators are on, and
            // results are written as flags onto the OrgInfo objects in allNodes.
            checkOrgInfoOfBatched(allNodes, "-1", new LongAdder(), "", new Boolean[]{true, true}, new AtomicBoolean());
        }catch (Exception exception){
            LOGGER.error("HRBUValidationService.checkHRBuNode(),checkOrgInfo error :", exception);
            return String.format(ResManager.loadKDString("组织移除报错，错误原因：%1$s。",
                    "HRBUValidationService_0", "hrmp-hbss-business", new Object[0]), exception.getMessage());
        }

        // Used later to hand each registered business checker only the org ids of its own view.
        ArrayListMultimap<Long, Long> viewId2OrgIds = ArrayListMultimap.create();

        StringBuilder errorInfo = new StringBuilder();
        // Builds one error line per flagged node, so an org flagged in two views produces two
        // lines.
        allNodes.forEach(orgInfo -> {
            viewId2OrgIds.put(orgInfo.getViewId(), orgInfo.getOrgId());
            if (orgInfo.isBusinessStrayRef()){
                errorInfo.append(String.format(ResManager.loadKDString("移除失败，“%1$s”已被业务类型“%2$s”设置了管理关系策略。",
                "HRBUValidationService_1","hrmp-hbss-business", new Object[0]), orgInfo.getName(),
                        StringUtils.join(orgInfo.getBusinessStrayRefList(),","))).append(System.lineSeparator());
            }
            if (orgInfo.isBusinessDataRef()){
                errorInfo.append(String.format(ResManager.loadKDString("移除失败，“%1$s”已被业务“%2$s”的数据引用。",
                        "HRBUValidationService_2", "hrmp-hbss-business", new Object[0]), orgInfo.getName(),
                orgInfo.getBusinessDataRefName())).append(System.lineSeparator());
            }
        });

        // Loads the enabled checkers registered for the "deleteduty" operation on visible views,
        // leaving out the one whose number is "OrBizDelChecker".
        Map<Object, DynamicObject> bizCheckers = getBizCheckers("deleteduty", "OrBizDelChecker");
        LOGGER.info("HRBUValidationService.checkHRBuNode_getBizCheckers:{}", bizCheckers);
        for (DynamicObject checkerObj : bizCheckers.values()) {
            long childViewId = checkerObj.getLong("view.id");
            // A checker is called only when the removal set contains orgs of that checker's view.
            if (!viewId2OrgIds.containsKey(childViewId)) {
                continue ;
            }
            Map<Long, Map<Long, Set<String>>> checkResult = invokerBizChecker(viewId2OrgIds, checkerObj, childViewId);
            // Each inner map of the result is read by the checker's view id and its message set is
            // joined with ";" into one error line.
            if (Objects.nonNull(checkResult) && checkResult.size() > 0) {
                checkResult.forEach((key, value) -> {
                    errorInfo.append(StringUtils.join(value.get(childViewId), ";")).append(System.lineSeparator());
                });
            }
        }

        String result = errorInfo.toString();
        // Removal goes ahead only when no error text at all was collected; the HR view entries are
        // filtered out, so only the org's duties in the other views are deleted here.
        if (StringUtils.isBlank(result)){
            // 组织移除
            List<OrgInfo> childrenOrgInfos = allNodes.stream().filter(orgInfo -> orgInfo.getViewId().longValue() != HRBUConstants.HR_VIEW_ID.longValue())
                    .collect(Collectors.toList());
            try {
                // A failure here returns the formatted message; no earlier step is undone.
                delOrgArrays(childrenOrgInfos);
            }catch (Exception exception){
                LOGGER.error("HRBUValidationService.checkHRBuNode(),delOrgArrays error:", exception);
                return String.format(ResManager.loadKDString("子职能组织移除报错，错误原因：%1$s。",
                        "HRBUValidationService_3", "hrmp-hbss-business", new Object[0]), exception.getMessage());
            }
        }

        LOGGER.info("HRBUValidationService.checkHRBuNode(),org:{} end", buId);
        return result;
    }

    /**
     * Resolves the checker's app to its business cloud through the BOS service, lowercases the
     * cloud number with Locale.ROOT to address the service, and calls its "validate" method with
     * the view id, that view's org ids and an empty map. When the cloud cannot be found, an empty
     * map is returned, which the caller treats as no errors.
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<Long, Map<Long, Set<String>>> invokerBizChecker(ArrayListMultimap<Long, Long> viewId2OrgIds, DynamicObject checkerObj, long childViewId) {
        String appId = checkerObj.getString("app.id");
        String appNumber = checkerObj.getString("app.number");
        // The registered service name is trimmed so surrounding spaces do not break the service
        // lookup.
        String serviceName = checkerObj.getString("servicename").trim();
        DynamicObject cloudDy = (DynamicObject) DispatchServiceHelper.invokeBOSService("bos",
                "BizCloudService", "getBizCloudByAppID", new Object[]{appId});
        if(Objects.isNull(cloudDy)) {
            return new HashMap<>();
        }
        return (Map<Long, Map<Long, Set<String>>>) HRMServiceHelper.invokeBizService(cloudDy.getString("number").toLowerCase(Locale.ROOT),
                appNumber, serviceName, "validate", new Object[]{childViewId, viewId2OrgIds.get(childViewId), new HashMap<>()});
    }

    /**
     * 组织信息校验，主要校验组织相关数据是否为业务引用、业务管控策略引用等<br />
     *
     * @param allNodes  需校验的组织信息信息，包括需移除的组织和其下级组织
     * @param taskId 后台任务ID
     * @param desc 进度描述
     * @param validatorEnable [businessStrategy, billRef] 是否启用对应校验
     * @param isTaskEnd 定时任务是否取消打断（平台任务取消按钮的影响）
     */
    public static void checkOrgInfoOfBatched(List<OrgInfo> allNodes, String taskId, LongAdder progress, String desc,
                                      Boolean[] validatorEnable, AtomicBoolean isTaskEnd) {
        // 分批次校验，一批次最多2000条
        List<List<OrgInfo>> splitLists = Lists.partition(allNodes, 2000);
        // Batches hold at most 2000 nodes; 4500 nodes run as 2000, 2000 and 500. Every batch marks
        // the same shared OrgInfo objects, so the caller sees the combined result after the last
        // batch.
        splitLists.forEach(list -> {
            checkOrgInfo(list, taskId, progress, desc, validatorEnable, isTaskEnd);
        });
    }

    /**
     * 组织信息校验，主要校验组织相关数据是否为业务引用、业务管控策略引用等<br />
     *
     * @param allNodes  需校验的组织信息信息，包括需移除的组织和其下级组织
     * @param taskId 后台任务ID
     * @param desc 进度描述
     * @param validatorEnable [businessStrategy, billRef] 是否启用对应校验
     * @param isTaskEnd 定时任务是否取消打断（平台任务取消按钮的影响）
     */
    public static void checkOrgInfo(List<OrgInfo> allNodes, String taskId, LongAdder progress,
                                    String desc,
                                    Boolean[] validatorEnable,
                                    AtomicBoolean isTaskEnd) {
        // The cancel flag is checked before each stage (here and again before the data-reference
        // stage), so a cancelled task leaves later nodes unmarked.
        if (isTaskEnd.get()) {
            return ;
        }
        if (allNodes.size() == 0) {
            return ;
        }
        LOGGER.info("HRBUValidationService.checkOrgInfo(),taskId:{},allNodes size:{}", taskId, allNodes.size());

        // 校验是否被业务管控策略引用

        Map<Long, Set<Long>> businessStrategyResult = null;
        Map<Long, Long> businessType2OrgTypeMap = null;
        Map<Long, DynamicObject> id2BusinessRefMap = null;
        // Only the strategy stage fills the type-to-view and id-to-record maps; they stay null
        // when it is disabled.
        if (validatorEnable[0]) {

            businessType2OrgTypeMap = Maps.newHashMapWithExpectedSize(16);
            id2BusinessRefMap = Maps.newHashMapWithExpectedSize(16);
            Map<Long, Set<Long>> businessStrategyMap = assembleBusinessStrategy(allNodes, businessType2OrgTypeMap, id2BusinessRefMap);
            businessStrategyResult = checkBusinessStrategy(businessStrategyMap);
            LOGGER.info("HRBUValidationService.checkOrgInfo(),businessStrategyResult validate fail org:{}", businessStrategyResult);
        }

        if (isTaskEnd.get()) {
            return ;
        }

        // 校验是否被业务数据引用
        Table<Long, Long, String> businessBillRefMap = null;
        // checkBillRef returns null when cancelled partway, which skips data-reference marking
        // below.
        if (validatorEnable[1]) {
            businessBillRefMap = checkBillRef(allNodes, taskId, progress, desc, isTaskEnd);
            LOGGER.info("HRBUValidationService.checkOrgInfo(),checkBillRefResult validate fail org:{}", businessBillRefMap);
        }

        // Effectively final copies for the lambda; a null value means that stage did not run, so
        // nodes keep their existing flags for it.
        Map<Long, Set<Long>> finalBusinessStrategyResult = businessStrategyResult;
        Map<Long, Long> finalBusinessType2OrgTypeMap = businessType2OrgTypeMap;
        Map<Long, DynamicObject> finalId2BusinessRefMap = id2BusinessRefMap;
        Table<Long, Long, String> finalBusinessBillRefMap = businessBillRefMap;
        allNodes.forEach(node -> {
            if (finalBusinessStrategyResult != null) {
                markBusinessStrategyResult(finalBusinessStrategyResult, finalBusinessType2OrgTypeMap,
                        finalId2BusinessRefMap, node);
            }

            if (finalBusinessBillRefMap != null) {
                // The table is keyed by org id and view id, so a hit marks only the node of the
                // view whose org field referenced it.
                String  billRefName = finalBusinessBillRefMap.get(node.getOrgId(), node.getViewId());
                if (billRefName != null) {
                    node.setBusinessDataRef(true);
                    node.setBusinessDataRefName(billRefName);
                }
            }
        });
    }

    /**
     * 按照视图批量封存，校验相应数据是否被引用。
     * @param orgIds 需要封存的组织ID
     * @param viewId 组织视图
     * @return 组织封存失败返回【组织ID:错误信息】
     */
    public static Map<Long, List<String>> orgFreezeValidate(List<Long> orgIds, Long viewId){
        // Collects org id to messages: tips for already-frozen orgs, strategy failures, then
        // failures reported by the org service.
        Map<Long, List<String>> result = Maps.newHashMap();

        // 遍历的结果集
        List<OrgInfo> childViewOrgInfo = HRBUExtServiceHelper.getSubOrg(orgIds, viewId, false, true, null);

        // 过滤出已封存的数据。
        List<OrgInfo> isFreezeOrgInfo = childViewOrgInfo.stream().filter(OrgInfo::isFreeze).collect(Collectors.toList());

        // Orgs already frozen in the requested view get a tip; frozen entries from other views are
        // dropped without a message.
        isFreezeOrgInfo.forEach(orgInfo -> {
            // 已封存且属于当前视图的组织才进行封存状态的提示。
            if (orgInfo.getViewId().equals(viewId)) {
                result.putIfAbsent(orgInfo.getOrgId(), Lists.newArrayList(getTipOfFreeze(orgInfo)));
            }
        });

        // Already-frozen entries are removed before checking, so they are neither validated nor
        // sent to the freeze call.
        childViewOrgInfo.removeAll(isFreezeOrgInfo);
        // Freezing checks only management-relation strategies, not data references.
        checkOrgInfoOfFreeze(childViewOrgInfo);

        // 业务策略校验。
        Set<Long> errStrategyId = Sets.newHashSetWithExpectedSize(childViewOrgInfo.size());
        // Groups flagged entries by org id because one org can be flagged in several views, and
        // its strategy names are joined into one message.
        Map<Long, List<OrgInfo>> collectTemp =
                childViewOrgInfo.stream().filter(OrgInfo::isBusinessStrayRef).collect(Collectors.groupingBy(OrgInfo::getOrgId));

        if (collectTemp != null && collectTemp.size() > 0) {
            for (Map.Entry<Long, List<OrgInfo>> entry : collectTemp.entrySet()) {
                Long orgId = entry.getKey();
                String orgName = entry.getValue().get(0).getName();
                errStrategyId.add(orgId);
                List<String> orDefault = result.getOrDefault(orgId, Lists.newArrayList());
                String entryStrategyTip = entry.getValue().stream()
                        .map(orgInfo -> String.join(",", orgInfo.getBusinessStrayRefList()))
                        .collect(Collectors.joining(","));
                String strategyTip = getStrategyTip(entryStrategyTip);
                // The first message for an org gets the quoted org name as prefix; when the org
                // already holds a message, the strategy tip is added without it.
                if (orDefault.size() == 0) {
                    orDefault.add("“" + orgName + "”" + strategyTip);
                } else {
                    orDefault.add(strategyTip);
                }
                result.put(orgId, orDefault);
            }
        }
        // 业务策略校验通过的组织。
        List<OrgInfo> passedStrayOrgInfo = childViewOrgInfo.stream().filter(orgInfo -> !errStrategyId.contains(orgInfo.getOrgId()))
                .collect(Collectors.toList());

        // No operation type or change record is passed, and change-record messages are off.
        List<OrgParam> orgParamsList = transferToOrgParam(passedStrayOrgInfo, null, null, false);
        // 调用组织服务进行封存。
        ServiceFactory.getService(IOrgService.class).freeze(orgParamsList);
        // 处理返回结果集。
        handleResultOfOrgParam(result, orgParamsList);
        return result;
    }

    /**
     * 处理从Org接口返回的结果集数据。
     * 将结果集中带有提示信息的部分整理到 返回数据Map中给出封存结果。
     *
     * @param result 封存结果List
     * @param orgParamsList  封存返回结果List。
     */
    public static void handleResultOfOrgParam(Map<Long, List<String>> result, List<OrgParam> orgParamsList) {
        // Only failed params produce messages. The org number inside each message is replaced by
        // its name, and the name plus a full-width colon is prefixed unless the text already
        // starts with it. For name "Sales", number "S01": ["S01 has members"] becomes "Sales has
        // members"; ["Has members"] becomes "Sales：Has members".
        orgParamsList.stream().filter(orgParam -> !orgParam.isSuccess()).forEach(
                orgParam -> {
                    List<String> orDefault = result.getOrDefault(orgParam.getId(), Lists.newArrayList());
                    String tipTemp = StringUtils.join(orgParam.getMsgList(), ",")
                            .replace(orgParam.getNumber(), orgParam.getName());
                    if (!tipTemp.startsWith(orgParam.getName())) {
                        tipTemp = orgParam.getName() + "：" + tipTemp;
                    }
                    orDefault.add(tipTemp);
                    result.put(orgParam.getId(), orDefault);
                });
    }

    /**
     * 获得提示信息，组织已封存
     * @return 提示信息
     */
    @ExcludeFromJacocoGeneratedReport
    public static String getTipOfFreeze(OrgInfo orgInfo) {
        return String.format(ResManager.loadKDString("%1$s：组织已为封存状态。", "HRBUValidationService_4",
                "hrmp-hbss-business", new Object[0]), orgInfo.getName());
    }

    /**
     * 获得提示信息，组织已解封
     * @return 提示信息
     */
    @ExcludeFromJacocoGeneratedReport
    public static String getTipOfUnFreeze(OrgInfo orgInfo) {
        return String.format(ResManager.loadKDString("%1$s：组织已为解封状态。", "HRBUValidationService_5",
                "hrmp-hbss-business", new Object[0]), orgInfo.getName());
    }

    /**
     * 组织解封时，进行校验当前组织的HR管理业务组织状态。若处于封存状态，则不允许解封。
     * @param orgIds 需要解封组织的Id
     * @param viewId 要解封的组织视图
     * @return 返回的结果集 组织ID:校验结果
     */
    public static Map<Long, List<String>> orgUnFreezeValidate(List<Long> orgIds, Long viewId) {
        Map<Long,List<String>> result = Maps.newHashMap();
        // Works on a copy so the rejected ids can be removed without touching the caller's list.
        List<Long> orgIdsTemp = Lists.newArrayList(orgIds);
        // 只要操作的不是HR管理组织，需要校验HR管理组织的状态。
        if (!HRBUConstants.HR_VIEW_ID.equals(viewId)) {
            // 获取HR管理业务组织的状态，判断其是否封存。
            List<OrgInfo> orgInfoOfBase = HRBUExtServiceHelper.getOrgInfo(orgIdsTemp, HRBUConstants.HR_VIEW_ID);

            // Outside the HR view, an org whose HR management duty is frozen cannot be unfrozen;
            // it gets a message and its id is removed so the later steps skip it.
            orgInfoOfBase.stream().filter(OrgInfo::isFreeze).forEach(
                    orgInfo -> {
                        result.put(orgInfo.getOrgId(), Lists.newArrayList(String.format(ResManager.loadKDString(
                                "%1$s：当前组织的“HR管理组织”职能已封存，不允许解封。",
                                "HRBUValidationService_11",
                                "hrmp-hbss-business",
                                new Object[0]), orgInfo.getName())));
                        // 剔除不满足问题的Id。后面的校验不再处理。
                        orgIdsTemp.remove(orgInfo.getOrgId());
                    }
            );
        }

        // 进行解封校验，判断是否处于未封存的状态，未封存的不允许解封。
        List<OrgInfo> childViewOrgInfo = HRBUExtServiceHelper.getSubOrg(orgIdsTemp, viewId, false, false, null);

        // 过滤出未封存的数据。
        List<OrgInfo> isNonFreezeOrgInfo = childViewOrgInfo.stream().filter(orgInfo -> !orgInfo.isFreeze()).collect(Collectors.toList());

        // Orgs not frozen in the requested view get a tip; non-frozen entries from other views are
        // dropped without a message.
        isNonFreezeOrgInfo.forEach(orgInfo -> {
            // 未封存且属于当前视图的组织才进行提示。
            if (orgInfo.getViewId().equals(viewId)) {
                result.putIfAbsent(orgInfo.getOrgId(), Lists.newArrayList(getTipOfUnFreeze(orgInfo)));
            }
        });
        // 从OrgId中删除掉未封存的组织。后续进行组织解封。
        childViewOrgInfo.removeAll(isNonFreezeOrgInfo);

        // Only entries that are currently frozen reach the unfreeze call.
        List<OrgParam> orgParamsList = transferToOrgParam(childViewOrgInfo, null, null, false);
        // 调用组织服务进行解封。
        ServiceFactory.getService(IOrgService.class).unFreeze(orgParamsList);
        // 处理返回结果集。
        handleResultOfOrgParam(result, orgParamsList);
        return result;
    }

    /**
     * 构造封存失败的管理关系策略提示语。
     * @param strategyTypeName 策略类型名称
     * @return 提示语。
     */
    public static String getStrategyTip(String strategyTypeName){
        return String.format(ResManager.loadKDString("封存失败，已被业务类型“%1$s”设置了管理关系策略。",
                "HRBUValidationService_6","hrmp-hbss-business", new Object[0]), strategyTypeName);
    }

    /**
     * 组织信息校验，主要校验组织相关数据是否为业务引用、业务管控策略引用等，封存时仅校验业务管控策略！！！<br />
     *
     * @param allNodes 需校验的组织信息信息，包括需封存/解封的组织和其下级组织
     */
    public static void checkOrgInfoOfFreeze(List<OrgInfo> allNodes) {
        // Strategy check only; data references are not checked, so no progress messages are sent
        // and the empty task id is never used.
        checkOrgInfoOfBatched(allNodes, "", new LongAdder(), "", new Boolean[]{true, false}, new AtomicBoolean(false));
    }

    /**
     * 根据业务管控策略校验结果，标记组织是否被业务管控策略引用。
     * @param finalBusinessStrategyResult 被引用的组织 Map
     * @param finalBusinessType2OrgTypeMap 被引用的组织对应的组织视图 Map
     * @param finalId2BusinessRefMap 查询业务实体的到Map
     * @param node 需要校验的组织信息
     */
    private static void markBusinessStrategyResult(Map<Long, Set<Long>> finalBusinessStrategyResult, Map<Long, Long> finalBusinessType2OrgTypeMap, Map<Long, DynamicObject> finalId2BusinessRefMap, OrgInfo node) {
        // Keeps only the business types whose control function type equals this node's view. If
        // org 1 comes back with types {A, B} where A maps to view 10 and B to view 20, node (1,
        // 10) is marked with A's name only.
        Long orgId = node.getOrgId();
        Long viewId = node.getViewId();
        Set<Long> businessTypeIds = finalBusinessStrategyResult.get(orgId);
        if (businessTypeIds != null && businessTypeIds.size() > 0) {
            List<Long> collect = businessTypeIds.stream().filter(ob -> finalBusinessType2OrgTypeMap.get(ob) == viewId.longValue()).collect(Collectors.toList());

            if (collect.size() > 0) {
                node.setBusinessStrayRef(true);
                node.setBusinessStrayRefList(collect.stream()
                        .map(id -> finalId2BusinessRefMap.get(id).getString("name"))
                        .collect(Collectors.toList()));
            }
        }
    }

    public static Map<Long, Set<Long>> checkBusinessStrategy(Map<Long, Set<Long>> businessStrategyMap) {
        // Sends org id to candidate business type ids to the strategy service of the hrcs app; the
        // returned map is read as org id to the business type ids that actually carry a strategy.
        return (Map<Long, Set<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSStrategyService",
                "judgeStrategyExist4HrBu", new Object[]{businessStrategyMap});
    }

    /**
     * 组装组织信息ID对应的业务类型集合
     * @param allNodes 拟删除组织以及关联组织ID集合
     * @param businessType2OrgTypeMap 业务类型ID-组织视图Map
     * @param id2BusinessRefMap 查询业务实体的到Map
     * @return 组织ID-业务类型ID对应的集合
     */
    public static  Map<Long, Set<Long>> assembleBusinessStrategy(List<OrgInfo> allNodes, Map<Long, Long> businessType2OrgTypeMap, Map<Long, DynamicObject> id2BusinessRefMap) {
        // Builds org id to view ids. With org 1 in views 10 and 20 and business fields A and B
        // controlled by view 10 and C by view 30, org 1 maps to {A, B}; every org gets an entry,
        // possibly empty.
        Map<Long, Set<Long>> orgFunRefMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> viewIdSet = Sets.newHashSetWithExpectedSize(16);
        for (OrgInfo org : allNodes) {
            Long orgId = org.getOrgId();
            Long viewId = org.getViewId();
            viewIdSet.add(viewId);

            orgFunRefMap.computeIfAbsent(orgId, key -> new HashSet<>(16)).add(viewId);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_bussinessfield");
        // Loads only the business field records whose control function type is one of the views
        // involved; each record also fills the two caller-supplied maps used for marking.
        DynamicObjectCollection businessRefDys = serviceHelper.queryOriginalCollection("id,controlfuntype,name",
                new QFilter[] {new QFilter("controlfuntype", "in", viewIdSet)});
        // 组织功能id对应的业务实体对象
        Map<Long, Set<Long>> businessRefMap  = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject businessRef : businessRefDys) {
            Long id = businessRef.getLong("id");
            Long funTypeId = businessRef.getLong("controlfuntype");
            businessRefMap.computeIfAbsent(funTypeId, key -> new HashSet<>(16)).add(id);
            businessType2OrgTypeMap.put(id, funTypeId);
            id2BusinessRefMap.put(id, businessRef);
        }
        Map<Long, Set<Long>> orgBusinessRefMap  = Maps.newHashMapWithExpectedSize(16);
        orgFunRefMap.forEach((key, value) -> {
            Set<Long> businessRefFunIdSet = Sets.newHashSetWithExpectedSize(16);
            value.forEach(bfId -> {
                if (businessRefMap.get(bfId) != null) {
                    businessRefFunIdSet.addAll(businessRefMap.get(bfId));
                }
            });
            orgBusinessRefMap.put(key, businessRefFunIdSet);
        });
        return orgBusinessRefMap;
    }

    /**
     * Copies only org id and view id; the duty string must parse as a long or Long.valueOf throws.
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<OrgInfo> transferToOrgInfo(List<OrgParam> orgParams){
        List<OrgInfo> list = Lists.newArrayListWithExpectedSize(orgParams.size());
        for(OrgParam orgParam : orgParams) {
            OrgInfo orgInfo = new OrgInfo();
            orgInfo.setOrgId(orgParam.getId());
            orgInfo.setViewId(Long.valueOf(orgParam.getDuty()));
            list.add(orgInfo);
        }
        return list;
    }

    /**
     * 转化正式移除需要的OrgParam类。
     * @param rmOrgIds 要移除的组织id ，移除的节点信息orgId相同的，duty和dutycode不同，多个dutyCode、duty拼成Map
     * @param operationType 移除、删除、封存、解封等。
     * @param orgChangeRecordId 变更记录的日志id
     * @param isSendRecordMsg 拼组织信息日志和变更信息日志的开关
     * @return 组织操作类List
     */
    public static List<OrgParam> transferToOrgParam(List<OrgInfo> rmOrgIds, OperationType operationType, Long orgChangeRecordId, boolean isSendRecordMsg){
        Map<Long, OrgParam> map = Maps.newHashMapWithExpectedSize(rmOrgIds.size());
        for(OrgInfo orgInfo : rmOrgIds) {
            // Entries are merged by org id: a second view of the same org reuses the param from
            // the map, and its name, number and duty are overwritten by the last entry seen.
            OrgParam orgParam = map.getOrDefault(orgInfo.getOrgId(), new OrgParam());
            // 自定义组织ID
            orgParam.setCustomOrgId(orgInfo.getOrgId());
            orgParam.setId(orgInfo.getOrgId());
            orgParam.setName(orgInfo.getName());
            orgParam.setNumber(orgInfo.getNumber());
            orgParam.setDuty(String.valueOf(orgInfo.getViewId()));
            orgParam.setOperationType(operationType);
            if (orgChangeRecordId != null) {
                orgParam.setChangeRecordId(orgChangeRecordId);
            }
            orgParam.setSendChangeRecordMsg(isSendRecordMsg);
            String dutyNum = String.valueOf(orgInfo.getViewId());
            // The per-duty map keeps one parent per view; org 5 in views 10 and 20 yields one
            // param whose map holds "10" and "20", each with its own parent id.
            TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
            if (multiViewMap == null) {
                multiViewMap = new TreeMap<>();
            }
            // 按职能记录上级组织
            multiViewMap.put(dutyNum, new OrgDutyView(orgInfo.getParentId()));
            orgParam.setMultiViewMap(multiViewMap);
            // 按照组织ID存储移除信息。
            map.put(orgInfo.getOrgId(), orgParam);
        }
        // Values come from a HashMap, so the returned order does not follow the input order.
        return new ArrayList<>(map.values());
    }

    /**
     * 移除组织职能。
     * @param rmOrgIds 需要移除的组织
     * @return 整理后的OrgParam数据。
     */
    public static List<OrgParam> delOrgArrays(List<OrgInfo> rmOrgIds) {
        // The params are built as deleteDuty operations with change-record messages on before
        // being passed to the org service.
        OrgService orgService = new OrgService();
        List<OrgParam> delParams = transferToOrgParam(rmOrgIds, OperationType.deleteDuty,
              null, true);
        orgService.deleteDuty(delParams);
        return delParams;
    }

    /**
     * 根据组织的某视图（即管理组织），查询引用/被引用关系
     * @param taskId 后台任务ID
     * @return 组织ID-视图ID-引用实体名称
     */
    private static Table<Long, Long, String> checkBillRef(List<OrgInfo> allNodes, String taskId, LongAdder progress, String desc, AtomicBoolean isTaskEnd) {

        LOGGER.info("HRBUValidationService.checkBillRefResult(),taskId:{} begin", taskId);

        // 需要查询被引用的组织，按照业务组织对应的组织视图分组
        Map<Long, Set<Long>> viewMap = allNodes.stream().collect(
              Collectors.groupingBy(OrgInfo::getViewId,
              Collectors.mapping(OrgInfo::getOrgId, Collectors.toSet())));

        LOGGER.info("HRBUValidationService.checkBillRefResult() viewMap:{}", viewMap);
        // 先按历史命中次数倒序校验
        // Written by the entity checkers on the pool, so it must take concurrent puts and reads.
        Map<String, HitFrequency> hitFrequencyMap = new ConcurrentHashMap<>(16);
        // Phase one reads the stored hit records for the views involved and checks those entities
        // first, in descending hit count, before any full scan.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_HIT_FREQUENCY);
        QFilter qFilter = new QFilter("viewid", "in", viewMap.keySet());
        DynamicObject[] objects = serviceHelper.query("entitynumber,viewid,orgfields,count",
                new QFilter[] {qFilter});
        if (objects != null && objects.length > 0) {
            List<DynamicObject> list = Arrays.stream(objects)
                    .sorted(Comparator.comparing((DynamicObject dy) -> dy.getInt("count"), Comparator.reverseOrder()))
                    .collect(Collectors.toList());

            HashBasedTable table = HashBasedTable.create();

            // Partitions of 200 records; a hit in one partition ends the loop before the next is
            // checked.
            List<List<DynamicObject>> dySets = Lists.partition(list, 200);

            for (List<DynamicObject> dys : dySets) {
                // Stops on cancel or as soon as an earlier partition produced a hit.
                if (isTaskEnd.get() || table.size() > 0) {
                    break;
                }
                Map<String, List<String>> refEntityMapTemp = Maps.newHashMapWithExpectedSize(dys.size());
                dys.forEach(dy -> {
                    // The stored orgfields value is a comma-separated list of column names, copied
                    // into a modifiable list as the columns to check (BillRefChecker may remove some).
                    refEntityMapTemp.put(dy.getString("entitynumber"), new ArrayList<>(Arrays.asList(dy.getString("orgfields").split(","))));
                    hitFrequencyMap.put(dy.getString("entitynumber"),
                            new HitFrequency(dy.getString("entitynumber"),
                                    dy.getLong("viewid"),
                                    new HashSet<>(Arrays.asList(dy.getString("orgfields").split(","))),
                                    dy.getInt("count")));
                });
                // No cache is passed, so the base-data-control set is computed for this partition
                // only and not stored.
                Set<String> allBaseDataCtrl = getAllBaseDataCtrl(refEntityMapTemp, null);

                LOGGER.info("HRBUValidationService.checkBillRefResult() allBaseDataCtrl count of partition:{}", allBaseDataCtrl.size());
                if (isTaskEnd.get()) {
                    break;
                }
                Table<Long, Long, String> billRefResult = getBillRefResult(taskId, progress, desc, isTaskEnd, viewMap, refEntityMapTemp, allBaseDataCtrl, hitFrequencyMap);
                // Every row of the partition was put into hitFrequencyMap above, so this branch
                // runs whenever the partition is non-empty; the counts incremented by the checkers
                // are written back to these rows.
                if (hitFrequencyMap.size() > 0) {
                    dys.stream().filter(dy -> hitFrequencyMap.containsKey(dy.getString("entitynumber")))
                            .forEach(dy -> dy.set("count", hitFrequencyMap.get(dy.getString("entitynumber")).getCount()));
                    serviceHelper.update(dys.toArray(new DynamicObject[0]));

                    table.putAll(billRefResult);
                }
            }
            // Any hit from the stored records returns at once and skips the full scan.
            if (table.size() > 0) {
                return table;
            }
            // Cleared so the full scan only counts and saves the entities it finds itself.
            hitFrequencyMap.clear();
        }
        LocalCacheUtils instance = LocalCacheUtils.getInstance();
        LocalMemoryCache localCache = instance.getLocalCache();
        // The cache key depends only on the account, so the list of referencing entities is built
        // once per account in this node's local memory and then reused.
        String cacheKey = "HRBUValidationService.checkBillRefResult_getRefEntities_" + CacheKeyUtil.getAcctId();
        Object cache = localCache.get(cacheKey);
        Map<String, List<String>> refEntityMap;
        if (Objects.isNull(cache)) {
            DynamicObject[] refEntities = getRefEntities();
            LOGGER.info("HRBUValidationService.checkBillRefResult() ref entity count:{}", refEntities.length);
            // Groups referencing field names by entity number and leaves out the excluded
            // entities.
            refEntityMap = Arrays.stream(refEntities).filter(ob -> !excludeEntities.contains(ob.getString("objecttypeid")))
                    .collect(Collectors.groupingBy(obj -> obj.getString("objecttypeid"),
                            Collectors.mapping(obj -> obj.getString("fieldname"), Collectors.toList())));
            localCache.put(cacheKey, refEntityMap);
        } else {
            refEntityMap = (Map<String, List<String>>) cache;
        }

      LOGGER.info("HRBUValidationService.checkBillRefResult() ref map count:{}", refEntityMap.size());
        if (isTaskEnd.get()) {
            return null;
        }

        // Passing the local cache stores the base-data-control set under a per-account key; once
        // cached, it is reused for whatever map is passed later.
        Set<String> allBaseDataCtrl = getAllBaseDataCtrl(refEntityMap, localCache);

        LOGGER.info("HRBUValidationService.checkBillRefResult() allBaseDataCtrl count:{}", allBaseDataCtrl.size());
        if (isTaskEnd.get()) {
            return null;
        }

        Table<Long, Long, String> billRefResult = getBillRefResult(taskId, progress, desc, isTaskEnd, viewMap, refEntityMap, allBaseDataCtrl, hitFrequencyMap);
        // Each entity hit during the full scan is saved as a new hit-frequency record with its
        // view, joined columns and count.
        DynamicObject[] dynamicObjects = hitFrequencyMap.values().stream().map(hitFrequency -> {
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("entitynumber", hitFrequency.getEntityNumber());
            dynamicObject.set("viewid", hitFrequency.getViewId());
            dynamicObject.set("orgfields", StringUtils.join(hitFrequency.getFields(), ","));
            dynamicObject.set("count", hitFrequency.getCount());
            return dynamicObject;
        }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
        serviceHelper.save(dynamicObjects);

        return billRefResult;
    }

    private static Table<Long, Long, String> getBillRefResult(String taskId, LongAdder progress, String desc, AtomicBoolean isTaskEnd, Map<Long, Set<Long>> viewMap, Map<String, List<String>> refEntityMap, Set<String> allBaseDataCtrl, Map<String, HitFrequency> hitFrequencyMap) {
        // Form-triggered removal passes "-1"; in that case the loop below stops at the first
        // referencing entity.
        boolean isPlatformRemove = "-1".equals(taskId); // 表单移除
        long start = System.currentTimeMillis();
        CompletionService<Table<Long, Long, String>> completionService = new ExecutorCompletionService<>(executorService);

        int batchSize = 20;

        int size = refEntityMap.size();

        // Sets the progress step. With 45 entities, mod is 45 / 20 = 2, so progress rises by 4 on
        // every second result; with 7 entities, mod is 7, so it rises once. With no entities the
        // loop never runs, so mod is never used as a divisor.
        int mod = size < batchSize ? size : size / batchSize;

        List<Future> futureList = Lists.newArrayListWithExpectedSize(size);

        for (Map.Entry<String, List<String>> entry : refEntityMap.entrySet()) {
            // Every entity gets its own task, submitted at once; the flag tells the checker
            // whether the entity has a default base data control strategy.
            futureList.add(completionService.submit(new BillRefChecker(entry.getKey(), entry.getValue(), viewMap, allBaseDataCtrl.contains(entry.getKey()),
                    hitFrequencyMap)));
        }

        // Read once per call and applied to each result fetch below.
        long checkTimeOut = getCheckTimeOut();

        // orgId - viewId - 引用实体名称
        HashBasedTable table = HashBasedTable.create();
        // Results are consumed in completion order, one per submitted entity.
        for (int idx = 1; idx <= size; idx++) {
            // On cancel, all futures are cancelled from a separate one-off task and the loop ends
            // with whatever hits were already collected.
            if (isTaskEnd.get()){
                // 停止任务
                ThreadPools.executeOnce("kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService.checkBillRefResult",
                        () -> {
                            futureList.forEach(future -> future.cancel(true));
                        });
                break;
            }
            try {
                // Progress goes to the scheduler through feedbackProgress, which caps it at 100.
                if (idx % mod == 0) {
                    progress.add(4);
                    feedbackProgress(progress.intValue(), desc, taskId);
                }
                // The timeout applies to the wait for the next finished entity check.
                Future<Table<Long, Long, String>> done = completionService.poll(checkTimeOut, TimeUnit.MILLISECONDS);
                if (done == null) {
                    throw new TimeoutException("no entity check finished within " + checkTimeOut + " ms");
                }
                Table<Long, Long, String> resList = done.get();

                // A null result means no hit or a swallowed checker error; hits are merged into
                // the table and the worker's table is cleared afterwards.
                if (resList != null && !resList.isEmpty()) {
                    table.putAll(resList);
                    resList.clear();
                    // 表单移除时遇到第一个引用记录直接停止
                    if (isPlatformRemove) {
                        break;
                    }
                }

            } catch (Exception exc) {
                // Any failure while waiting, including a timeout or interruption, aborts the whole
                // check with a business exception; an interruption stays set on the thread.
                LOGGER.error("HRBUValidationService.checkBillRefResult() error taskId={}; info:{}", taskId, exc);
                if (exc instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw new KDBizException("hrbu validation error：" + exc.getMessage());
            }
        }
        long end = System.currentTimeMillis();

        LOGGER.info("HRBUValidationService.checkBillRefResult() elapsed time:{}", (end - start));

        return table;
    }

    private static Set<String> getAllBaseDataCtrl(Map<String, List<String>> refEntityMap, LocalMemoryCache localCache) {
        String cacheKey = "HRBUValidationService.checkBillRefResult_getAllBaseDataCtrl_" + CacheKeyUtil.getAcctId();
        // A null cache means no caching: the set is computed fresh and not stored.
        Object cache = localCache == null ? null : localCache.get(cacheKey);
        Set<String> allBaseDataCtrl;
        if (Objects.isNull(cache)) {
            allBaseDataCtrl = getAllBaseDataCtrl(refEntityMap);
            if (localCache != null) {
                localCache.put(cacheKey, allBaseDataCtrl);
            }
        } else {
            allBaseDataCtrl = (Set<String>) cache;
        }
        return allBaseDataCtrl;
    }

    private static Set<String> getAllBaseDataCtrl(Map<String, List<String>> refEntityMap) {
        Set<String> entityNumbers = refEntityMap.keySet();
        Set<String> baseDataCtrl = new HashSet<>(entityNumbers.size());
        String selectFields = "id,basedataid";
        QFilter basedataFilter = new QFilter("basedataid", "in", entityNumbers);
        // Entity numbers that have a record in the default base data control strategy entity are
        // returned by their number.
        Map<Object, DynamicObject> defaultCtrlStrtgy = BusinessDataServiceHelper.loadFromCache(
                "bd_bddefctrlstrtgy",
                selectFields,
                new QFilter[] { basedataFilter });
        if (defaultCtrlStrtgy != null) {
            defaultCtrlStrtgy.values()
                    .forEach(dy -> baseDataCtrl.add(dy.getString("basedataid.number")));
        }
        return baseDataCtrl;
    }

    /**
     * Loads registered org checkers for the given operation, excluding the given checker number,
     * limited to enabled registrations on visible views.
     */
    public static Map<Object, DynamicObject> getBizCheckers(String operation, String extNumber){

        // 查询所有操作的数据校验扩展
        String selectFields = "id,number,view,operation,app,servicefactory,servicename";
        QFilter opFilter = new QFilter("operation", "=", operation);
        opFilter.and("number", "!=", extNumber);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        Set<Long> versionView = getVersionView();
        QFilter viewFilter = new QFilter("view.id", "in", versionView);
        QFilter[] filters = {opFilter, enableFilter, viewFilter};

        return BusinessDataServiceHelper.loadFromCache(
          "bos_org_checkerregister",
          selectFields,
          filters);
    }


    /**
     * Checks one referencing entity: it queries the entity for rows whose org columns hold any of
     * the orgs under validation and returns org id, view id and the entity's display name for each
     * hit.
     */
    private static class BillRefChecker implements Callable<Table<Long, Long, String>> {

        // 当前实体number
        private String entityNumber;
        // 是否有基础资料默认管控策略
        private boolean isBaseDataCtrl;
        // 引用组织的字段
        private List<String> fieldNameList;

        private Map<Long, Set<Long>> viewMap;

        /**
         * Captured on the submitting thread when the checker is built, then installed on the
         * worker thread so queries run with the caller's request context.
         */
        private RequestContext context = RequestContext.get();
        private Map<String, HitFrequency> hitFrequencyMap;

        BillRefChecker(String entityNumber,
                                   List<String> fieldNameList,
                                   Map<Long, Set<Long>> viewMap,
                                   boolean isBaseDataCtrl,
                                   Map<String, HitFrequency> hitFrequencyMap) {
            this.entityNumber = entityNumber;
            this.fieldNameList = fieldNameList;
            this.viewMap = viewMap;
            this.isBaseDataCtrl = isBaseDataCtrl;
            this.hitFrequencyMap = hitFrequencyMap;
        }

        /**
         * Any exception is logged and turned into null, which the collecting loop treats as no hit
         * for this entity.
         */
        @Override
        public Table<Long, Long, String> call()  {
            try {
                return getOrgInfos();
            } catch (Exception exc) {
                LOGGER.error("BillRefChecker error entity: {}, error info:{}", entityNumber, exc);
                return null;
            }
        }

        /**
         * 查询实体中引用了待校验组织的数据
         * @return 组织ID-视图ID-实体名称；无引用时返回null
         */
        private Table<Long, Long, String> getOrgInfos() {
            RequestContext.copyAndSet(context);
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Entities whose metadata has no alias are skipped without querying.
            if (HRStringUtils.isEmpty(dataEntityType.getAlias())) {
                return null;
            }

            QFilter qFilter = null;
            List<String> fields = new ArrayList<>(fieldNameList.size());
            Map<String, Set<Long>> fieldOrgIds = new HashMap<>(fieldNameList.size());
            Map<String, Long> fieldViewIds = new HashMap<>(fieldNameList.size());

            // When the entity has a default base data control strategy, the "fuseorg" and "forg"
            // columns are not checked; the list itself is modified.
            if (isBaseDataCtrl) {
                fieldNameList.remove("fuseorg");
                fieldNameList.remove("forg");
            }

            // Maps column alias to property name; the list holds column names, and on duplicate
            // aliases the first property wins.
            Map<String, String> dbField2Field = dataEntityType.getFields().values().stream()
                    .filter(prop -> StringUtils.isNotBlank(prop.getAlias()))
                    .collect(Collectors.toMap(IMetadata::getAlias, IMetadata::getName, (x1, x2) -> x1));

            for (String fName : fieldNameList) {
                String field =  dbField2Field.get(fName);
                if (HRStringUtils.isEmpty(field)) {
                    continue;
                }

                // Only org-typed properties carry an org function id; other fields are skipped.
                String funId = getPermOrgFuncId(dataEntityType, field);
                if (HRStringUtils.isEmpty(funId)) {
                    continue;
                }
                Long viewId = Long.valueOf(funId);
                Set<Long> orgIdSet = viewMap.get(viewId);

                // A field is used only when its function id is a view that has orgs under
                // validation.
                if (orgIdSet == null || orgIdSet.size() == 0) {
                    continue;
                }
                fieldOrgIds.put(field, orgIdSet);
                fieldViewIds.put(field, viewId);
                fields.add(field);

                // Conditions on different fields are joined with OR, so one row matching any field
                // counts.
                if (qFilter == null) {
                    qFilter = new QFilter(field, "in", orgIdSet);
                } else {
                    qFilter.or(new QFilter(field, "in", orgIdSet));
                }
            }

            if (qFilter == null) {
                return null;
            }

            HRBaseServiceHelper entitySingleHelper = new HRBaseServiceHelper(entityNumber);
            DataSet orgDataSet;
            // With one field and one org only existence matters, so a single row ordered by id is
            // fetched.
            if (fieldOrgIds.size() == 1 && fieldOrgIds.values().iterator().next().size() == 1) {
                orgDataSet = entitySingleHelper.queryDataSet(
                        "HRBUValidationService.BillRefChecker.getOrgInfos_" + entityNumber,
                        String.join(",", fields),
                        new QFilter[] {qFilter},
                        "id",
                        1);
            } else {
                orgDataSet = entitySingleHelper.queryDataSet(
                        "HRBUValidationService.BillRefChecker.getOrgInfos_" + entityNumber,
                        String.join(",", fields),
                        new QFilter[] {qFilter});
            }

            // An empty result closes the data set and reports no hit.
            if (orgDataSet == null || !orgDataSet.hasNext()) {
                if (orgDataSet != null) {
                    orgDataSet.close();
                }
                return null;
            }
            HashBasedTable table = HashBasedTable.create();
            try {
                Map<String, List<Long>> tempOrgIds = new HashMap<>(fields.size());
                while (orgDataSet.hasNext()) {
                    Row row = orgDataSet.next();
                    for (String field : fields) {
                        Set<Long> orgIdSet = fieldOrgIds.get(field);

                        List<Long> tempOrgIdList = tempOrgIds.computeIfAbsent(field, key -> new ArrayList<>(16));

                        Long orgId = row.getLong(field);
                        // Null and zero org ids are ignored, each org id is recorded once per
                        // field, and only ids from that field's own view set count.
                        if (orgId != null && !orgId.equals(0L) &&
                                !tempOrgIdList.contains(orgId) &&
                                orgIdSet.contains(orgId)) {
                            tempOrgIdList.add(orgId);
                            Long viewId = fieldViewIds.get(field);
                            table.put(orgId, viewId, dataEntityType.getDisplayName().getLocaleValue());
                            // The hit record for this entity is created on the first hit and
                            // afterwards gains the column alias and one more count. Its column set is
                            // concurrent, as a form removal may save it while this checker still runs.
                            HitFrequency hitFrequency = hitFrequencyMap.get(entityNumber);
                            if (hitFrequency == null) {
                                hitFrequencyMap.put(entityNumber, new HitFrequency(
                                       entityNumber,
                                      viewId, Sets.newConcurrentHashSet(Arrays.asList(dataEntityType.getFields().get(field).getAlias())),
                                      1));
                            } else {
                                hitFrequency.addField(dataEntityType.getFields().get(field).getAlias());
                                // The count stops rising at Integer.MAX_VALUE so it never wraps to
                                // negative.
                                if (hitFrequency.getCount() < Integer.MAX_VALUE) {
                                    hitFrequency.setCount(hitFrequency.getCount() + 1);
                                }
                                hitFrequencyMap.put(entityNumber, hitFrequency);
                            }
                        }
                    }
                }
            } finally {
                orgDataSet.close();
            }
            return table;
        }
    }

    private static long getCheckTimeOut() {
        // Milliseconds; the "hrbu.validation.timeout" system property overrides the 10000 default
        // and must be an integer, or parseInt throws.
        int timeout = 10000;
        String buildTimeout = System.getProperty("hrbu.validation.timeout");
        if (!HRStringUtils.isEmpty(buildTimeout)) {
            timeout = Integer.parseInt(buildTimeout);
        }
        return timeout;
    }

    /**
     * Returns the org function of an org-typed property, or null for any other property type.
     */
    private static String getPermOrgFuncId(MainEntityType dataEntityType, String orgFieldKey) {
        String finalBuCaFuncId = null;
        DynamicProperty typeProperty = dataEntityType.getProperty(orgFieldKey);
        if (typeProperty instanceof OrgProp) {
            finalBuCaFuncId = ((OrgProp)typeProperty).getOrgFunc();
        }
        return finalBuCaFuncId;
    }

    /**
     * 获取所有引用组织的实体及其字段。
     * @return 获取所有数据引用的实体清单
     */
    private static DynamicObject[] getRefEntities() {

        // Walks from the clouds listed in hbss_cloud to their apps with deploystatus "2", then to
        // those apps' non-template form metadata of the listed model types whose number does not
        // end in "query", and finally to those entities' fields that reference bos_org.
        HRBaseServiceHelper cloudHelper = new HRBaseServiceHelper("hbss_cloud");

        DynamicObject[] clouds = cloudHelper.queryOriginalArray("cloud", new QFilter[]{QFilter.of("1=1")});

        Set<String> cloudIdSet = Arrays.stream(clouds).map(el -> el.getString("cloud")).collect(Collectors.toSet());

        QFilter idFilter = new QFilter("bizcloud", "in", cloudIdSet);

        QFilter statusFilter = new QFilter("deploystatus", "=", "2");

        HRBaseServiceHelper appHelper = new HRBaseServiceHelper("bos_devportal_bizapp");

        DynamicObject[] appIds = appHelper.queryOriginalArray("id", new QFilter[]{idFilter, statusFilter});

        Set<String> appIdSet = Arrays.stream(appIds).map(el -> el.getString("id")).collect(Collectors.toSet());

        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("bos_devp_formmeta");
        DynamicObject[] entityIds = entityHelper.queryOriginalArray("number",
                new QFilter[]{
                        new QFilter("bizappid", "in", appIdSet),
                        new QFilter("istemplate", "=", "0"),
                        new QFilter("modeltype", "in", Sets.newHashSet("DynamicFormModel", "BillFormModel", "BaseFormModel", "MobileFormModel", "MobileBillFormModel")),
                        new QFilter("number", "not like", "%query")
                }
        );

        Set<String> entityIdSet = Arrays.stream(entityIds).map(el -> el.getString("number")).collect(Collectors.toSet());

        HRBaseServiceHelper entityRefHelper = new HRBaseServiceHelper("bos_objecttyperef");
        // Returns pairs of entity number and referencing field name; rows whose table name is a
        // single space are excluded.
        return entityRefHelper.queryOriginalArray("objecttypeid,fieldname",
                new QFilter[]{
                        new QFilter("frefobjecttypeid", "=", "bos_org"),
                        new QFilter("objecttypeid", "in", entityIdSet),
                        new QFilter("tablename", "!=", " ")
                });
    }

    public static void feedbackProgress(int progress, String desc, String taskId) {
        // The form-removal task id "-1" has no scheduler task, so no message is sent.
        if (taskId.equals("-1")) {
            return;
        }

        // Progress grows by 4 per step without an upper bound, so it is capped at 100 before
        // sending.
        progress = progress > 100 ? 100 : progress;
        // 发送进度信息日志
        MessageInfo message = MessageCreator.createProgressMessage(taskId, progress, desc, null);

        ScheduleService.getInstance().getObjectFactory().getMessageSender().send(message);
    }

    /**
     * 构建报告内容
     *
     * @param org 当前校验的组织信息
     * @param content 待拼接的内容信息
     */
    public static void initRefData(OrgInfo org, StringBuilder content) {
        // Appends one sentence per finding: strategy references, data references, freeze state,
        // then any business message.
        if (org.isBusinessStrayRef()) {
            StringBuilder contentTemp = new StringBuilder();
            int size = org.getBusinessStrayRefList().size();
            // Names are quoted and separated by "、"; for ["A", "B"] the text is “A”、“B”.
            for (int idx = 0; idx < size; idx++) {
                contentTemp.append("“").append(org.getBusinessStrayRefList().get(idx)).append("”");
                if (idx != size - 1) {
                    contentTemp.append("、");
                }
            }
            content.append(String.format(ResManager.loadKDString("“%1$s”已被业务类型%2$s设置了业务管理关系策略，不允许移除。","HRBUValidationService_8","hrmp-hbss-business", new Object[0]), org.getName(), contentTemp.toString()));
        }
        if (org.isBusinessDataRef()) {
            content.append("“").append(org.getName()).append("”").append(String.format(ResManager.loadKDString("移除失败，已被业务“%1$s”的数据引用。", "HRBUValidationService_9","hrmp-hbss-business", new Object[0]), org.getBusinessDataRefName()));
        }
        if (org.isFreeze()) {
            content.append("“").append(org.getName()).append("”")
                    .append(ResManager.loadKDString("移除失败，该组织已封存。","HRBUValidationService_10", "hrmp-hbss-business", new Object[0]));
        }

        // 显示业务校验信息
        if (HRStringUtils.isNotEmpty(org.getBizMsg())) {
            // The business checker message is appended after the org name and a full-width colon.
            content.append(org.getName()).append("：").append(org.getBizMsg());
        }
    }

    public static QFilter getVersionQFilter() {
        return new QFilter("id", "in", getVersionView());
    }

    /**
     * Collects the ids of hbss_hrbucafunc records marked visible; the data set is closed by
     * try-with-resources.
     */
    public static Set<Long> getVersionView() {
        Set<Long> result = Sets.newHashSetWithExpectedSize(16);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_hrbucafunc");
        try (DataSet dataSet = helper.queryDataSet("HRBUValidationService.getVersionView_query", "id",
                new QFilter[]{new QFilter("visible", "=", "1")})) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                result.add(next.getLong(0));
            }
        }
        return result;
    }

    public static String[] getHideTag() {
        // Returns the names left in the view map after removing every visible view id, i.e. the
        // views that are not visible.
        Map<Long, String> viewMap = HRBuSync.getViewMap();

        Set<Long> versionView = getVersionView();

        for (Long view : versionView) {
            viewMap.remove(view);
        }

        return viewMap.values().toArray(new String[0]);
    }

    /**
     * Per-entity record of the view, the org column aliases that produced hits and the hit count;
     * it is read from and saved back to the hit-frequency entity.
     */
    private static class HitFrequency {
        private String entityNumber;
        private Long viewId;
        private Set<String> fields;
        private Integer count;

        public HitFrequency(String entityNumber, Long viewId, Set<String> fields,
                            Integer count) {
            this.entityNumber = entityNumber;
            this.viewId = viewId;
            this.fields = fields;
            this.count = count;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public void setEntityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public Long getViewId() {
            return viewId;
        }

        public void setViewId(Long viewId) {
            this.viewId = viewId;
        }

        public Set<String> getFields() {
            return fields;
        }

        /**
         * Adds to the set passed at construction, so a repeated alias is stored once.
         */
        public void addField(String field) {
            fields.add(field);
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }

}
