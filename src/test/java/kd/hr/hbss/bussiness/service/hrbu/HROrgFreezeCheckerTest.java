/*
 * Tests of the freeze checker as the org service calls it: strategy-blocked orgs are reported under
 * the HR view, the others are frozen in the child views, and errors land on the first org.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.org.api.IOrgService;
import kd.bos.org.service.OrgService;
import kd.bos.service.ServiceFactory;
import kd.bos.standin.OrgCalls;
import kd.hr.hbss.StandInTest;

/**
 * The fixture is loaded before each test, and a new OrgService is registered after each one so
 * that an org service swapped in by a test does not carry into the next test.
 */
class HROrgFreezeCheckerTest extends StandInTest {

    @BeforeEach
    void setUp() {
        load("/hrbu-validation-orgs.json");
    }

    @AfterEach
    void restoreOrgService() {
        ServiceFactory.register(IOrgService.class, new OrgService());
    }

    @Test
    void validateBlocksStrategyRefsAndFreezesTheRestOutsideTheHrView() {
        // Going by the expected result, this makes org 101 blocked by a business-type strategy, so
        // only 102 is left to be frozen.
        HRBUValidationServiceTest.strategyOn101();
        // The result maps each org id to a view id and then to that view's messages; only orgs
        // with a message appear.
        Map<Long, Map<Long, Set<String>>> result = new HROrgFreezeChecker().validate(11L, List.of(101L, 102L),
                Map.of("orgChangeRecordId", 9L));
        assertEquals(Map.of(101L, Map.of(11L, Set.of("封存失败，已被业务类型“Payroll”设置了管理关系策略。"))), result);
        // The freeze for 102 goes out under duty "21", not under view 11, which was passed in.
        assertEquals(Map.of(102L, "21"), HRBUValidationServiceTest.duties("freeze"));
        // The orgChangeRecordId from the parameter map is passed through unchanged onto the freeze
        // request.
        assertEquals(9L, OrgCalls.get("freeze").get(0).getChangeRecordId());
    }

    @Test
    void validateReportsErrorsOnTheFirstOrgAndFailedFreezes() {
        // With no orgChangeRecordId, the number-parse error is reported once, on the first org
        // 101, although both orgs were asked.
        assertEquals(Map.of(101L, Map.of(11L, Set.of("职能封存报错，错误原因：For input string: \"null\""))),
                new HROrgFreezeChecker().validate(11L, List.of(101L, 102L), Map.of()));
        assertEquals(Map.of(), HRBUValidationServiceTest.duties("freeze"));

        // Once the org service fails, the failure message lands on 102, the org whose freeze
        // failed.
        HRBUValidationServiceTest.failingOrgService();
        assertEquals(Map.of(102L, Map.of(11L, Set.of("HR子职能组织封存失败，不允许封存HR管理组织。"))),
                new HROrgFreezeChecker().validate(11L, List.of(102L), Map.of("orgChangeRecordId", 9L)));
    }
}
