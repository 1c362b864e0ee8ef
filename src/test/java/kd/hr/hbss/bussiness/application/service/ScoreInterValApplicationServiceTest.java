/*
 * Tests ScoreInterValApplicationService: saving changed and new score intervals, then loading them by id.
 */
package kd.hr.hbss.bussiness.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbss.StandInTest;

class ScoreInterValApplicationServiceTest extends StandInTest {

    @Test
    void scoreIntervalSaveArrAndLoadByIds() {
        load("/score-data.json");
        ScoreInterValApplicationService service = new ScoreInterValApplicationService();
        // Row 2 from score-data.json gets min 70 before saving.
        DynamicObject[] rows = service.loadByIds(List.of(2L));
        rows[0].set("min", 70);
        // A new hbss_scoreinterval without an id. The test later reads its id from this same
        // object, so saveArr must give it one.
        DynamicObject added = new DynamicObject("hbss_scoreinterval");
        added.set("min", 90);
        service.saveArr(new DynamicObject[] {rows[0], added});

        DynamicObject[] loaded = service.loadByIds(List.of(2L, added.getLong("id")));
        // The order 70 then 90 follows the order of the ids asked for, and checks both the update
        // of row 2 and the insert of the new row.
        assertEquals(List.of(70L, 90L), Arrays.stream(loaded).map(row -> row.getLong("min")).toList());
    }
}
