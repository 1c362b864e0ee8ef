/*
 * Tests the data-reference check as forms build it: OpmcDataValidator.build(..) with added
 * properties and status values, run against referencing rows in the stand-in store.
 */
package kd.hr.hbss.bussiness.domain.validation.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.hr.hbss.StandInTest;

class OpmcDataValidatorTest extends StandInTest {

    @Test
    void validateDataReferenceFindsReferenceThroughAddedPropertiesAndStatus() {
        load("/opmc-data.json");
        assertTrue(OpmcDataValidator.build("epa_activity", "number", 8L).addProperties("x", "rulegrade").validateDataReference());
        assertTrue(OpmcDataValidator.build("epa_activity", new ArrayList<>(), 7L).addProperty("scoresystem")
                .addStatus(Map.of("status", "A")).validateDataReference());
        assertFalse(OpmcDataValidator.build("epa_activity", "scoresystem", 7L).addStatus("status", "B").validateDataReference());
    }

    @Test
    void validateDataReferenceIsFalseWithoutQueryWhenDisabledOrUnusable() {
        load("/opmc-data.json");
        assertFalse(OpmcDataValidator.build("epa_activity", "scoresystem", 7L).setValid(false).validateDataReference());
        // A query for 0 would match every row lacking the property (an empty column holds 0).
        assertFalse(OpmcDataValidator.build("epa_activity", "rulegrade", 0L).validateDataReference());
        assertFalse(OpmcDataValidator.build("epa_activity", new ArrayList<>(), 7L).validateDataReference());
    }
}
