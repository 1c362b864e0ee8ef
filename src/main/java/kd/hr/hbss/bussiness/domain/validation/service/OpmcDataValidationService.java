/*
 * Checks whether a record id is still referenced from another entity, and reads the data-reference
 * validation settings that name the entities to check. Every queryDataExistence and
 * queryDataExistenceWithStatus overload funnels into the list-plus-map form. That form ORs the
 * reference fields together, optionally ANDs in an OR of status conditions, and asks
 * HRBaseServiceHelper.isExists on the named entity. getDataRefValidationCfgMap reads the valid
 * pbs_datarefvalidcfg rows for one configured entity and groups them by referenced entity. All
 * methods are static and share no state.
 */
package kd.hr.hbss.bussiness.domain.validation.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OpmcDataValidationService {

    /**
     * 校验数据在参考实体中是否被引用
     *
     * @param entityName 实体编号
     * @param property   实体属性
     * @param propertyId 实体属性值
     * @return 若被引用返回true，反之返回false
     */
    public static boolean queryDataExistence(String entityName, String property, Long propertyId) {
        // Wraps the single field in a one-element list so the list overload does the work.
        return queryDataExistence(entityName, Collections.singletonList(property), propertyId);
    }

    /**
     * 校验数据在参考实体中是否被引用
     *
     * @param entityName 实体编号
     * @param properties 实体属性列表
     * @param propertyId 实体属性值
     * @return 若被引用返回true，反之返回false
     */
    public static boolean queryDataExistence(String entityName, List<String> properties, Long propertyId) {
        // A null status map means no status condition, so only the reference fields decide the
        // result.
        return queryDataExistenceWithStatus(entityName, properties, propertyId, null);
    }

    /**
     * 校验数据在参考实体中是否被引用
     *
     * @param entityName  实体编号
     * @param property    实体属性
     * @param propertyId  实体属性值
     * @param statusProp  状态属性
     * @param statusValue 状态属性值
     * @return 若被引用返回true，反之返回false
     */
    public static boolean queryDataExistenceWithStatus(String entityName, String property, Long propertyId, String statusProp, String statusValue) {
        // Builds a one-entry map, so a record counts only if it matches the id and also this one
        // status value.
        Map<String, String> statusPropMap = new HashMap<>(1);
        statusPropMap.put(statusProp, statusValue);
        return queryDataExistenceWithStatus(entityName, Collections.singletonList(property), propertyId, statusPropMap);
    }

    /**
     * 校验数据在参考实体中是否被引用
     *
     * @param entityName    实体编号
     * @param property      实体属性
     * @param propertyId    实体属性值
     * @param statusPropMap 状态属性与状态属性值map
     * @return 若被引用返回true，反之返回false
     */
    public static boolean queryDataExistenceWithStatus(String entityName, String property, Long propertyId, Map<String, String> statusPropMap) {
        return queryDataExistenceWithStatus(entityName, Collections.singletonList(property), propertyId, statusPropMap);
    }

    /**
     * 校验数据在参考实体中是否被引用
     *
     * @param entityName    实体编号
     * @param properties    实体属性列表
     * @param propertyId    实体属性值
     * @param statusPropMap 状态属性与状态属性值map
     * @return 若被引用返回true，反之返回false
     */
    public static boolean queryDataExistenceWithStatus(String entityName, List<String> properties, Long propertyId, Map<String, String> statusPropMap) {
        // A null or empty field list cannot match anything, so false is returned without a query.
        if (properties == null || properties.isEmpty()) {
            return false;
        }
        QFilter propsQFilter = null;
        // Each field adds an OR term with the same id. For fields a and b and id 7, the filter
        // reads a = 7 OR b = 7.
        for (String property : properties) {
            if (propsQFilter == null) {
                propsQFilter = new QFilter(property, QCP.equals, propertyId);
            } else {
                propsQFilter.or(property, QCP.equals, propertyId);
            }
        }

        // Status entries are also ORed among themselves. For example, {status: "A", enable: "1"}
        // gives status = A OR enable = 1, and that group is then ANDed with the field group.
        if (statusPropMap != null && !statusPropMap.isEmpty()) {
            QFilter statusQFilter = null;
            for (Map.Entry<String, String> entry : statusPropMap.entrySet()) {
                String statusName = entry.getKey();
                String statusValue = entry.getValue();

                if (statusQFilter == null) {
                    statusQFilter = new QFilter(statusName, QCP.equals, statusValue);
                } else {
                    statusQFilter.or(statusName, QCP.equals, statusValue);
                }
            }

            if (propsQFilter == null) {
                return false;
            }

            // The field group and the status group are joined by AND into one filter, so a
            // referencing row must satisfy both.
            QFilter qFilter = propsQFilter.and(statusQFilter);
            return new HRBaseServiceHelper(entityName).isExists(qFilter);
        }

        // Without status conditions, a reference in any listed field counts.
        return new HRBaseServiceHelper(entityName).isExists(propsQFilter);
    }

    /**
     * 获取数据引用校验配置Map
     *
     * @param objectEntity 配置对象实体
     * @return 数据引用校验配置Map，Key：参照实体，Value:对应参照实体的校验配置
     */
    public static Map<String, List<DynamicObject>> getDataRefValidationCfgMap(String objectEntity) {
        // If bos_entityinfo has no pbs_datarefvalidcfg entry, an empty map is returned and callers
        // find no checks to run.
        boolean isEntityExist = QueryServiceHelper.exists("bos_entityinfo", "pbs_datarefvalidcfg");
        if (!isEntityExist)
            return new HashMap<>(1);

        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("pbs_datarefvalidcfg");
        QFilter qFilter1 = new QFilter("entity", QCP.equals, objectEntity);
        QFilter qFilter2 = new QFilter("isvalid",QCP.equals,Boolean.TRUE);
        // Loads full config rows whose entity equals objectEntity and whose isvalid is true; both
        // filters must hold.
        DynamicObject[] dynamicObjects = configHelper.loadDynamicObjectArray(new QFilter[]{qFilter1, qFilter2});
        // LinkedHashMap keeps the referenced entities in the order their first config row was
        // loaded.
        Map<String, List<DynamicObject>> resultMap = new LinkedHashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String refEntity = dynamicObject.getString("refentity");
            // Rows that share a refentity go into one list. For example, two rows for epa_activity
            // and one for epa_calibgroup give two keys, with lists of size 2 and 1.
            List<DynamicObject> refEntityList = resultMap.getOrDefault(refEntity, new ArrayList<>(4));
            refEntityList.add(dynamicObject);
            resultMap.put(refEntity, refEntityList);
        }

        return resultMap;
    }
}
