/*
 * Reads organization structure data for HR business-unit views: view schema lookups, bos_org and
 * bos_org_structure queries, hbss_hrbuca records, and builders for hbss_hrbuviewext objects. Every
 * method is static and creates a fresh HRBaseServiceHelper on each call, so no state is shared
 * between calls and no call order is required. The subtree queries first choose a view scope:
 * either every view from HRBUValidationService.getVersionView, or the child views that
 * getChildViewIds gets from HRBUSyncStrategyService. They then filter bos_org_structure rows by
 * organization id within that scope. getSubOrg and getReferOrgInfo turn those rows into OrgInfo
 * objects through transferToOrgInfo. setBosViewDys copies base-view structure rows into new
 * extension objects and re-points any parent that lies outside the given set to a top node.
 */
package kd.hr.hbss.bussiness.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.service.hrbu.HRBUSyncStrategyService;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;

import org.apache.commons.lang3.ArrayUtils;

public class HRBUExtServiceHelper {

  private static final Log LOGGER = LogFactory.getLog(HRBUExtServiceHelper.class);

  private static final String FIELD_NUMBER = "number";
  private static final String FIELD_ORG_ID = "org.id";
  private static final String FIELD_VIEW_ID = "view.id";
  private static final String ORDER_STATEMENT_LEVEL_ASC = "level asc";
  private static final String FIELD_VIEW_NUMBER = "view.number";
  /**
   * The trailing space lets callers append a direction, e.g. levelSort "desc" gives the order
   * clause "level desc".
   */
  private static final String LEVEL = "level ";
  /**
   * Column list shared by the structure queries whose rows feed transferToOrgInfo and getOrgInfo;
   * every field read there must be listed here, or the read has no column behind it.
   */
  private static final String SELECT_FIELDS = "id,org.name,org.number,parent.id,longnumber,view.name,view.number,view.id,org.id,level,enable,isfreeze";

  /**
   * Loads the bos_org_viewschema record for viewId, selecting only its number, and returns that
   * number; an unmatched id yields an empty string rather than null.
   */
  public static String getViewNumberById(Object viewId) {

    String viewNumber = "";

    HRBaseServiceHelper viewSchemaHelper = new HRBaseServiceHelper("bos_org_viewschema");
    DynamicObject viewDy = viewSchemaHelper.queryOriginalOne(FIELD_NUMBER, viewId);
    if (null != viewDy) {
      viewNumber = viewDy.getString(FIELD_NUMBER);
    }
    return viewNumber;
  }

  /**
   * Looks up a view schema by its number and returns the record's id; 0 is returned when no view
   * matches, so callers must treat 0 as not found.
   */
  public static long getViewIdByNumberId(Object viewNumberId) {

    long viewId = 0L;

    HRBaseServiceHelper viewSchemaHelper = new HRBaseServiceHelper("bos_org_viewschema");
    QFilter viewFilter = new QFilter(FIELD_NUMBER, QCP.equals, viewNumberId);
    DynamicObject viewDy = viewSchemaHelper.queryOne("view", new QFilter[]{viewFilter});
    if (null != viewDy) {
      viewId = viewDy.getLong("id");
    }
    return viewId;
  }

  /**
   * 获取上级单位
   *
   * @param orgId 行政组织id
   * @return 上级行政组织的DY对象
   */
  public static DynamicObject getBosOrgStructureParentId(Object orgId) {
    HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper("bos_org_structure");

    // A null id is swapped for 0 so the filter can still be built; the query then just looks for a
    // row with org id 0 in the fixed view.
    if (null == orgId) {
      orgId = 0L;
    }
    QFilter bosOrgFilter = new QFilter(FIELD_ORG_ID, QCP.equals, orgId);
    // The view is fixed to the HR view here, whatever view the caller works in.
    QFilter viewFilter = new QFilter(FIELD_VIEW_ID, QCP.equals,
        HRBUConstants.HR_VIEW_ID);
    bosOrgFilter.and(viewFilter);
    // Rows are ordered by level ascending, so if the organization has several rows the shallowest
    // one is returned; null comes back when none match.
    return bosOrgStructureHelper
        .queryOne("org,parent", new QFilter[]{bosOrgFilter}, ORDER_STATEMENT_LEVEL_ASC);
  }

  /**
   * 根据id获取行政组织
   *
   * @param orgId 行政组织id
   * @return 行政组织的DY对象
   */
  public static DynamicObject getBosOrgById(Object orgId) {
    HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org");

    // The selected columns must include every fishr* field that setModelValue reads from the
    // returned object.
    return bosOrgHelper.queryOne("id,"
        + "number,"
        + "name,"
        + "simplename,"
        + "fcomment,"
        + "parent,"
        + "country,"
        + "orgpattern,"
        + "fishr,"
        + "fishrod,"
        + "fishrop,"
        + "fishrbg,"
        + "fishrtr,"
        + "fishrpa,"
        + "fishrwt,"
        + "fishrcmp,"
        + "fishrbs,"
        + "fishrpay,"
        + "fishrtax,"
        + "fishrsi,"
        + "fishrlti,"
        + "fishrbm,"
        + "fishrtd,"
        + "fishrtl,"
        + "fishrip,"
        + "fishrssc", orgId);
  }

  /**
   * 根据行政视图获取对应的根节点
   *
   * @return 根节点
   */
  public static TreeNode getRootOrgByViewId(Long orgViewId) {
    OrgTreeParam param = new OrgTreeParam();
    param.setOrgViewId(orgViewId);
    // The root of the given view comes from the platform org service; setBosViewDys uses its id as
    // the fallback parent.
    return OrgUnitServiceHelper.getTreeRootNodeById(param);
  }


  /**
   * 用行政组织的 fishr* 字段给模型赋值
   */
  public static void setModelValue(IDataModel dataModel, DynamicObject bosOrgDy) {
    // Each flag is copied as a string from the bos_org object into the model field of the same
    // name; bosOrgDy must be non-null and loaded with these fields, as getBosOrgById loads them.
    dataModel.setValue("fishr", bosOrgDy.getString("fishr"));
    dataModel.setValue("fishrod", bosOrgDy.getString("fishrod"));
    dataModel.setValue("fishrop", bosOrgDy.getString("fishrop"));
    dataModel.setValue("fishrbg", bosOrgDy.getString("fishrbg"));
    dataModel.setValue("fishrtr", bosOrgDy.getString("fishrtr"));
    dataModel.setValue("fishrpa", bosOrgDy.getString("fishrpa"));
    dataModel.setValue("fishrwt", bosOrgDy.getString("fishrwt"));
    dataModel.setValue("fishrcmp", bosOrgDy.getString("fishrcmp"));
    dataModel.setValue("fishrbs", bosOrgDy.getString("fishrbs"));
    dataModel.setValue("fishrpay", bosOrgDy.getString("fishrpay"));
    dataModel.setValue("fishrtax", bosOrgDy.getString("fishrtax"));
    dataModel.setValue("fishrsi", bosOrgDy.getString("fishrsi"));
    dataModel.setValue("fishrlti", bosOrgDy.getString("fishrlti"));
    dataModel.setValue("fishrbm", bosOrgDy.getString("fishrbm"));
    dataModel.setValue("fishrtd", bosOrgDy.getString("fishrtd"));
    dataModel.setValue("fishrtl", bosOrgDy.getString("fishrtl"));
    dataModel.setValue("fishrip", bosOrgDy.getString("fishrip"));
    dataModel.setValue("fishrssc", bosOrgDy.getString("fishrssc"));
  }

  /**
   * 根据视图ID查找所有行政组织
   */
  public static DynamicObject[] getAllBosOrgStructureByView(Object bosViewId) {
    HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper(
        "bos_org_structure");
    QFilter viewFilter = new QFilter(FIELD_VIEW_ID, QCP.equals, bosViewId);
    return bosOrgStructureHelper.query("org", new QFilter[]{viewFilter}, ORDER_STATEMENT_LEVEL_ASC);
  }

  /**
   * 通过视图编码和组织ID查找行政组织，键为 视图编码!组织ID
   */
  public static Map<String, DynamicObject> getBosOrgStructByBosOrg(List<String> bosViewNumbers,
      List<Long> bosOrgIds) {
    HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper(
        "bos_org_structure");
    // The two lists are matched independently, so the result holds every existing row for any
    // listed view paired with any listed org.
    QFilter bosOrgIdFilter = new QFilter(FIELD_ORG_ID, QCP.in, bosOrgIds);
    QFilter viewFilter = new QFilter(FIELD_VIEW_NUMBER, QCP.in, bosViewNumbers);
    bosOrgIdFilter.and(viewFilter);

    DynamicObject[] structures = bosOrgStructureHelper
        .query("view.number,org.id", new QFilter[]{bosOrgIdFilter});
    Map<String, DynamicObject> viewNumberOrgIdToStructureMap = Maps
        .newHashMapWithExpectedSize(structures.length);

    // The key is the view number, "!" and the org id, e.g. view V01 and org 1001 give "V01!1001";
    // when two rows share a key, the later one wins.
    for (DynamicObject structure : structures) {
      viewNumberOrgIdToStructureMap.put(
          structure.getString(FIELD_VIEW_NUMBER) + "!" + structure
              .getString(FIELD_ORG_ID), structure);
    }
    return viewNumberOrgIdToStructureMap;
  }

  /**
   * 通过行政组织Id查找所有行政组织
   */
  public static DynamicObject[] getBosOrgStructuresByBosOrgs(List<Object> bosOrgIdList) {
    HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper(
        "bos_org_structure");
    // Filters on the structure row's own id, not org.id, so the list must hold bos_org_structure
    // ids.
    QFilter bosOrgIdFilter = new QFilter("id", QCP.in, bosOrgIdList);
    return bosOrgStructureHelper
        .query("org", new QFilter[]{bosOrgIdFilter}, ORDER_STATEMENT_LEVEL_ASC);
  }

  /**
   * 把行政组织Id列表转换成单位id列表
   */
  public static List<Long> transferOrgStructId2OrgId(List<Object> bosOrgStructIdList,
      Long viewId) {

    // In the HR view the ids are returned unchanged, each cast to Long. The list must therefore
    // already contain Long values, or the cast throws ClassCastException. viewId must be non-null
    // because it is unboxed.
    if (HRBUConstants.HR_VIEW_ID.longValue() == viewId.longValue()) {

      return bosOrgStructIdList.stream()
          .map(obj -> (Long) obj)
          .collect(Collectors.toList());
    } else {
      // In any other view each structure id is resolved through getBosOrgStructuresByBosOrgs. The
      // results follow that query's level order, not the input order, and ids with no row are
      // dropped.
      DynamicObject[] dynamicObjects = getBosOrgStructuresByBosOrgs(bosOrgStructIdList);

      return Arrays.stream(dynamicObjects)
          .map(dy -> dy.getLong("org.id"))
          .collect(Collectors.toList());

    }

  }

  /**
   * 利用视图ID列表和单位列表查找所有行政组织
   */
  public static DynamicObject[] getAllBosOrgStructureByViewsAndStructures(List<Object> viewIdList,
      List<Object> orgIdList, String levelSort) {
    HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper(
        "bos_org_structure");
    QFilter bosOrgIdFilter = new QFilter(FIELD_ORG_ID, QCP.in, orgIdList);
    QFilter viewIdFilter = new QFilter(FIELD_VIEW_ID, QCP.in, viewIdList);
    // and() on QFilter returns the combined filter, which is reassigned here.
    bosOrgIdFilter = bosOrgIdFilter.and(viewIdFilter);
    // levelSort is appended after "level ", so it must be a valid direction such as asc or desc.
    return bosOrgStructureHelper
        .query("org.id,view.id,view.number,parent,status,enable,isfreeze",
            new QFilter[]{bosOrgIdFilter}, LEVEL + levelSort);
  }


  /**
   * Builds unsaved hbss_hrbuviewext objects, one per bos_org_structure row of baseViewId for the
   * given orgs, each tagged with viewNumber. Returns null when no row matches; nothing here
   * persists the objects.
   */
  public static DynamicObject[] setBosViewDys(Object[] bosOrgIds, String viewNumber,
      Long baseViewId, Object topNodeId) {
    HRBaseServiceHelper bosOrgStructureHelper = new HRBaseServiceHelper(
        "bos_org_structure");
    // 根据组织ID获取行政组织DY
    QFilter idFilter = new QFilter(FIELD_ORG_ID, QCP.in, bosOrgIds);
    QFilter viewFilter = new QFilter(FIELD_VIEW_ID, QCP.equals, baseViewId);
    idFilter.and(viewFilter);
    DynamicObject[] bosOrgStructureDys = bosOrgStructureHelper
        .query("org,parent,fcomment,longnumber", new QFilter[]{idFilter});

    if (null == bosOrgStructureDys || 0 == bosOrgStructureDys.length) {
      return null;
    }

    // Holds the org ids of the rows found; a row whose parent is not in this set gets re-parented
    // in the second loop.
    Set<Long> childIds = Sets.newHashSetWithExpectedSize(bosOrgIds.length);
    // 获得要生成的行政组织子版本DY
    HRBaseServiceHelper editEntityHelper = new HRBaseServiceHelper("hbss_hrbuviewext");
    //用于新增子版本行政组织
    DynamicObject[] hrbuExtViewDys = new DynamicObject[bosOrgStructureDys.length];
    for (int i = 0; i < hrbuExtViewDys.length; i++) {
      DynamicObject bosOrgStructureDy = bosOrgStructureDys[i];
      hrbuExtViewDys[i] = editEntityHelper.generateEmptyDynamicObject();
      DynamicObject currentOrgDy = bosOrgStructureDy.getDynamicObject("org");
      childIds.add(currentOrgDy.getLong("id"));
      // The parent is first taken from the base view and corrected later; the loops must stay
      // separate because childIds is complete only after the first loop ends.
      hrbuExtViewDys[i].set("parentorg", bosOrgStructureDy.getLong("parent.id"));
      hrbuExtViewDys[i].set("viewnumber", viewNumber);
      hrbuExtViewDys[i].set("description", bosOrgStructureDy.getLocaleString("org.fcomment"));
      hrbuExtViewDys[i].set("bosorgstructure", bosOrgStructureDy);
    }

    //归一父节点不在本次组织范围内的部门
    //用于新增HRBUViewExt
    for (DynamicObject extViewDy : hrbuExtViewDys) {
      // Example: org 10 has parent 1 and org 20 has parent 10; org 10 is re-parented to the top
      // node, while org 20 keeps parent 10.
      if (!childIds.contains(extViewDy.getLong("parentorg"))) {
        if (Objects.isNull(topNodeId)) {
          // The root is looked up only for the first orphan; assigning topNodeId makes every later
          // orphan reuse it.
          TreeNode rootOrgByViewId = getRootOrgByViewId(baseViewId);
          //当前根节点
          topNodeId = rootOrgByViewId.getId();
        }
        // 用顶级节点作为上级行政组织
        extViewDy.set("parentorg", Long.valueOf(String.valueOf(topNodeId)));
      }
    }
    return hrbuExtViewDys;
  }

  /**
   * 通过id获取单据
   */
  public static DynamicObject getHrBuCaDyById(long id) {
    HRBaseServiceHelper hrBuCaHelper = new HRBaseServiceHelper("hbss_hrbuca");
    QFilter idFilter = new QFilter("id", QCP.equals, id);
    // Returns null when no hbss_hrbuca record has this id.
    return hrBuCaHelper
        .queryOne("id,parent,finalparent,syncstrategy,issyspreset", new QFilter[]{idFilter});
  }

  /**
   * 通过父单据查找所有子单据（不含父单据本身）
   */
  public static DynamicObject[] getBosChildViewDyByFinalParentViewId(long parentViewId) {
    HRBaseServiceHelper hrBuCaHelper = new HRBaseServiceHelper("hbss_hrbuca");

    // Selects records whose parent is this id; the second filter drops a record that names itself
    // as its parent.
    QFilter parentFilter = new QFilter("parent", QCP.equals, parentViewId);
    QFilter idFilter = new QFilter("id", QCP.not_equals, parentViewId);

    return hrBuCaHelper.query("id,parent", new QFilter[]{idFilter, parentFilter});
  }

  /**
   * 获取同步策略为 0 的单据主键
   */
  public static List<Long> getSyncViewControlFuncIds() {

    HRBaseServiceHelper hrBuCaHelper = new HRBaseServiceHelper("hbss_hrbuca");

    // The strategy is compared as the string "0"; the ids of all matching hbss_hrbuca records are
    // returned.
    QFilter syncStrategyFilter = new QFilter("syncstrategy", QCP.equals, "0");

    DynamicObject[] dynamicObjects = hrBuCaHelper.queryOriginalArray("id", new QFilter[]{syncStrategyFilter});

    return Arrays.stream(dynamicObjects)
        .map(dy -> dy.getLong("id"))
        .collect(Collectors.toList());
  }

  /**
   * 获取所有子视图ID
   */
  public static List<Long> getChildViewIds(Long viewId) {

    List<Long> childViewIds = new ArrayList<>(16);

    // Child views come from HRBUSyncStrategyService; their ids are de-duplicated, and an empty
    // list is returned when there are none.
    List<DynamicObject> childViewsList = HRBUSyncStrategyService.getChildViewDys(viewId);

    DynamicObject[] childViews = childViewsList.toArray(new DynamicObject[0]);

    if (childViews.length > 0) {

      childViewIds = Arrays.stream(childViews)
          .map(dy -> dy.getLong("id"))
          .distinct()
          .collect(Collectors.toList());
    }

    return childViewIds;
  }

  /**
   * 根据组织ID和视图查询下级组织信息（包括组织本身）
   */
  public static DynamicObject[] getChildData(List<Long> orgIds, Long viewId,
      Boolean isIncludeAllView) {
    QFilter viewFilter;
    /*
      确定要查询的视图范围
     */
    if (isIncludeAllView) {

      Set<Long> versionView = HRBUValidationService.getVersionView();
      viewFilter = new QFilter(FIELD_VIEW_ID, QCP.in, versionView);
    } else {
      List<Long> childViewIds = getChildViewIds(viewId);

      viewFilter = new QFilter(FIELD_VIEW_ID, QCP.in, childViewIds);
    }
    QFilter orgFilter = new QFilter("org.id", QCP.in, orgIds);
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org_structure");
    /*
      组织本身
     */
    DynamicObject[] selfOrgs = serviceHelper.queryOriginalArray(SELECT_FIELDS,
        new QFilter[]{viewFilter, orgFilter});

    List<String> longNumbers = Lists.newArrayListWithExpectedSize(16);

    Map<String, Long> parentIdToLongNumber = Maps.newHashMapWithExpectedSize(selfOrgs.length);

    Set<Long> orgSets = Sets.newHashSetWithExpectedSize(selfOrgs.length);

    for (DynamicObject dy : selfOrgs) {
      // The key is the row's long number with "!%" appended, ready for a like pattern, e.g.
      // "01!02" becomes "01!02!%"; the value is its parent id. Rows with equal long numbers
      // collapse into one entry.
      parentIdToLongNumber.put(dy.getString("longnumber") + "!%", dy.getLong("parent.id"));
      orgSets.add(dy.getLong("org.id"));
    }
    /*
      如果某个组织的父组织不在组织列表范围内，则需要按该组织长编码查询其全部下级节点
     */
    parentIdToLongNumber
        .forEach((key, value) -> {
          // Only rows whose parent id is not among the requested org ids get a prefix. If "01!02"
          // and "01!02!03" are both requested and the second's parent id is the first's org id,
          // only "01!02!%" is queried, because it already covers the second.
          if (!orgSets.contains(value)) {
            longNumbers.add(key);
          }
        });
    // The array starts empty, so when there are no prefixes only selfOrgs is returned.
    DynamicObject[] resultDy = new DynamicObject[0];
    /*
     * 按长编码前缀模糊查询：longnumber like 'a!b!c!%'
     * 每批2500个长编码
     * */
    for (List<String> longNumberList : Lists.partition(longNumbers, 2500)) {
      // A seed clause on org id 0 gives the OR chain a starting filter, and each prefix is then
      // or-ed in.
      orgFilter = new QFilter("org.id", QCP.equals, 0);

      for (String str : longNumberList) {
        orgFilter.or(new QFilter("longnumber", QCP.like, str));
      }
      DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(SELECT_FIELDS,
          new QFilter[]{viewFilter, orgFilter});
      // ArrayUtils.addAll returns a new array, so each batch's rows are appended to everything
      // collected before.
      resultDy = ArrayUtils.addAll(resultDy, dynamicObjects);

    }
    // The requested rows are appended last. A requested row under another requested org is also
    // found through that org's prefix, so each structure row is kept once, at its first place.
    resultDy = ArrayUtils.addAll(resultDy, selfOrgs);
    return Arrays.stream(resultDy).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy,
        (first, again) -> first, LinkedHashMap::new)).values().toArray(new DynamicObject[0]);
  }


  /**
   * 根据组织ID查询子节点信息
   */
  public static List<OrgInfo> getSubOrg(List<Long> orgIdList, Long viewId,
      Boolean isIncludeChildren, Boolean isIncludeAllView, String isFreeze) {

    // An empty list returns at once without any query; orgIdList must not be null.
    if (orgIdList.size() == 0) {
      return Lists.newArrayList();
    }
    DynamicObject[] childData;
    // When children are included, isFreeze is ignored, since getChildData applies no freeze
    // filter.
    if (isIncludeChildren) {
      childData = getChildData(orgIdList, viewId, isIncludeAllView);
    } else {
      childData = getOrgInfoOfAllView(orgIdList, viewId, isFreeze, isIncludeAllView);
    }

    List<OrgInfo> allNodes = transferToOrgInfo(childData);
    LOGGER.info("HRBUExtServiceHelper.getSubOrg(),allNodes size:{}", allNodes.size());
    return allNodes;
  }

  /**
   * 按冻结状态查询子视图中的组织信息
   */
  public static List<OrgInfo> getReferOrgInfo(List<Long> orgIdList, Long viewId, String isFreeze) {

    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org_structure");

    List<Long> childViewIds = getChildViewIds(viewId);

    QFilter viewFilter = new QFilter(FIELD_VIEW_ID, QCP.in, childViewIds);
    QFilter orgFilter = new QFilter("org.id", QCP.in, orgIdList);
    // Here the freeze filter is always added, whatever isFreeze holds.
    QFilter isFreezeQFilter = new QFilter("isfreeze", QCP.equals, isFreeze);

    DynamicObject[] childData = serviceHelper.queryOriginalArray(SELECT_FIELDS,
        new QFilter[]{viewFilter, orgFilter, isFreezeQFilter});

    List<OrgInfo> allNodes = transferToOrgInfo(childData);
    LOGGER.info("HRBUExtServiceHelper.getReferOrgInfo(),allNodes:{}", allNodes);
    return allNodes;

  }

  /**
   * 转换为组织信息对象
   */
  private static List<OrgInfo> transferToOrgInfo(DynamicObject[] childData) {

    List<OrgInfo> allNodes = Lists.newArrayListWithExpectedSize(16);
    // A null array gives an empty list, so callers never receive null.
    if (childData == null) {
      return new ArrayList<>();
    }
    for (DynamicObject obj : childData) {
      OrgInfo orgInfo = new OrgInfo();
      orgInfo.setName(obj.getString("org.name"));
      orgInfo.setNumber(obj.getString("org.number"));
      orgInfo.setOrgId(obj.getLong("org.id"));
      orgInfo.setViewId(obj.getLong(FIELD_VIEW_ID));
      orgInfo.setViewName(obj.getString("view.name"));
      orgInfo.setLevel(obj.getInt("level"));
      orgInfo.setLongNumber(obj.getString("longnumber"));
      orgInfo.setParentId(obj.getLong("parent.id"));
      orgInfo.setFreeze(obj.getBoolean("isfreeze"));
      allNodes.add(orgInfo);
    }
    return allNodes;
  }


  /**
   * 根据组织id查询所有视图的行政组织，isFreeze 为 null 时不按冻结状态过滤
   */
  public static DynamicObject[] getOrgInfoOfAllView(List<Long> orgIdList, Long viewId,
      String isFreeze, Boolean isIncludeAllView) {
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org_structure");
    QFilter viewFilter;
    /*
      确定要查询的视图范围
     */
    if (isIncludeAllView) {

      Set<Long> versionView = HRBUValidationService.getVersionView();
      viewFilter = new QFilter(FIELD_VIEW_ID, QCP.in, versionView);
    } else {
      List<Long> childViewIds = getChildViewIds(viewId);

      viewFilter = new QFilter(FIELD_VIEW_ID, QCP.in, childViewIds);
    }
    QFilter orgFilter = new QFilter("org.id", QCP.in, orgIdList);
    if (isFreeze != null) {
      QFilter isFreezeQFilter = new QFilter("isfreeze", QCP.equals, isFreeze);
      return serviceHelper.queryOriginalArray(SELECT_FIELDS,
          new QFilter[]{viewFilter, orgFilter, isFreezeQFilter});
    } else {
      return serviceHelper.queryOriginalArray(SELECT_FIELDS,
          new QFilter[]{viewFilter, orgFilter});
    }

  }


  /**
   * 查询被选中的节点信息(不包括组织子节点)
   */
  public static List<OrgInfo> getOrgInfo(List<Long> orgIdList, Long viewId) {
    List<OrgInfo> allNodes = Lists.newArrayListWithExpectedSize(16);
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org_structure");
    // Only the single view viewId is searched, with no child views, and the OrgInfo built below
    // leaves parentId unset, unlike transferToOrgInfo.
    QFilter orgFilter = new QFilter("org", QCP.in, orgIdList);
    DynamicObject[] selfOrgs = serviceHelper.queryOriginalArray(SELECT_FIELDS,
        new QFilter[]{new QFilter("view", QCP.equals, viewId), orgFilter});
    for (DynamicObject obj : selfOrgs) {
      OrgInfo orgInfo = new OrgInfo();
      orgInfo.setOrgId(obj.getLong("org.id"));
      orgInfo.setName(obj.getString("org.name"));
      orgInfo.setNumber(obj.getString("org.number"));
      orgInfo.setViewId(obj.getLong(FIELD_VIEW_ID));
      orgInfo.setViewName(obj.getString("view.name"));
      orgInfo.setLevel(obj.getInt("level"));
      orgInfo.setLongNumber(obj.getString("longnumber"));
      orgInfo.setFreeze(obj.getBoolean("isfreeze"));
      allNodes.add(orgInfo);
    }
    return allNodes;
  }


  /**
   * 通过视图ID查找各视图树中上级为0的根节点，键为视图ID
   */

  public static Map<Long, DynamicObject> queryAllChildrenViewRoot(Set<Long> childrenView) {

    // A root is a row in these views that is enabled, not frozen and has parent 0.
    QFilter qFilter = new QFilter("view.id", QCP.in, childrenView);

    qFilter.and("enable", QCP.equals, Boolean.TRUE);

    qFilter.and("isfreeze", QCP.equals, Boolean.FALSE);

    qFilter.and("parent", QCP.equals, 0L);

    DynamicObject[] dynamicObjects = new HRBaseServiceHelper("bos_org_structure")
        .query("name,number,orgpattern.id,view.number,view.id,org.id", new QFilter[]{qFilter});

    if (dynamicObjects != null && dynamicObjects.length > 0) {
      // 各视图根节点的数据
      return Arrays.stream(dynamicObjects)
          .collect(
              Collectors.toMap(dy -> dy.getLong("view.id"), Function.identity()));

    }

    // An empty HashMap is returned when nothing matches, never null.
    return new HashMap<>();
  }

  /***
   * 根据视图Id查询该视图的根节点
   */
  public static DynamicObject queryChildrenViewRootByViewId(Object childrenViewId) {

    // Unlike queryAllChildrenViewRoot, this query does not exclude frozen roots.
    QFilter qFilter = new QFilter(FIELD_VIEW_ID, QCP.equals, childrenViewId);

    qFilter.and("enable", QCP.equals, Boolean.TRUE);

    qFilter.and("parent", QCP.equals, 0L);

    DynamicObject dynamicObject = new HRBaseServiceHelper("bos_org_structure")
        .queryOne("name,number,orgpattern.id,view.number,view.id,org.id", new QFilter[]{qFilter});

    if (dynamicObject != null) {
      return dynamicObject;
    }

    // No match yields an empty DynamicObject instead of null, so callers must check its content
    // rather than test for null.
    return new DynamicObject();
  }
}
