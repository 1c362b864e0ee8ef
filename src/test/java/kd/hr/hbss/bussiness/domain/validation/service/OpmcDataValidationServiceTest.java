/*
 * Tests OpmcDataValidationService: how reference properties and status values combine in the
 * existence query, and the grouping of the data-reference configuration rows by refentity.
 */
package kd.hr.hbss.bussiness.domain.validation.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.EntityStore;
import kd.hr.hbss.StandInTest;

class OpmcDataValidationServiceTest extends StandInTest {

    @Test
    void queryDataExistenceWithStatusOrsPropertiesAndStatusesAndAndsTheGroups() {
        load("/opmc-data.json");
        // Either property may hold the referenced id.
        List<String> props = List.of("scoresystem", "rulegrade");
        // Id 8 is referenced by an epa_activity row through one of the two properties.
        assertTrue(OpmcDataValidationService.queryDataExistence("epa_activity", props, 8L));
        // The referencing row does not have status A, so adding that status makes the check fail.
        assertFalse(OpmcDataValidationService.queryDataExistenceWithStatus("epa_activity", props, 8L, Map.of("status", "A")));
        // Status values are ORed with each other, so the row passes through enable 1 even though
        // its status is not A.
        assertTrue(OpmcDataValidationService.queryDataExistenceWithStatus("epa_activity", props, 8L,
                Map.of("status", "A", "enable", "1")));
        // The single-property overload: a row holds 7 in scoresystem with status A.
        assertTrue(OpmcDataValidationService.queryDataExistenceWithStatus("epa_activity", "scoresystem", 7L, "status", "A"));
    }

    @Test
    void getDataRefValidationCfgMapGroupsValidRowsByRefEntity() {
        load("/opmc-data.json");
        // Without pbs_datarefvalidcfg in bos_entityinfo, the map is empty even though the
        // configuration rows are loaded.
        assertTrue(OpmcDataValidationService.getDataRefValidationCfgMap("hbss_scoresystem").isEmpty());

        EntityStore.load("{\"bos_entityinfo\": [{\"id\": \"pbs_datarefvalidcfg\"}]}");
        Map<String, List<DynamicObject>> map = OpmcDataValidationService.getDataRefValidationCfgMap("hbss_scoresystem");
        // Keys come in the order epa_activity, then epa_calibgroup.
        assertEquals(List.of("epa_activity", "epa_calibgroup"), List.copyOf(map.keySet()));
        // Rows 1 and 3 go to epa_activity, in id order.
        assertEquals(List.of(1L, 3L), map.get("epa_activity").stream().map(row -> row.getLong("id")).toList());
        // One row goes to epa_calibgroup.
        assertEquals(1, map.get("epa_calibgroup").size());
    }
}
