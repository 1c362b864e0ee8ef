/*
 * Tests the score-system reads of ScoreSystemApplicationService: history versions and one by id.
 */
package kd.hr.hbss.bussiness.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.StandInTest;

class ScoreSystemApplicationServiceTest extends StandInTest {

    /**
     * Keeps the returned order, so the history assertion also checks that the versions come back
     * as 2 then 3.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).toList();
    }

    @Test
    void getHisScoreSystemAndLoadOne() {
        load("/score-data.json");
        ScoreSystemApplicationService service = ScoreSystemApplicationService.getInstance();
        // Versions 2 and 3 are the history of score system 1 in score-data.json.
        assertEquals(List.of(2L, 3L), ids(service.getHisScoreSystem(1L)));
        // loadOne gives the record with id 4, named S4.
        assertEquals("S4", service.loadOne(4L).getString("name"));
    }
}
