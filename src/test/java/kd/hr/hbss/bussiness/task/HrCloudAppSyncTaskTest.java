/*
 * Test of the scheduled HR cloud / app permission sync: it creates only the missing hrcs_hrcloud
 * and perm_custompermserv rows.
 */
package kd.hr.hbss.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;
import kd.hr.hbss.StandInTest;

class HrCloudAppSyncTaskTest extends StandInTest {

    @Test
    void syncCreatesOnlyMissingHrCloudAndPermissionRows() {
        load("/cloud-data.json");
        new HrCloudAppSyncTask().execute(RequestContext.get(), new HashMap<>());
        // Exactly two cloud rows are expected, given as id:number pairs.
        assertEquals(List.of("C_HR:HR", "C_SWC:SWC"), EntityStore.select("hrcs_hrcloud", "", null, "id", 0).stream()
                .map(row -> row.getString("id") + ":" + row.getString("number")).toList());
        List<DynamicObject> perms = EntityStore.select("perm_custompermserv", "",
                new QFilter[] {new QFilter("servname", "=", "IHRCSDataPermissionService")}, "app", 0);
        assertEquals(List.of("A1", "A2", "A3"), perms.stream().map(row -> row.getString("app")).toList());
        // The third row, A3, is taken as the one the sync created. Its expected fields are servapp
        // hrcs, the service factory class, isskip 0 and isand 1.
        DynamicObject added = perms.get(2);
        assertEquals("hrcs:kd.hrmp.hrcs.servicehelper.ServiceFactory:0:1", added.getString("servapp") + ":"
                + added.getString("servfactory") + ":" + added.getString("isskip") + ":" + added.getString("isand"));
        // Counting every service name there are four rows, so one row of another service exists
        // besides A1 to A3.
        assertEquals(4, EntityStore.select("perm_custompermserv", "", null, null, 0).size());
    }
}
