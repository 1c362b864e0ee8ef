/*
 * Tests of the HR cloud / app permission helpers: the single adds skip existing rows, the deletes
 * touch only this service's rows, and cloud app ids map to their app ids.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.EntityStore;
import kd.hr.hbss.StandInTest;

class HRCloudAppServiceHelperTest extends StandInTest {

    /**
     * Builds a row with only an id and a number, the input the single-add helpers take.
     */
    private static DynamicObject row(String id, String number) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        row.set("number", number);
        return row;
    }

    /**
     * Lists every row of the entity sorted by id. Rows with an app render as app:servname
     * (permission rows), and the others as id:number (cloud rows).
     */
    private static List<String> rows(String entity) {
        return EntityStore.select(entity, "", null, "id", 0).stream()
                .map(r -> r.getString("app") == null ? r.getString("id") + ":" + r.getString("number")
                        : r.getString("app") + ":" + r.getString("servname")).toList();
    }

    @Test
    void singleAddsSkipExistingRows() {
        load("/cloud-data.json");
        // C_HR already exists, so its number stays HR and CHANGED is not written.
        HRCloudAppServiceHelper.addHRCloud(row("C_HR", "CHANGED"));
        HRCloudAppServiceHelper.addHRCloud(row("C_NEW", "NEW"));
        assertEquals(List.of("C_HR:HR", "C_NEW:NEW"), rows("hrcs_hrcloud"));
        // A3 already holds a row for another service, as the delete test below shows, yet it still
        // gains an IHRCSDataPermissionService row, so the skip check is on app and service
        // together.
        HRCloudAppServiceHelper.addSysCloudApp(row("A1", null));
        HRCloudAppServiceHelper.addSysCloudApp(row("A3", null));
        List<String> perms = rows("perm_custompermserv");
        assertEquals(4, perms.size());
        assertTrue(perms.contains("A3:IHRCSDataPermissionService"));
    }

    @Test
    void deletePermCusmServByCloudRemovesOnlyThisServiceOfThatCloudsApps() {
        load("/cloud-data.json");
        // A1's row for this service is removed, while A3's row for another service and A2's row,
        // which belongs to another cloud, remain.
        HRCloudAppServiceHelper.deletePermCusmServByCloud("C_HR");
        assertEquals(List.of("A3:Other", "A2:IHRCSDataPermissionService"), rows("perm_custompermserv"));
    }

    @Test
    void deletesByAppAndByCloudId() {
        load("/cloud-data.json");
        // Only this service's rows are removed: A2's row goes, and A3's row for another service
        // stays.
        HRCloudAppServiceHelper.deletePermCusmServByApp(List.of("A2", "A3"));
        assertEquals(List.of("A1:IHRCSDataPermissionService", "A3:Other"), rows("perm_custompermserv"));
        HRCloudAppServiceHelper.addHRCloud(row("C_NEW", "NEW"));
        // deleteHRCloud takes either a single id or a set of ids; each call removes just the
        // clouds named.
        HRCloudAppServiceHelper.deleteHRCloud("C_HR");
        assertEquals(List.of("C_NEW:NEW"), rows("hrcs_hrcloud"));
        HRCloudAppServiceHelper.deleteHRCloud(Set.of("C_NEW"));
        assertTrue(rows("hrcs_hrcloud").isEmpty());
    }

    @Test
    void getCloudIdListByCloudAppIdsGivesTheirAppIds() {
        load("/cloud-data.json");
        // The results are sorted because their order is not fixed. Cloud app ids 1 and 3 map to
        // apps A1 and A3.
        assertEquals(List.of("A1", "A3"), HRCloudAppServiceHelper.getCloudIdListByCloudAppIds(List.of(1L, 3L)).stream().sorted().toList());
        // A null list gives an empty result rather than an exception.
        assertTrue(HRCloudAppServiceHelper.getCloudIdListByCloudAppIds(null).isEmpty());
    }
}
