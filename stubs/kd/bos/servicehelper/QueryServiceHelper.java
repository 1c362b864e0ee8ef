// Stand-in for the platform: asks the in-memory entity store whether a row with the given id exists.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;

public class QueryServiceHelper {

    public static boolean exists(String entityName, Object pk) {
        return !EntityStore.select(entityName, "id", new QFilter[] {new QFilter("id", "=", pk)}, null, 1).isEmpty();
    }
}
