/*
 * Tests the ruler-grade reads of RulerGradeService: history versions, by create organisation, and
 * the permission-filtered must-map enabled grades.
 */
package kd.hr.hbss.bussiness.domain.rulergrade.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.StandInTest;

class RulerGradeServiceTest extends StandInTest {

    private static List<Long> ids(DynamicObject[] rows) {
        // Sorted, so the assertions ignore the order in which the service returns rows.
        return Arrays.stream(rows).map(row -> row.getLong("id")).sorted().toList();
    }

    @Test
    void rulerGradeReads() {
        load("/score-data.json");
        RulerGradeService service = RulerGradeService.getInstance();
        // Only grade 1 comes back as a history version of business object 1.
        assertEquals(List.of(1L), ids(service.getHisRulerGrade(1L)));
        // Grades 1 and 2 belong to create organization 100.
        assertEquals(List.of(1L, 2L), ids(service.getRulerGradeCreateOrg(100L)));
        // The filtered read for 100 differs from the create-org read: grade 2 drops out and grade
        // 4 comes in.
        assertEquals(List.of(1L, 4L), ids(service.getRulerGradeByFilter(100L)));
    }
}
