/*
 * Tests of the scheduled task HrBuSyncTask in both modes: child views synced to the org service,
 * and roots added to version views with the schedule stopped once every view has one.
 */
package kd.hr.hbss.bussiness.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.org.model.OrgParam;
import kd.bos.standin.EntityStore;
import kd.bos.standin.OrgCalls;
import kd.bos.standin.StandInDB;
import kd.hr.hbss.StandInTest;

class HrBuSyncTaskTest extends StandInTest {

    @Test
    void childViewsAreSyncedWithTheHrView() {
        load("/hrbu-sync-views.json");
        Map<String, Object> params = new HashMap<>();
        // The mode flag is the string "true"; the root-mode test passes an empty map instead.
        params.put("isSyncChildView", "true");
        new HrBuSyncTask().execute(RequestContext.get(), params);
        // view 21: 102 moved under 101 (its unfreeze is not sent); view 22: 101 and 102 are new
        assertEquals(Set.of("102/21/update/101", "101/22/addDuty/100", "102/22/addDuty/101"),
                OrgCalls.get("batchSyncHROrg").stream().map(HrBuSyncTaskTest::text).collect(Collectors.toSet()));
    }

    @Test
    void childViewOfMoreThan2000OrgsIsComparedAsAWhole() {
        // Child view 21 sits under view 11 and is marked visible in hbss_hrbucafunc; the loop
        // supplies the structure rows.
        StringBuilder rows = new StringBuilder("{\"hbss_hrbuca\": [{\"id\": 21, \"parent\": 11, \"enable\": \"1\", \"status\": \"C\"}],"
                + " \"hbss_hrbucafunc\": [{\"id\": 21, \"visible\": \"1\"}], \"bos_org_structure\": [");
        // The loop writes 4003 rows: even i go to view 11, odd i go to view 21, and org is 1000 +
        // i / 2, so i = 0 and i = 1 both give org 1000. That makes 2002 orgs in view 11 and 2001
        // in view 21, both over 2000.
        for (int i = 0; i <= 4002; i++) {
            // orgs 1000..3000 in both views, 3001 only in the HR view
            rows.append(i > 0 ? "," : "").append("{\"id\": ").append(i + 1).append(", \"view\": ").append(i % 2 == 0 ? 11 : 21)
                    .append(", \"org\": ").append(1000 + i / 2).append(", \"parent\": 1, \"enable\": \"1\"}");
        }
        EntityStore.load(rows.append("]}").toString());
        Map<String, Object> params = new HashMap<>();
        params.put("isSyncChildView", "true");
        new HrBuSyncTask().execute(RequestContext.get(), params);
        // Every row has parent 1, so the orgs present in both views give no call, and org 3001 is
        // the single addDuty, under parent 1.
        assertEquals("[3001/21/addDuty/1]", OrgCalls.get("batchSyncHROrg").stream().map(HrBuSyncTaskTest::text)
                .collect(Collectors.toList()).toString());
    }

    @Test
    void rootModeAddsMissingRootsAndStopsTheScheduleOnlyWhenAllViewsHaveOne() {
        load("/hrbu-sync-views.json");
        EntityStore.load("{\"hbss_hrbucafunc\": [{\"id\": 23, \"visible\": \"1\"}]}");
        // The schedule row starts with status "1". The task is expected to set it to "0" once
        // every view has a root.
        StandInDB.update("insert into T_SCH_SCHEDULE (FID, FNUMBER, FSTATUS) values (?, ?, ?)",
                new Object[] {"hrbu-sync", "hbss_hrbu_syncroot_SKDP_S", "1"});
        // The finally removes the schedule row even when an assertion fails.
        try {
            new HrBuSyncTask().execute(RequestContext.get(), new HashMap<>());
            assertEquals("[100/23/addDuty/0]", OrgCalls.get("addDutyRoot").stream().map(HrBuSyncTaskTest::text)
                    .collect(Collectors.toList()).toString());
            assertEquals("1", status());

            EntityStore.load("{\"bos_org_structure\": [{\"id\": 8, \"view\": {\"id\": 23}, \"org\": {\"id\": 100},"
                    + " \"parent\": 0, \"enable\": \"1\"}]}");
            new HrBuSyncTask().execute(RequestContext.get(), new HashMap<>());
            // There is still one call in total, so the second run adds no root and then turns the
            // schedule off.
            assertEquals(1, OrgCalls.get("addDutyRoot").size());
            assertEquals("0", status());
        } finally {
            StandInDB.update("delete from T_SCH_SCHEDULE where FID = ?", new Object[] {"hrbu-sync"});
        }
    }

    private static String status() {
        // Gives null when the schedule row is absent.
        return StandInDB.query("select FSTATUS from T_SCH_SCHEDULE where FID = ?", new Object[] {"hrbu-sync"},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Renders a call as id/duty/operation/parent. For example, "101/22/addDuty/100" means org 101
     * was added under 100 in view 22.
     */
    static String text(OrgParam p) {
        return p.getId() + "/" + p.getDuty() + "/" + p.getOperationType() + "/" + p.getParentId();
    }
}
