// Stand-in for the platform: loads and creates business data rows in the in-memory entity store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;

public class BusinessDataServiceHelper {

    /**
     * This stub queries the store on each call and keeps no cache, unlike the platform.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        EntityStore.select(entityName, fields, filters, null, 0).forEach(row -> rows.put(row.get("id"), row));
        return rows;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters, String orderBy, int top) {
        return EntityStore.select(entityName, fields, filters, orderBy, top).toArray(new DynamicObject[0]);
    }
}
