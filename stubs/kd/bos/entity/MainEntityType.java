// Stand-in for the platform: an entity's metadata (table alias, display name, fields) as given in the data file.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType {

    private final String alias;
    private final LocaleString displayName;
    private final Map<String, DynamicProperty> fields = new LinkedHashMap<>();

    public MainEntityType(String alias, String displayName, Map<String, DynamicProperty> fields) {
        this.alias = alias;
        this.displayName = new LocaleString(displayName);
        this.fields.putAll(fields);
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public Map<String, ? extends IDataEntityProperty> getFields() {
        return fields;
    }

    public DynamicProperty getProperty(String name) {
        return fields.get(name);
    }
}
