/*
 * Tests of the org unit requests BosOrgServiceHelper builds and sends to the org service: a new HR
 * unit, the joined save/update/unfreeze batch and the new-view duties.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;
import kd.bos.standin.OrgCalls;
import kd.hr.hbss.StandInTest;

class BosOrgServiceHelperTest extends StandInTest {

    @Test
    void saveOrgUnitSendsTheHrUnitForView15AndTheHrViews() {
        load("/hrbu-sync-views.json");
        DynamicObject unit = new DynamicObject();
        unit.set("parentorg", ref(100));
        unit.set("bosorg", ref(300));
        unit.set("name", "Unit");
        // The unit is saved twice, before and after an orgpattern is set, so the two sent params
        // can be compared on their pattern id.
        BosOrgServiceHelper.saveOrgUnit(unit);
        unit.set("orgpattern", ref(7));
        BosOrgServiceHelper.saveOrgUnit(unit);

        List<OrgParam> sent = OrgCalls.get("addOrUpdate");
        OrgParam p = sent.get(0);
        // The param id is taken from bosorg (300), not from the unit, and the parent from
        // parentorg (100). The duty is 11 and the fishr property is true.
        assertEquals("300/11/100/Unit/true", p.getId() + "/" + p.getDuty() + "/" + p.getParentId() + "/" + p.getName()
                + "/" + p.getPropertyMap().get("fishr"));
        // The multi-view map holds views 11, 15, 21 and 22, each with parent 100.
        assertEquals("[11=100, 15=100, 21=100, 22=100]", p.getMultiViewMap().entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue().getParentId()).collect(Collectors.toList()).toString());
        // Without an orgpattern on the unit, the param carries pattern 4; with one, it carries
        // that id (7).
        assertEquals("4/7", sent.get(0).getOrgPatternId() + "/" + sent.get(1).getOrgPatternId());
    }

    @Test
    void saveOrUpdateOrgUnitSendsNewThenUpdatedThenUnfrozenInOneBatch() {
        load("/hrbu-sync-views.json");
        // Structures 3 and 6 are read sorted by id, so structures[1] is row 6, whose parent is
        // changed to 101 below.
        DynamicObject[] structures = EntityStore.select("bos_org_structure", "",
                new QFilter[] {new QFilter("id", "in", List.of(3, 6))}, "id", 0).toArray(new DynamicObject[0]);
        structures[1].set("parent", ref(101));
        OrgParam saved = new OrgParam();
        saved.setId(300);
        // The arguments are the params already saved, the new structures and the updated
        // structures. The expected list holds the saved param first and untouched, then an update
        // on view 11 and an unfreeze on view 21 for org 102, both with the new parent 101.
        BosOrgServiceHelper.saveOrUpdateOrgUnit(List.of(saved), new DynamicObject[] {structures[0]}, List.of(structures[1]));
        assertEquals("[300/null/null/0, 102/11/update/101, 102/21/unfreeze/101]", text(OrgCalls.get("batchSyncHROrg")));
    }

    @Test
    void addNewHrUnitSendsAddDutyForTheNewView() {
        // Three ext rows for view 31 hold orgs 201, 202 and 203.
        DynamicObject[] exts = new DynamicObject[3];
        for (int i = 0; i < exts.length; i++) {
            DynamicObject structure = new DynamicObject();
            structure.set("org", ref(201 + i));
            exts[i] = new DynamicObject();
            exts[i].set("bosorgstructure", structure);
            exts[i].set("viewnumber", "31");
        }
        // The parentorg is given as a reference row, as a plain long, or not at all; the expected
        // parents 100, 201 and 0 show that both forms are read and that a missing one becomes 0.
        exts[0].set("parentorg", ref(100));
        exts[1].set("parentorg", 201L);
        BosOrgServiceHelper.addNewHRUnit(BosOrgServiceHelper.assembleOrgParamByHrBuViewExtDy(exts));
        assertEquals("[201/31/addDuty/100, 202/31/addDuty/201, 203/31/addDuty/0]", text(OrgCalls.get("batchSyncHROrg")));
    }

    /**
     * Builds a row that holds only an id, in the shape the helpers read for a reference field.
     */
    private static DynamicObject ref(long id) {
        DynamicObject ref = new DynamicObject();
        ref.set("id", id);
        return ref;
    }

    /**
     * Renders each param as id/duty/operation/parent so a whole call list compares as one string.
     */
    private static String text(List<OrgParam> params) {
        return params.stream().map(p -> p.getId() + "/" + p.getDuty() + "/" + p.getOperationType() + "/" + p.getParentId())
                .collect(Collectors.toList()).toString();
    }
}
