// Stand-in for the platform: saves rows to the in-memory entity store under their own entity.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.EntityStore;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            EntityStore.save(row.getEntityNumber(), row);
        }
        return rows;
    }
}
