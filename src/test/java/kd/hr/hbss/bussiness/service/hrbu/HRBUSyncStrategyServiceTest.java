/*
 * Tests of the org-structure comparison: syncValidate over every child view on its thread pool,
 * and the rules of compareTreeStructure for new, changed and vanished orgs.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.org.model.OrgParam;
import kd.hr.hbss.StandInTest;

class HRBUSyncStrategyServiceTest extends StandInTest {

    @Test
    void syncValidateMergesTheListsOfEveryChildView() {
        load("/hrbu-sync-views.json");
        // Both arguments are the HR view 11. The result merges the lists of every child view in
        // the loaded data.
        Map<String, List<OrgParam>> result = HRBUSyncStrategyService.syncValidate(11L, 11L);
        // Entries are formatted as id/view/operation/parent: 101 is new in view 22, 102 is updated
        // in view 21 and is new in view 22.
        assertEquals("[101/22/addDuty/100, 102/21/update/101, 102/22/addDuty/101]", sorted(result.get("all")));
        // 102 is unfrozen in view 21 only.
        assertEquals("[102/21/unfreeze/101]", sorted(result.get("unfreeze")));
        // No freeze of any kind is produced across the child views.
        assertEquals("[][][]", sorted(result.get("freeze")) + sorted(result.get("freeze2")) + sorted(result.get("freeze3")));
        // An interrupted wait fails the comparison and keeps the interrupt, rather than returning part of it.
        Thread.currentThread().interrupt();
        // The flag set before the call makes the wait on the pool fail at once.
        assertThrows(KDBizException.class, () -> HRBUSyncStrategyService.syncValidate(11L, 11L));
        // Clears the flag again so that it does not reach later tests.
        assertTrue(Thread.interrupted());
    }

    @Test
    void newOrgGetsAddDutyThenDisableAndAFreezeEntry() {
        // The old child view is empty, so every target row counts as new; the row for org 0 is
        // skipped.
        Map<String, List<OrgParam>> result = HRBUSyncStrategyService.compareTreeStructure(List.of(),
                List.of(row(5, 1, "0", "1"), row(6, 1, "1", "0"), row(0, 1, "1", "0")), 21L);
        // Org 5 is added and then disabled, since its target enable is 0; org 6 is only added.
        assertEquals("[5/21/addDuty/1, 5/21/disableDuty/1, 6/21/addDuty/1]", sorted(result.get("all")));
        // A new org that is frozen in the target goes to freeze.
        assertEquals("[5/21/freeze/1]", sorted(result.get("freeze")));
    }

    @Test
    void changedOrgsGetUpdateEnableAndFreezeOperations() {
        // Orgs 1 and 4 are the same in both lists and produce nothing.
        List<DynamicObject> old = List.of(row(1, 0, "1", "0"), row(2, 1, "1", "0"), row(3, 1, "0", "1"), row(4, 1, "1", "0"));
        List<DynamicObject> target = List.of(row(1, 0, "1", "0"), row(2, 4, "0", "1"), row(3, 1, "1", "0"), row(4, 1, "1", "0"));
        Map<String, List<OrgParam>> result = HRBUSyncStrategyService.compareTreeStructure(old, target, 21L);
        // Org 2 changed its parent from 1 to 4 and was disabled, giving update and disableDuty
        // with the new parent. Org 3 was enabled with the same parent, so it gets no update.
        assertEquals("[2/21/disableDuty/4, 2/21/update/4, 3/21/enableDuty/1]", sorted(result.get("all")));
        // Org 2, frozen in the target, goes to freeze3 with its new parent.
        assertEquals("[2/21/freeze/4]", sorted(result.get("freeze3")));
        // Org 3, unfrozen in the target, goes to unfreeze.
        assertEquals("[3/21/unfreeze/1]", sorted(result.get("unfreeze")));
    }

    @Test
    void orgGoneFromTheTargetIsFrozenUnlessAlreadyFrozen() {
        // The target is empty, so orgs 7 and 8 have vanished; org 8 is already frozen.
        Map<String, List<OrgParam>> result = HRBUSyncStrategyService.compareTreeStructure(
                List.of(row(7, 1, "1", "0"), row(8, 1, "1", "1")), List.of(), 21L);
        // Only org 7 is frozen, in freeze2, with its old parent 1.
        assertEquals("[7/21/freeze/1]", sorted(result.get("freeze2")));
        // A vanished org gives no entry in all.
        assertEquals("[]", sorted(result.get("all")));
    }

    /**
     * The org is a nested object holding its id, while the parent is a plain number. enable and
     * isfreeze are the strings 0 or 1.
     */
    private static DynamicObject row(long org, long parent, String enable, String freeze) {
        DynamicObject orgDy = new DynamicObject();
        orgDy.set("id", org);
        DynamicObject row = new DynamicObject();
        row.set("org", orgDy);
        row.set("parent", parent);
        row.set("enable", enable);
        row.set("isfreeze", freeze);
        return row;
    }

    /**
     * Sorted text, so only the contents of a list are checked and not its order. The duty is the
     * child view id.
     */
    private static String sorted(List<OrgParam> params) {
        return params.stream().map(p -> p.getId() + "/" + p.getDuty() + "/" + p.getOperationType() + "/" + p.getParentId())
                .sorted().collect(Collectors.toList()).toString();
    }
}
