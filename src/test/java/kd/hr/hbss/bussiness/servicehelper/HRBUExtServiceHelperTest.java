/*
 * Tests of the org-structure reads of HRBUExtServiceHelper: view and parent lookups, org flags
 * copied into a form model, structure queries, new view rows, hbss_hrbuca lookups, sub-org and
 * org info reads, and view roots.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.EntityStore;
import kd.hr.hbss.StandInTest;
import kd.hr.hbss.common.model.OrgInfo;

class HRBUExtServiceHelperTest extends StandInTest {

    @Test
    void viewAndParentLookups() {
        load("/hrbu-sync-views.json");
        // An unknown view id gives an empty string rather than null.
        assertEquals("21/", HRBUExtServiceHelper.getViewNumberById(21L) + "/" + HRBUExtServiceHelper.getViewNumberById(9L));
        // An unknown view number gives 0.
        assertEquals("21/0", HRBUExtServiceHelper.getViewIdByNumberId("21") + "/" + HRBUExtServiceHelper.getViewIdByNumberId("9"));
        // the parent always comes from the HR view (in view 21 the parent of 102 is 100)
        assertEquals(101L, HRBUExtServiceHelper.getBosOrgStructureParentId(102L).getLong("parent"));
    }

    @Test
    void bosOrgFlagsAreCopiedIntoTheModel() {
        // Only fishr and fishrssc are set on org 100.
        EntityStore.load("{\"bos_org\": [{\"id\": 100, \"fishr\": \"1\", \"fishrssc\": \"0\"}]}");
        Map<String, Object> model = new HashMap<>();
        // setModelValue writes through the put callback it is given. The size of 18 shows it
        // writes a fixed set of keys, and flags missing on the org, such as fishrod, go in as
        // null.
        HRBUExtServiceHelper.setModelValue(model::put, HRBUExtServiceHelper.getBosOrgById(100L));
        assertEquals("18/1/0/null", model.size() + "/" + model.get("fishr") + "/" + model.get("fishrssc") + "/" + model.get("fishrod"));
    }

    @Test
    void structureReadsByViewByOrgAndByBoth() {
        load("/hrbu-sync-views.json");
        // Rows come back in org order: 100, 101, 102.
        assertEquals("[100, 101, 102]", orgs(HRBUExtServiceHelper.getAllBosOrgStructureByView(21L)));
        // Keys are built as the view number, then "!", then the org id.
        assertEquals(Set.of("21!101", "21!102"), HRBUExtServiceHelper.getBosOrgStructByBosOrg(List.of("21"), List.of(101L, 102L)).keySet());
        // Org 102 has one row in each requested view; with "desc" the row of view 11 comes before
        // that of view 21.
        assertEquals("[11, 21]", Arrays.stream(HRBUExtServiceHelper.getAllBosOrgStructureByViewsAndStructures(
                List.of(11L, 21L), List.of(102L), "desc")).map(dy -> dy.getString("view.id")).collect(Collectors.toList()).toString());
        // In view 11 the structure ids 2 and 6 come back as they are, while in view 21 the same
        // ids map to org ids 101 and 102.
        assertEquals("[2, 6]", HRBUExtServiceHelper.transferOrgStructId2OrgId(List.of(2L, 6L), 11L).toString());
        assertEquals("[101, 102]", HRBUExtServiceHelper.transferOrgStructId2OrgId(List.of(2L, 6L), 21L).toString());
    }

    @Test
    void newViewRowsWhoseParentIsOutsideTheSetHangUnderTheViewRoot() {
        load("/hrbu-sync-views.json");
        // With no root given, org 102, whose parent is not in the requested set, is hung under the
        // view root 100.
        DynamicObject[] rows = HRBUExtServiceHelper.setBosViewDys(new Object[] {102L}, "31", 11L, null);
        assertEquals("100/31/102", rows[0].get("parentorg") + "/" + rows[0].get("viewnumber") + "/" + rows[0].getLong("bosorgstructure.org.id"));
        // With root 9, org 101 hangs under 9 because its parent is outside the set, while 102
        // keeps 101 as its parent because 101 is in the set.
        rows = HRBUExtServiceHelper.setBosViewDys(new Object[] {101L, 102L}, "31", 11L, 9L);
        assertEquals("{101=9, 102=101}", Arrays.stream(rows).collect(Collectors.toMap(
                dy -> dy.getLong("bosorgstructure.org.id"), dy -> dy.get("parentorg"), (a, b) -> a, TreeMap::new)).toString());
        // An org with no structure row gives null, not an empty array.
        assertNull(HRBUExtServiceHelper.setBosViewDys(new Object[] {999L}, "31", 11L, null));
    }

    @Test
    void hrBuCaLookups() {
        load("/hrbu-sync-views.json");
        // The hbss_hrbuca row 21 has 11 as its parent.
        assertEquals(11L, HRBUExtServiceHelper.getHrBuCaDyById(21L).getLong("parent"));
        assertEquals("[21, 22]", Arrays.stream(HRBUExtServiceHelper.getBosChildViewDyByFinalParentViewId(11L))
                .map(dy -> dy.getString("id")).sorted().collect(Collectors.toList()).toString());
        assertEquals("[11]", HRBUExtServiceHelper.getSyncViewControlFuncIds().toString());
        // Unlike the rows read just above, the child view ids include 11 itself.
        assertEquals("[11, 21, 22]", HRBUExtServiceHelper.getChildViewIds(11L).stream().sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void subOrgsSearchDescendantsOnlyOfOrgsWhoseParentIsNotAsked() {
        // 102 hangs under 101 but its long number does not: its own descendants are not searched
        EntityStore.load("{\"hbss_hrbucafunc\": [{\"id\": 21, \"visible\": \"1\"}], \"bos_org_structure\": ["
                + row(1, 101, 100, "S") + "," + row(2, 103, 101, "S!E") + "," + row(3, 102, 101, "F") + "," + row(4, 104, 102, "F!Z")
                + "," + row(5, 105, 103, "S!E!K") + "]}");
        // Descendants are found by long-number prefix: 101 ("S") brings in 103 and 105, while 104
        // ("F!Z") is not searched because 102's parent is asked. The asked orgs follow their
        // descendants, and each info reports view 21, the view of the rows, though 11 was asked.
        List<OrgInfo> infos = HRBUExtServiceHelper.getSubOrg(List.of(101L, 102L), 11L, true, true, null);
        assertEquals("[103/101/21, 105/103/21, 101/100/21, 102/101/21]", infos.stream()
                .map(i -> i.getOrgId() + "/" + i.getParentId() + "/" + i.getViewId()).collect(Collectors.toList()).toString());
        // 105 lies under 101 though its parent is not asked: each row comes once
        assertEquals("[103, 105, 101]", HRBUExtServiceHelper.getSubOrg(List.of(101L, 105L), 11L, true, true, null).stream()
                .map(OrgInfo::getOrgId).collect(Collectors.toList()).toString());
    }

    @Test
    void orgInfoReadsByFreezeStateAndView() {
        load("/hrbu-sync-views.json");
        // For the same org 102, getSubOrg and getOrgInfo report view 21 while getReferOrgInfo
        // reports the asked view 11.
        assertEquals("[102/21]", infos(HRBUExtServiceHelper.getSubOrg(List.of(102L), 11L, false, true, "1")));
        assertEquals("[102/11]", infos(HRBUExtServiceHelper.getReferOrgInfo(List.of(102L), 11L, "0")));
        assertEquals("[101/21, 102/21]", infos(HRBUExtServiceHelper.getOrgInfo(List.of(101L, 102L), 21L)));
    }

    @Test
    void viewRoots() {
        load("/hrbu-sync-views.json");
        // a frozen root in view 23, none in view 24
        EntityStore.load("{\"bos_org_structure\": [" + row(8, 100, 0, "G").replace("21", "23").replace("\"0\"}", "\"1\"}") + "]}");
        // View 23 is missing from the keys because its only root is frozen, and view 24 is missing
        // because it has no root.
        assertEquals(Set.of(11L, 21L), HRBUExtServiceHelper.queryAllChildrenViewRoot(Set.of(11L, 21L, 23L, 24L)).keySet());
        // The single-view lookup still returns the frozen root of view 23, and for view 24 a row
        // whose org id reads 0.
        assertEquals("100/0", HRBUExtServiceHelper.queryChildrenViewRootByViewId(23L).getLong("org.id") + "/"
                + HRBUExtServiceHelper.queryChildrenViewRootByViewId(24L).getLong("org.id"));
    }

    /**
     * Builds one view-21 structure row as JSON text, enabled and not frozen, with the parent as a
     * plain id.
     */
    private static String row(int id, int org, int parent, String longNumber) {
        return "{\"id\": " + id + ", \"view\": {\"id\": 21}, \"org\": {\"id\": " + org + "}, \"parent\": " + parent
                + ", \"longnumber\": \"" + longNumber + "\", \"enable\": \"1\", \"isfreeze\": \"0\"}";
    }

    /**
     * Renders the org ids of the rows in the order they came back.
     */
    private static String orgs(DynamicObject[] rows) {
        return Stream.of(rows).map(dy -> dy.getString("org.id")).collect(Collectors.toList()).toString();
    }

    /**
     * Sorts the rendered infos so the check does not depend on the order the helper returns.
     */
    private static String infos(List<OrgInfo> infos) {
        return infos.stream().map(i -> i.getOrgId() + "/" + i.getViewId()).sorted().collect(Collectors.toList()).toString();
    }
}
