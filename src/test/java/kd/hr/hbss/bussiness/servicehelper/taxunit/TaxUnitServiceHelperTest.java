/*
 * Tests of the tax unit helper: ids for new records, the legal entity check against stored units
 * and the batch, and the salary parameters read from the hsbs app (with their defaults).
 */
package kd.hr.hbss.bussiness.servicehelper.taxunit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.standin.EntityStore;
import kd.bos.standin.Services;
import kd.hr.hbss.StandInTest;

class TaxUnitServiceHelperTest extends StandInTest {

    /**
     * A lawEntityId of 0 leaves lawentity unset, so the unit has no legal entity. Any other id
     * gets a reference named "L" plus the id, e.g. 100 gives "L100", the name quoted in the
     * expected messages.
     */
    private static ExtendedDataEntity unit(long id, String name, long lawEntityId) {
        DynamicObject row = new DynamicObject("hbss_taxunit");
        row.set("id", id);
        row.set("name", name);
        if (lawEntityId != 0) {
            DynamicObject lawEntity = new DynamicObject();
            lawEntity.set("id", lawEntityId);
            lawEntity.set("name", "L" + lawEntityId);
            row.set("lawentity", lawEntity);
        }
        return new ExtendedDataEntity(row);
    }

    /**
     * getSalaryParam ignores the id and returns the same map on every call, so one registration
     * fixes both parameters at once.
     */
    public static class SalaryParams {
        private final Map<String, Object> params;

        SalaryParams(Map<String, Object> params) {
            this.params = params;
        }

        public Map<String, Object> getSalaryParam(Long id) {
            return params;
        }
    }

    @Test
    void validateLawEntityNamesStoredAndBatchConflicts() {
        // D holds 300 but has enable "0"; the test expects it not to block unit E below.
        EntityStore.load("""
                {"hbss_taxunit": [
                  {"id": 1, "name": "A", "lawentity": {"id": 100}, "enable": "1"},
                  {"id": 2, "name": "B", "lawentity": {"id": 100}, "enable": "1"},
                  {"id": 3, "name": "C", "lawentity": {"id": 200}, "enable": "1"},
                  {"id": 4, "name": "D", "lawentity": {"id": 300}, "enable": "0"}]}""");
        // Traced: new unit 0 with 100 collides with stored A and B, in that order; unit 3 matches
        // only its own stored row, so it gets no entry; E takes 300 first, D being disabled; F
        // then collides with E from the same batch; G lacks a legal entity. Messages are keyed by
        // the id as it stands, so the unsaved unit is under 0.
        Map<Long, String> msgs = TaxUnitServiceHelper.validateLawEntity(new ExtendedDataEntity[] {
            unit(0, "N", 100), unit(3, "C", 200), unit(50, "E", 300), unit(51, "F", 300), unit(52, "G", 0)});
        assertEquals(Map.of(0L, "法律实体“L100”已被纳税单位“A”、“B”关联。",
                51L, "法律实体“L300”已被纳税单位“E”关联。",
                52L, "请按要求填写“法律实体”。"), msgs);
    }

    @Test
    void salaryParametersHaveDefaultsAndFollowTheHsbsService() {
        assertTrue(TaxUnitServiceHelper.getIsRelLawEntity());
        assertFalse(TaxUnitServiceHelper.getIsNameRepeat());
        // An empty map keeps both defaults, so a missing key does not read as false.
        Services.register("hsbs", "IHSBSSalaryParameterService", new SalaryParams(Map.of()));
        assertTrue(TaxUnitServiceHelper.getIsRelLawEntity());
        assertFalse(TaxUnitServiceHelper.getIsNameRepeat());
        Services.register("hsbs", "IHSBSSalaryParameterService",
                new SalaryParams(Map.of("isrellawentity", false, "isnamerepeat", true)));
        assertFalse(TaxUnitServiceHelper.getIsRelLawEntity());
        assertTrue(TaxUnitServiceHelper.getIsNameRepeat());
        // With isrellawentity false, unit 52 without a legal entity now gets no message.
        assertTrue(TaxUnitServiceHelper.validateLawEntity(new ExtendedDataEntity[] {unit(52, "G", 0)}).isEmpty());
    }

    @Test
    void fillIdToEntityMapGivesNewRecordsDistinctIds() {
        ExtendedDataEntity old = unit(9, "A", 0);
        ExtendedDataEntity first = unit(0, "B", 0);
        ExtendedDataEntity second = unit(0, "C", 0);
        Map<Long, ExtendedDataEntity> map = TaxUnitServiceHelper.fillIdToEntityMap(new ExtendedDataEntity[] {old, first, second});
        // The ids are read back from the rows, so the helper must write each generated id into its
        // row.
        long firstId = first.getDataEntity().getLong("id");
        long secondId = second.getDataEntity().getLong("id");
        assertNotEquals(0L, firstId);
        assertNotEquals(firstId, secondId);
        // Every entry is keyed by its final id, so the two new rows do not share the key 0.
        assertEquals(Map.of(9L, old, firstId, first, secondId, second), map);
    }
}
