/*
 * Gives callers ruler-grade (评价标尺) lookups by handing each query to a new RulerGradeEntityService,
 * and keeps no state between calls. The history and create-organization lookups pass their id
 * straight through. getRulerGradeByFilter first collects the current user's data-permission
 * filters for the hbss_rulegrade entity in the hbss app. It then narrows them to enabled, must-map
 * records before querying.
 */
package kd.hr.hbss.bussiness.domain.rulergrade.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;
import kd.hr.hbss.bussiness.ServiceFactory;
import kd.hr.hbss.bussiness.domain.rulergrade.entytyservice.RulerGradeEntityService;

public class RulerGradeService {

    public static RulerGradeService getInstance() {
        return ServiceFactory.getService(RulerGradeService.class);
    }

    /**
     * 查询历史的评价标尺
     */
    public DynamicObject[] getHisRulerGrade(Long boId) {
        return new RulerGradeEntityService().getHisRulerGrade(boId);
    }

    /**
     * 按创建组织查询评价标尺
     */
    public DynamicObject[] getRulerGradeCreateOrg(Long createOrgId) {
        return new RulerGradeEntityService().getRulerGradeCreateOrg(createOrgId);
    }

    /**
     * 查询具有数据权限的评价标尺
     */
    public DynamicObject[] getRulerGradeByFilter(Long createOrgId) {
        AppInfo appInfo = AppMetadataCache.getAppInfo("hbss");
        // If no app info is found for hbss, the app id is passed on as null instead of failing
        // here.
        String appId = appInfo != null ? appInfo.getId() : null;
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hbss_rulegrade");
        TimeService timeService = new TimeService();
        UserService userService = new UserService();
        List<QFilter> listPermissionFilters = PermissionFilterUtil.getListPermissionFilters(entityType, true, appId, timeService, userService, createOrgId);
        // These conditions are appended to the permission filters so all of them reach getByFilter
        // in one list. This means the list returned by getListPermissionFilters must accept add
        // calls.
        listPermissionFilters.add(new QFilter("ismustmap", QCP.equals, true));
        listPermissionFilters.add(new QFilter("enable", QCP.equals, "1"));
        return new RulerGradeEntityService().getByFilter(listPermissionFilters);
    }

}
