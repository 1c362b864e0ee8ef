/*
 * Keeps two kinds of records in step with platform data: HR cloud rows in hrcs_hrcloud copied from
 * the clouds listed in hbss_cloud, and custom permission service rows in perm_custompermserv that
 * bind each app in hbss_cloud_app to the IHRCSDataPermissionService of the hrcs app. Every method
 * builds its own HRBaseServiceHelper for the entity it touches, so calls share no state and can be
 * made in any order. The single-record add methods check for an existing row first. The batch adds
 * write whatever they are given and rely on the sync path to pass only missing ids. Permission
 * rows are always matched on app, servapp and servname together, the same triple used for the
 * existence checks.
 */
package kd.hr.hbss.bussiness.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRCloudAppServiceHelper {

    /**
     * Used only by syncHrCloudApp, to trace the sync steps and to record any exception it
     * swallows.
     */
    private static final Log logger = LogFactory.getLog(HRCloudAppServiceHelper.class);

    //实体名称
    private static final String ENTITY_NUMBER_HRCLOUD = "hrcs_hrcloud";
    /**
     * hbss_cloud is the source that syncHrCloud reads, and hrcs_hrcloud is the target it fills.
     */
    private static final String ENTITY_NUMBER_HBSSCLOUD = "hbss_cloud";
    private static final String ENTITY_NUMBER_PERM_CUSTPERMSERV = "perm_custompermserv";
    private static final String ENTITY_NUMBER_CLOUD_APP = "hbss_cloud_app";

    //字段名称
    private static final String KEY_FIELD_SERVFACTORY = "servfactory";

    private static final String KEY_FIELD_SERVNAME = "servname";

    private static final String KEY_FIELD_APP = "app";

    private static final String KEY_FIELD_ISSKIP = "isskip";

    private static final String KEY_FIELD_ISAND = "isand";

    private static final String KEY_FIELD_SERVAPP = "servapp";

    private static final String KEY_FIELD_CLOUD = "cloud";

    //值
    private static final String VALUE_APPID_HRCS = "hrcs";
    /**
     * Written into every new permission row; together with servapp "hrcs" it also marks the rows
     * this helper owns when checking for existing rows or deleting them.
     */
    private static final String VALUE_SERVNAME = "IHRCSDataPermissionService";
    private static final String VALUE_SERVFACTORY =  "kd.hrmp.hrcs.servicehelper.ServiceFactory";

    /**
     * 新增HR云，已存在时不处理
     * @param cloudDyn
     */
    public static void addHRCloud(DynamicObject cloudDyn) {
        // Needs a non-null object with a non-empty id and number, otherwise nothing happens. The
        // new row reuses the source id, so the lookup by id below finds it on later calls.
        if (cloudDyn != null && HRStringUtils.isNotEmpty(cloudDyn.getString("id")) && HRStringUtils.isNotEmpty(cloudDyn.getString("number"))) {
            HRBaseServiceHelper cloudServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_HRCLOUD);
            QFilter idQFilter = new QFilter("id", QCP.equals, cloudDyn.getString("id"));
            // Only existence matters here; any non-null result means the cloud is already copied.
            DynamicObject dynamicObject= cloudServiceHelper.queryOne("number",new QFilter[]{idQFilter});
            if (dynamicObject != null){
              return;
            }
            DynamicObject hrCloudDyn = cloudServiceHelper.generateEmptyDynamicObject(ENTITY_NUMBER_HRCLOUD);
            hrCloudDyn.set("id", cloudDyn.getString("id"));
            hrCloudDyn.set("number", cloudDyn.getString("number"));
            cloudServiceHelper.saveOne(hrCloudDyn);
        }
    }

    /**
     * 批量新增HR云
     *
     * @param cloudList
     */
    private static void addHRCloud(List<DynamicObject> cloudList) {
        // No existence check is made; callers must pass only clouds not yet in hrcs_hrcloud, as
        // syncHrCloud does by removing the ids that already exist.
        if (cloudList != null && cloudList.size() > 0) {
            HRBaseServiceHelper cloudServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_HRCLOUD);
            List<DynamicObject> hrCloudList = new ArrayList<>(10);
            cloudList.forEach(item -> {
                DynamicObject hrCloudDyn = cloudServiceHelper.generateEmptyDynamicObject(ENTITY_NUMBER_HRCLOUD);
                hrCloudDyn.set("id", item.getString("id"));
                hrCloudDyn.set("number", item.getString("number"));
                hrCloudList.add(hrCloudDyn);
            });
            // One save for the whole batch; the guard above skips the call for a null or empty
            // list.
            cloudServiceHelper.save(hrCloudList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 删除HR云
     * @param id
     */
    public static void deleteHRCloud(String id){
        // A null or empty id makes this a no-op.
        if (HRStringUtils.isNotEmpty(id)){
            HRBaseServiceHelper cloudServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_HRCLOUD);
            cloudServiceHelper.deleteOne(id);
        }
    }

    /**
     * 批量删除HR云
     * @param idSet
     */
    public static void deleteHRCloud(Set<String> idSet){
        // A null or empty set is a no-op; otherwise every element is passed as a row id in a
        // single delete.
        if (idSet != null && idSet.size() > 0){
            HRBaseServiceHelper cloudServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_HRCLOUD);
            cloudServiceHelper.delete(idSet.toArray(new String[0]));
        }
    }

    /**
     * 为应用新增自定义权限服务，已存在时不处理
     * @param appDyn
     */
    public static void addSysCloudApp(DynamicObject appDyn) {

        // Requires a non-empty app id.
        if (appDyn != null && HRStringUtils.isNotEmpty(appDyn.getString("id"))){

            HRBaseServiceHelper custPermServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_PERM_CUSTPERMSERV);
            QFilter appQFilter = new QFilter(KEY_FIELD_APP, QCP.equals, appDyn.getString("id"));
            QFilter servappQFilter = new QFilter(KEY_FIELD_SERVAPP, QCP.equals, VALUE_APPID_HRCS);
            QFilter servnameQFilter = new QFilter(KEY_FIELD_SERVNAME, QCP.equals, VALUE_SERVNAME);

            // Existence is tested on the full triple, so an app that already has other custom
            // permission services still gets this one added.
            if(!custPermServiceHelper.isExists(new QFilter[]{appQFilter,servappQFilter,servnameQFilter})){
                custPermServiceHelper.saveOne(getCustPermDyn(appDyn.getString("id")));
            }
        }
    }

    /**
     * 构建自定义权限服务对象
     * @param appid
     * @return
     */
    private static DynamicObject getCustPermDyn(String appid) {
        // Builds an unsaved row; callers save it either singly or in a batch. The isskip and isand
        // flags are fixed at "0" and "1".
        HRBaseServiceHelper custPermServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_PERM_CUSTPERMSERV);
        DynamicObject custPermServ = custPermServiceHelper.generateEmptyDynamicObject(ENTITY_NUMBER_PERM_CUSTPERMSERV);
        custPermServ.set(KEY_FIELD_SERVFACTORY, VALUE_SERVFACTORY);
        custPermServ.set(KEY_FIELD_SERVNAME, VALUE_SERVNAME);
        custPermServ.set(KEY_FIELD_ISSKIP, "0");
        custPermServ.set(KEY_FIELD_ISAND, "1");
        custPermServ.set(KEY_FIELD_APP, appid);
        custPermServ.set(KEY_FIELD_SERVAPP, VALUE_APPID_HRCS);
        return custPermServ;
    }

    /**
     * 批量新增自定义权限服务
     * @param appList
     */
    private static void addSysCloudApp(List<DynamicObject> appList) {
        // Like the batch cloud add, this does no existence check; syncCustPermServ passes only
        // apps that have no row yet.
        if (appList != null && appList.size() > 0){
            HRBaseServiceHelper custPermServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_PERM_CUSTPERMSERV);
            List<DynamicObject> custPermList = new ArrayList<>(10);
            appList.forEach(item-> custPermList.add(getCustPermDyn(item.getString("id"))));
            custPermServiceHelper.save(custPermList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 根据云id删除其下应用对应的自定义权限服务
     * @param cloudId
     */
    public static void deletePermCusmServByCloud(String cloudId) {
        // Finds the cloud app rows whose app belongs to the given cloud through app.bizcloud.id.
        // It collects their app ids and deletes only the permission rows created for those apps;
        // if no cloud app rows match, nothing is deleted.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_CLOUD_APP);
        DynamicObject[] dyns = serviceHelper.query("app,app.id,app.number",new QFilter[]{new QFilter("app.bizcloud.id", QCP.equals,cloudId)});
        if (dyns != null && dyns.length > 0) {
            List<String> idList = new ArrayList<>(dyns.length);
            Arrays.stream(dyns).forEach(item-> {
                // Rows without an app reference add no id.
                if(item != null && item.getDynamicObject("app") != null) {
                    idList.add(item.getDynamicObject("app").getString("id"));
                }
            });
            //删除
            QFilter appQFilter = new QFilter(KEY_FIELD_APP, QCP.in, idList);
            QFilter servappQFilter = new QFilter(KEY_FIELD_SERVAPP, QCP.equals, VALUE_APPID_HRCS);
            QFilter servnameQFilter = new QFilter(KEY_FIELD_SERVNAME, QCP.equals, VALUE_SERVNAME);
            HRBaseServiceHelper custPermServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_PERM_CUSTPERMSERV);
            // servapp and servname narrow the delete to this helper's service, so other permission
            // services of the same apps survive.
            custPermServiceHelper.deleteByFilter(new QFilter[]{appQFilter,servappQFilter,servnameQFilter});
        }
    }

    /**
     * 删除应用对应的自定义权限服务
     * @param idList
     */
    public static void deletePermCusmServByApp(List<String> idList) {
        // A null or empty list does nothing; otherwise it deletes this helper's permission rows
        // for all listed app ids in one call.
        if (idList != null && idList.size() > 0) {
            HRBaseServiceHelper custPermServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_PERM_CUSTPERMSERV);
            QFilter appQFilter = new QFilter(KEY_FIELD_APP, QCP.in, idList);
            QFilter servappQFilter = new QFilter(KEY_FIELD_SERVAPP, QCP.equals, VALUE_APPID_HRCS);
            QFilter servnameQFilter = new QFilter(KEY_FIELD_SERVNAME, QCP.equals, VALUE_SERVNAME);
            custPermServiceHelper.deleteByFilter(new QFilter[]{appQFilter,servappQFilter,servnameQFilter});
        }
    }

    /**
     * Returns the id of the app referenced by each hbss_cloud_app row whose id is in the list, and
     * skips rows without an app. Null or empty input, or no matching rows, gives an empty list;
     * the result is never null.
     */
    public static List<String> getCloudIdListByCloudAppIds(List<Long> cloudAppIdList) {
        List<String> result = new ArrayList<>(10);
        if (cloudAppIdList != null && cloudAppIdList.size() > 0) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_CLOUD_APP);
            DynamicObject[] cloudApps = serviceHelper.query("app,app.id,app.number",new QFilter[]{new QFilter("id", QCP.in,cloudAppIdList)});
            if (cloudApps == null || cloudApps.length == 0){
                return result;
            }

            Arrays.stream(cloudApps).forEach(item-> {
                if(item != null && item.getDynamicObject("app") != null){
                    result.add(item.getDynamicObject("app").getString("id"));
                }
            });
        }
        return result;
    }

    /**
     * 同步HR云及自定义权限服务
     */
    public static void syncHrCloudApp(){
        // Cloud sync runs first. An exception there skips the permission sync, and any exception
        // is only logged, so callers never see a failure.
        try{
            logger.info("begin sync hr cloud");
            syncHrCloud();
            logger.info("begin sync custperm");
            syncCustPermServ();
            logger.info("syncHrCloudApp finished");
        }catch (Exception exp){
            logger.error(exp);
        }
    }

    /**
     * HR云同步
     */
    private static void syncHrCloud() {
        HRBaseServiceHelper cloudServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_HBSSCLOUD);
        // A null filter reads every hbss_cloud row.
        DynamicObject[] clouds = cloudServiceHelper.query("cloud,cloud.id,cloud.number",null);
        Map<String,DynamicObject> cloudMap = new HashMap<>(16);
        if (clouds != null && clouds.length > 0){
            Arrays.stream(clouds).forEach(item->{
                DynamicObject cloudDyn = item.getDynamicObject(KEY_FIELD_CLOUD);
                if (cloudDyn != null){
                    // Keyed by cloud id; several rows pointing to the same cloud collapse into one
                    // entry.
                    cloudMap.put(cloudDyn.getString("id"),cloudDyn);
                }
            });
        }
        HRBaseServiceHelper hrcsCloudServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_HRCLOUD);
        clouds = hrcsCloudServiceHelper.query("id,number",null);
        Set<String> hrcsCloudSet = new HashSet<>(16);
        if (clouds != null && clouds.length > 0){
            Arrays.stream(clouds).forEach(item->{
                if (item != null){
                    hrcsCloudSet.add(item.getString("id"));
                }
            });
        }
        // keySet is a live view, so removeAll also drops those entries from cloudMap. That is
        // harmless because only the remaining keys are looked up afterwards. Example: source ids
        // {A, B, C} and existing {B} leave {A, C} to add.
        Set<String> needAddSet = cloudMap.keySet();
        needAddSet.removeAll(hrcsCloudSet);
        addHRCloud(getDynamicObjectList(needAddSet,cloudMap));
    }

    /**
     * Maps each id to its stored object, in the set's iteration order.
     */
    private static List<DynamicObject> getDynamicObjectList(Set<String> needAddSet, Map<String, DynamicObject> dynamicObjectMap) {
        List<DynamicObject> dynamicObjectList = new ArrayList<>(10);
        needAddSet.forEach(item->dynamicObjectList.add(dynamicObjectMap.get(item)));
        return dynamicObjectList;
    }

    /**
     * 同步应用对应的自定义权限服务
     */
    private static void syncCustPermServ() {
        HRBaseServiceHelper appServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_CLOUD_APP);
        // Every cloud app row, with no filter.
        DynamicObject[] apps = appServiceHelper.query("app,app.id,app.number",null);
        Map<String,DynamicObject> appMap = new HashMap<>(16);
        if (apps != null && apps.length > 0){
            Arrays.stream(apps).forEach(item->{
                DynamicObject dyn = item.getDynamicObject(KEY_FIELD_APP);
                if (dyn != null){
                    appMap.put(dyn.getString("id"),dyn);
                }
            });
        }
        HRBaseServiceHelper custPermServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER_PERM_CUSTPERMSERV);
        QFilter servappQFilter = new QFilter(KEY_FIELD_SERVAPP, QCP.equals, VALUE_APPID_HRCS);
        QFilter servnameQFilter = new QFilter(KEY_FIELD_SERVNAME, QCP.equals, VALUE_SERVNAME);
        // Reads only the permission rows this helper manages, to learn which apps already have
        // one.
        apps = custPermServiceHelper.query("app,app.id,app.number",new QFilter[]{servappQFilter,servnameQFilter});
        Set<String> custPermAppSet = new HashSet<>(16);
        if (apps != null && apps.length > 0){
            Arrays.stream(apps).forEach(item->{
                DynamicObject dyn = item.getDynamicObject(KEY_FIELD_APP);
                if (dyn != null){
                    custPermAppSet.add(dyn.getString("id"));
                }
            });
        }
        // Same set difference as the cloud sync. Example: apps {1, 2} with a permission row for
        // app 2 only means a row is created for app 1.
        Set<String> needAddSet = appMap.keySet();
        needAddSet.removeAll(custPermAppSet);
        addSysCloudApp(getDynamicObjectList(needAddSet,appMap));
    }
}
