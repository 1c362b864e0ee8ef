/*
 * Runs before organisations are frozen. It gathers all sub-organisations of the requested orgs and
 * checks them for business references. Orgs whose strategies are referenced are blocked and
 * reported under the HR view id. The rest, outside the HR view, are frozen right away through
 * IOrgService, and any that fail to freeze get a generic message. The result maps org id to view
 * id to a set of message strings. Any exception is turned into one message on the first requested
 * org.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgBizChecker;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * 组织封存扩展前置校验
 */
@ExcludeFromJacocoGeneratedReport
public class HROrgFreezeChecker implements IOrgBizChecker {

    private static final Log LOGGER = LogFactory.getLog(HROrgFreezeChecker.class);

    @Override
    public Map<Long, Map<Long, Set<String>>> validate(long viewId, List<Long> orgIds, Map<String, Object> operationParams) {
        Map<Long, Map<Long, Set<String>>> result = Maps.newHashMap();
        try {

            // A missing orgChangeRecordId becomes the text "null", which fails to parse and ends
            // up as the error message on the first org.
            Long orgChangeRecordId = Long.valueOf(String.valueOf(operationParams.get("orgChangeRecordId")));

            // 1、获取待封存组织的所有子组织，
            List<OrgInfo> orgInfoList = HRBUExtServiceHelper.getSubOrg(orgIds, HRBUConstants.HR_VIEW_ID, Boolean.FALSE, Boolean.FALSE, "0");
            // 2、批量判断业务引用，是否有有效数据
            HRBUValidationService.checkOrgInfoOfFreeze(orgInfoList);
            // 3、被引用的策略，不允许封存,收集提示
            Set<Long> errStrategyId = Sets.newHashSetWithExpectedSize(orgInfoList.size());
            // Grouping by org id merges several sub-org rows of one org into a single message;
            // only rows flagged by checkOrgInfoOfFreeze are kept.
            Map<Long, List<OrgInfo>> collectTemp = orgInfoList.stream().filter(OrgInfo::isBusinessStrayRef).collect(Collectors.groupingBy(OrgInfo::getOrgId));
            if (collectTemp != null && collectTemp.size() > 0) {
                for (Map.Entry<Long, List<OrgInfo>> entry : collectTemp.entrySet()) {
                    Long orgId = entry.getKey();
                    errStrategyId.add(orgId);

                    // Each row's reference list is joined with commas, and then the rows are
                    // joined the same way; rows [a,b] and [c] give "a,b,c" for getStrategyTip.
                    String entryStrategyTip = entry.getValue().stream()
                            .map(orgInfo -> String.join(",", orgInfo.getBusinessStrayRefList()))
                            .collect(Collectors.joining(","));
                    // 将数据转换为对应提示
                    String strategyTip = HRBUValidationService.getStrategyTip(entryStrategyTip);
                    // The nested map and set are created on first use and put back each time, so
                    // messages for the same org build up in one set.
                    Map<Long, Set<String>> existingMap = result.getOrDefault(orgId, Maps.newHashMap());
                    Set<String> tips = existingMap.getOrDefault(HRBUConstants.HR_VIEW_ID, Sets.newHashSet());
                    tips.add(strategyTip);
                    existingMap.put(HRBUConstants.HR_VIEW_ID, tips);
                    result.put(orgId, existingMap);
                }
            }


            // 4、不被任何数据所引用且不属于HR视图的策略，可执行封存；被任何数据所引用的都不能执行封存
            List<OrgInfo> passedStrayOrgInfo = orgInfoList.stream()
                    .filter(orgInfo -> !errStrategyId.contains(orgInfo.getOrgId())
                            && HRBUConstants.HR_VIEW_ID.longValue() != orgInfo.getViewId()).collect(Collectors.toList());

            // Only sub-orgs that are neither blocked nor in the HR view are passed on, so blocked
            // orgs are never frozen.
            List<OrgParam> orgParams = HRBUValidationService.transferToOrgParam(passedStrayOrgInfo, null, orgChangeRecordId, false);

            IOrgService orgService = ServiceFactory.getService(IOrgService.class);
            // The freeze runs inside this check, and the outcome is read back from each OrgParam's
            // success flag.
            orgService.freeze(orgParams);

            // 封存失败的组织(通过操作结果中success=false判断）
            Set<Long> collect = orgParams.stream().filter(orgParam -> !orgParam.isSuccess()).map(OrgParam::getId).collect(Collectors.toSet());
            // A failed org gets the generic message only when it has no HR-view message yet, so a
            // reference message already recorded is not joined by it.
            passedStrayOrgInfo.stream().filter(orgInfo -> collect.contains(orgInfo.getOrgId())).forEach(orgInfo -> {
                Map<Long, Set<String>> existingMap = result.getOrDefault(orgInfo.getOrgId(), Maps.newHashMap());
                Set<String> tips = existingMap.getOrDefault(HRBUConstants.HR_VIEW_ID, Sets.newHashSet());
                if (tips.size() == 0) {
                    tips.add(ResManager.loadKDString("HR子职能组织封存失败，不允许封存HR管理组织。", "HROrgFreezeChecker_0", "hrmp-hbss-business"));
                    existingMap.put(HRBUConstants.HR_VIEW_ID, tips);
                    result.put(orgInfo.getOrgId(), existingMap);
                }
            });
        } catch (Exception exception) {
            LOGGER.error("HROrgFreezeChecker.checkBizClear() error:", exception);
            // All errors are reported against orgIds.get(0); if orgIds is empty, this line itself
            // throws out of the method.
            Map<Long, Set<String>> existingMap = result.getOrDefault(orgIds.get(0), Maps.newHashMap());
            Set<String> tips = existingMap.getOrDefault(HRBUConstants.HR_VIEW_ID, Sets.newHashSet());
            tips.add(String.format(Locale.ROOT, ResManager.loadKDString("职能封存报错，错误原因：%1$s", "HROrgFreezeChecker_1", "hrmp-hbss-business"), exception.getMessage()));
            existingMap.put(HRBUConstants.HR_VIEW_ID, tips);
            result.put(orgIds.get(0), existingMap);
        }
        return result;
    }
}
