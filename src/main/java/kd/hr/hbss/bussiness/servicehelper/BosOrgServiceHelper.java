/*
 * Builds OrgParam requests from HR business-unit and organization-structure DynamicObjects and
 * sends them to the platform's OrgUnitServiceHelper. New units are built by
 * assembleSaveOrgParamByHRBU, which fills a property map and a multi-view map through
 * setMultiView. Updates, unfreezes and other operations go through
 * assembleUpdateOrgParamByStructure, which works out the parent id and then calls
 * assembleUpdateOrgParam. saveOrUpdateOrgUnit joins new, updated and unfrozen params into one list
 * so that a single batchSyncHROrg call carries them all. The class keeps no mutable state: its
 * static fields are the logger and constants.
 */
package kd.hr.hbss.bussiness.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbss.bussiness.service.hrbu.HRBUSyncStrategyService;
import kd.hr.hbss.common.constants.HRBUConstants;

/**
 * description:组织BosHelper
 */
public class BosOrgServiceHelper {

    private static final Log logger = LogFactory.getLog(BosOrgServiceHelper.class);

    private static final String FIELD_ORG_ID = "org.id";
    /**
     * Fallback pattern id, used only when the business unit has no orgpattern set.
     */
    private static final Long ORG_PATTERN_ID = 4L;

    /**
     * 批量同步组织
     */
    public static OrgApiResult batchSyncHROrg(List<OrgParam> orgParamList) {
        return OrgUnitServiceHelper.batchSyncHROrg(orgParamList);
    }

    /**
     * 保存 + 更新 + 启用 合一接口
     */
    public static OrgApiResult saveOrUpdateOrgUnit(List<OrgParam> saveList, DynamicObject[] updateStructures, List<DynamicObject> unfreezeChildBosOrgStructures) {
        // None of the three arguments may be null. Empty ones add nothing, and the list grows past
        // this initial capacity as needed.
        List<OrgParam> resultOrgParamList = Lists.newArrayListWithExpectedSize(unfreezeChildBosOrgStructures.size());

        List<OrgParam> updateList = Lists.newArrayListWithExpectedSize(updateStructures.length);
        List<OrgParam> enableList = Lists.newArrayListWithExpectedSize(unfreezeChildBosOrgStructures.size());
        // Every structure becomes an update param and every unfrozen child becomes an unfreeze
        // param, both through the same structure-to-param conversion.
        Arrays.stream(updateStructures).forEach(structure -> updateList.add(assembleUpdateOrgParamByStructure(structure, OperationType.update)));
        unfreezeChildBosOrgStructures.forEach(structure -> enableList.add(assembleUpdateOrgParamByStructure(structure, OperationType.unfreeze)));

        // The batch keeps this order: new units first, then updates, then unfreezes.
        resultOrgParamList.addAll(saveList);
        resultOrgParamList.addAll(updateList);
        resultOrgParamList.addAll(enableList);
        return batchSyncHROrg(resultOrgParamList);
    }

    public static OrgApiResult updateOrgUnit(DynamicObject[] bosOrgStructures, OperationType operationType) {
        List<OrgParam> list = Lists.newArrayListWithExpectedSize(bosOrgStructures.length);
        // Every structure gets the same operationType. An empty array still leads to a
        // batchSyncHROrg call with an empty list.
        Arrays.stream(bosOrgStructures).forEach(bosOrgStructure -> list.add(assembleUpdateOrgParamByStructure(bosOrgStructure, operationType)));
        return batchSyncHROrg(list);
    }

    /**
     * 新增组织
     */
    public static List<OrgParam> saveOrgUnit(DynamicObject dy) {
        // The list holds only the one param built below. The same list is passed to addOrUpdate
        // and then returned to the caller.
        List<OrgParam> paramList = Lists.newArrayListWithExpectedSize(16);
        OrgParam orgParam = assembleSaveOrgParamByHRBU(dy);
        paramList.add(orgParam);
        logger.info("addNewBosOrgUnit add org params:{}", orgParamsToString(orgParam));
        OrgUnitServiceHelper.addOrUpdate(paramList);
        return paramList;
    }

    private static String orgParamsToString(OrgParam org) {
        return "id=" + org.getId() + ",parentid=" + org.getParentId() + ",number=" + org.getNumber()
                + ",name=" + org.getName() + ",customId=" + org.getCustomOrgId() + ",duty=" + org.getDuty() + ",multiViewMap" + org.getMultiViewMap();
    }

    /**
     * Fills the caller's map in place. View "15" and every child view of the HR view, keyed by its
     * id string, get the same parentId. Example: parentId 100 with child views "a" and "b" gives
     * {"15"→100, "a"→100, "b"→100}. A child id equal to "15" would overwrite that entry with the
     * same parent.
     */
    private static void setMultiView(Long parentId, TreeMap<String, OrgDutyView> multiViewMap) {
        // 视图15及人力视图的下级视图使用同一上级组织
        OrgDutyView orgUnitDutyView = new OrgDutyView();
        orgUnitDutyView.setParentId(parentId);
        multiViewMap.put("15", orgUnitDutyView);
        List<DynamicObject> childViews = HRBUSyncStrategyService.getChildViewDys(HRBUConstants.HR_VIEW_ID);
        for (DynamicObject obj : childViews) {
            OrgDutyView view = new OrgDutyView();
            view.setParentId(parentId);
            multiViewMap.put(obj.getString("id"), view);
        }
    }


    /**
     * description:业务组织映射转化为OrgParam
     */
    private static OrgParam assembleSaveOrgParamByHRBU(DynamicObject hrbuExtDynObj) {

        DynamicObject parentOrgDynObj = hrbuExtDynObj.getDynamicObject("parentorg");
        // Stays 0 when the unit has no parentorg. That 0 then goes into both the param and every
        // view in the multi-view map.
        long parentId = 0L;
        if (parentOrgDynObj != null) {
            parentId = parentOrgDynObj.getLong("id");
        }
        OrgParam orgParam = new OrgParam();
        // The localized fields go into the property map as locale strings, while setName below
        // takes the plain string value of the same field.
        Map<String, Object> propertyMap = Maps.newHashMapWithExpectedSize(16);
        propertyMap.put("name", hrbuExtDynObj.getLocaleString("name"));
        propertyMap.put("simplename", hrbuExtDynObj.getLocaleString("simplename"));
        propertyMap.put("fcomment", hrbuExtDynObj.getLocaleString("description"));
        propertyMap.put("country", hrbuExtDynObj.getDynamicObject("country"));
        // Every unit created here is marked as not accounting and as HR, whatever the input says.
        propertyMap.put("faccounting", false);
        propertyMap.put("fishr", true);
        orgParam.setPropertyMap(propertyMap);
        orgParam.setName(hrbuExtDynObj.getString("name"));
        orgParam.setNumber(hrbuExtDynObj.getString("number"));
        orgParam.setParentId(parentId);
        DynamicObject orgPattern = hrbuExtDynObj.getDynamicObject("orgpattern");
        // An orgpattern on the unit wins. Otherwise ORG_PATTERN_ID is used.
        orgParam.setOrgPatternId(orgPattern == null ? ORG_PATTERN_ID :orgPattern.getLong("id"));
        // Every new unit gets the HR view as its duty, while the multi-view map covers view "15"
        // and the HR child views.
        orgParam.setDuty(String.valueOf(HRBUConstants.HR_VIEW_ID));
        // The id comes from the nested bosorg reference, so the unit must already point to an
        // existing platform org.
        orgParam.setId(hrbuExtDynObj.getLong("bosorg.id"));
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        setMultiView(parentId, multiViewMap);
        orgParam.setMultiViewMap(multiViewMap);
        return orgParam;
    }

    public static OrgApiResult addNewHRUnit(List<OrgParam> paramList) {
        return batchSyncHROrg(paramList);
    }

    public static List<OrgParam> assembleOrgParamByHrBuViewExtDy(DynamicObject[] hrBuViewExtDys) {
        List<OrgParam> paramList = Lists.newArrayListWithExpectedSize(hrBuViewExtDys.length);

        for (DynamicObject hrBuViewExtDy : hrBuViewExtDys) {
            OrgParam orgParam = assembleOrgParamByHrBuViewExtDy(hrBuViewExtDy);
            paramList.add(orgParam);
        }
        return paramList;
    }

    /**
     * 构造参数(新增视图)
     */
    public static OrgParam assembleOrgParamByHrBuViewExtDy(DynamicObject hrBuViewExtDy) {
        // The org id is read through the nested bosorgstructure reference. The same value is then
        // used as both id and customOrgId.
        long orgDyId = hrBuViewExtDy.getLong("bosorgstructure.org.id");
        long parentId = 0L;
        // parentorg may hold either a DynamicObject or a raw Long id. Any other value, including
        // null, leaves parentId at 0.
        if (hrBuViewExtDy.get("parentorg") instanceof DynamicObject) {
            DynamicObject parentOrgDynObj = hrBuViewExtDy.getDynamicObject("parentorg");
            if (parentOrgDynObj != null) {
                parentId = parentOrgDynObj.getLong("id");
            }
        } else if (hrBuViewExtDy.get("parentorg") instanceof Long) {
            parentId = hrBuViewExtDy.getLong("parentorg");
        }
        OrgParam orgParam = new OrgParam();
        orgParam.setId(orgDyId);
        orgParam.setCustomOrgId(orgDyId);
        orgParam.setParentId(parentId);
        String orgViewNumber = hrBuViewExtDy.getString("viewnumber");
        orgParam.setDuty(orgViewNumber);
        // Unlike the update params, this one sets only the duty from viewnumber and no multi-view
        // map.
        orgParam.setOperationType(OperationType.addDuty);
        return orgParam;
    }

    /**
     * 通过结构组装参数
     */
    public static OrgParam assembleUpdateOrgParamByStructure(DynamicObject bosOrgStructure, OperationType operationType) {
        String name = bosOrgStructure.getString("name");
        String number = bosOrgStructure.getString("number");
        long orgId = bosOrgStructure.getLong(FIELD_ORG_ID);
        String orgViewNumber = bosOrgStructure.getString("view.number");
        // parent may be a DynamicObject or any other value whose text is a numeric id. For
        // example, "123" parses to 123, while non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        Object parent = bosOrgStructure.get("parent");
        long parentOrgId = 0L;
        if (parent != null) {
            if (parent instanceof DynamicObject) {
                parentOrgId = ((DynamicObject) parent).getLong("id");
            } else {
                parentOrgId = Long.parseLong(parent.toString());
            }
        }
        return assembleUpdateOrgParam(orgId, orgViewNumber, parentOrgId, operationType, name, number);
    }

    /**
     * 构造参数(启用，禁用，更新)组织
     */
    public static OrgParam assembleUpdateOrgParam(long orgId, String viewNumber, long parentId, OperationType operationType, String name, String number) {
        OrgParam orgParam = new OrgParam();
        orgParam.setId(orgId);
        orgParam.setCustomOrgId(orgId);
        orgParam.setDuty(viewNumber);
        orgParam.setParentId(parentId);
        orgParam.setName(name);
        orgParam.setNumber(number);
        // The map holds exactly one entry, keyed by viewNumber, which repeats parentId for that
        // view.
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        OrgDutyView dutyView = new OrgDutyView();
        dutyView.setParentId(parentId);
        multiViewMap.put(viewNumber, dutyView);
        orgParam.setMultiViewMap(multiViewMap);

        // Set even when operationType is null, unlike the five-argument overload.
        orgParam.setOperationType(operationType);
        return orgParam;
    }

    /**
     * 构造参数(启用，禁用，更新)组织
     */
    public static OrgParam assembleUpdateOrgParam(long orgId, String viewNumber, long parentId, OperationType operationType, String orgName) {
        // Same as the six-argument overload, except that it never sets a number.
        OrgParam orgParam = new OrgParam();
        orgParam.setId(orgId);
        orgParam.setCustomOrgId(orgId);
        orgParam.setDuty(viewNumber);
        orgParam.setParentId(parentId);
        orgParam.setName(orgName);
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
        OrgDutyView dutyView = new OrgDutyView();
        dutyView.setParentId(parentId);
        multiViewMap.put(viewNumber, dutyView);
        orgParam.setMultiViewMap(multiViewMap);

        // A null operationType leaves whatever OrgParam holds by default instead of overwriting
        // it.
        if (operationType != null) {
            orgParam.setOperationType(operationType);
        }
        return orgParam;
    }
}
