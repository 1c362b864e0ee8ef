/*
 * Checks whether records of an entity refer to a given id through one or more properties,
 * optionally limited to given status values. A caller builds a validator from the entity name,
 * properties and id, and may chain addProperty, addStatus and setValid to fill the one config
 * object. It then calls validateDataReference. That call returns false without querying when the
 * config is disabled or the id or property list is unusable. Otherwise it picks the plain or the
 * status-filtered query of OpmcDataValidationService.
 */
package kd.hr.hbss.bussiness.domain.validation.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.hr.hbss.bussiness.domain.validation.entity.OpmcDataRefValidationConfig;
import kd.hr.hbss.bussiness.domain.validation.service.OpmcDataValidationService;

/**
 * @Description 数据引用校验入口
 **/
public class OpmcDataValidator {

    private final OpmcDataRefValidationConfig config;

    public OpmcDataValidator(OpmcDataRefValidationConfig config) {
        this.config = config;
    }

    public static OpmcDataValidator build(String entityName, String property, Long propertyId) {
        return new OpmcDataValidator(new OpmcDataRefValidationConfig(entityName, property, propertyId));
    }

    public static OpmcDataValidator build(String entityName, List<String> properties, Long propertyId) {
        return new OpmcDataValidator(new OpmcDataRefValidationConfig(entityName, properties, propertyId));
    }

    /**
     * Appends to the list the config itself holds, so that list must be modifiable or this call
     * throws.
     */
    public OpmcDataValidator addProperty(String property) {
        config.getProperties().add(property);
        return this;
    }

    /**
     * The varargs array is wrapped and its elements copied into the config's list, so changing the
     * array afterwards does not touch the config.
     */
    public OpmcDataValidator addProperties(String... properties) {
        config.getProperties().addAll(Arrays.asList(properties));
        return this;
    }

    public OpmcDataValidator addProperties(List<String> properties) {
        config.getProperties().addAll(properties);
        return this;
    }

    /**
     * The status map holds one value per property, so a second call with the same statusProp
     * replaces the earlier value rather than adding to it.
     */
    public OpmcDataValidator addStatus(String statusProp, String statusValue) {
        config.getStatusMap().put(statusProp, statusValue);
        return this;
    }

    public OpmcDataValidator addStatus(Map<String, String> statusPropMap) {
        config.getStatusMap().putAll(statusPropMap);
        return this;
    }

    public OpmcDataValidator setValid(boolean valid) {
        config.setValid(valid);
        return this;
    }

    /**
     * An id of null, 0 or a negative number, or an empty property list, also gives false, so false
     * alone does not show whether a query ran.
     */
    public boolean validateDataReference() {

        //校验未启用时直接返回false
        if (!config.getValid()) {
            return false;
        }

        List<String> properties = config.getProperties();
        Map<String, String> statusMap = config.getStatusMap();
        Long propertyId = config.getPropertyId();
        String entityName = config.getEntityName();
        // 参数无效时视为引用关系不存在，返回false
        if (propertyId == null || propertyId <= 0 || properties.isEmpty()) {
            return false;
        }
        // With no status entries only existence is checked; after addStatus("status", "C") the
        // status-filtered query is used instead.
        if (statusMap == null || statusMap.isEmpty()) {
            return OpmcDataValidationService.queryDataExistence(entityName, properties, propertyId);
        } else {
            return OpmcDataValidationService.queryDataExistenceWithStatus(entityName, properties, propertyId, statusMap);
        }

    }

}
