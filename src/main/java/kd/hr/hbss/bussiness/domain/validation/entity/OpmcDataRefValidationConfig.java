/*
 * Settings for one data-reference check: the entity to search, the properties that may hold the
 * referenced id, that id, optional status values keyed by status property, and whether the check
 * is enabled (it is unless setValid(false) is called). The property list and status map are
 * modifiable so a validator can keep adding to them.
 */
package kd.hr.hbss.bussiness.domain.validation.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpmcDataRefValidationConfig {
    private final String entityName;
    private final List<String> properties;
    private final Long propertyId;
    private final Map<String, String> statusMap = new HashMap<>();
    private boolean valid = true;

    public OpmcDataRefValidationConfig(String entityName, String property, Long propertyId) {
        this.entityName = entityName;
        this.properties = new ArrayList<>();
        this.properties.add(property);
        this.propertyId = propertyId;
    }

    /**
     * Keeps the caller's list itself, so later additions go into that list.
     */
    public OpmcDataRefValidationConfig(String entityName, List<String> properties, Long propertyId) {
        this.entityName = entityName;
        this.properties = properties != null ? properties : new ArrayList<>();
        this.propertyId = propertyId;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<String> getProperties() {
        return properties;
    }

    public Long getPropertyId() {
        return propertyId;
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
