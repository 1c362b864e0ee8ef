/*
 * Tests validateAndBuildErrorMsg on configuration rows from the store: the message of the first
 * row's refentity when the id is referenced, nothing when it is not.
 */
package kd.hr.hbss.bussiness.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.EntityStore;
import kd.hr.hbss.StandInTest;

class OpmcDataValidationApplicationServiceTest extends StandInTest {

    @Test
    void validateAndBuildErrorMsgAppendsFirstRefEntityMessageOnlyWhenReferenced() {
        load("/opmc-data.json");
        List<DynamicObject> cfg = EntityStore.select("pbs_datarefvalidcfg", "", null, "id", 3);
        StringBuilder sb = new StringBuilder();
        OpmcDataValidationApplicationService.validateAndBuildErrorMsg(7L, cfg, sb);
        assertEquals("数据已被“考核活动”引用，不支持修改。\n", sb.toString());

        // Referenced through rulegrade, but not with the status A that the first row asks for.
        OpmcDataValidationApplicationService.validateAndBuildErrorMsg(8L, cfg, sb);
        assertEquals("数据已被“考核活动”引用，不支持修改。\n", sb.toString());
    }
}
