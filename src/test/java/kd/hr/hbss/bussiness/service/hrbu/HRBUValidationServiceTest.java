/*
 * Tests of the org removal, freeze and unfreeze checks of HRBUValidationService and of its report
 * helpers, on org 101 (child 103) and org 102 in the HR view 11 and its child view 21.
 */
package kd.hr.hbss.bussiness.service.hrbu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.LongAdder;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgParam;
import kd.bos.org.service.OrgService;
import kd.bos.service.ServiceFactory;
import kd.bos.standin.EntityStore;
import kd.bos.standin.OrgCalls;
import kd.bos.standin.Services;
import kd.hr.hbss.StandInTest;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * The messages show org 101 as Sales, its child 103 as East and org 102 as Legal. OrgCalls keeps
 * the params of each freeze, unFreeze and deleteDuty call, which duties(..) reads back.
 */
class HRBUValidationServiceTest extends StandInTest {

    /**
     * Messages end each entry with the platform line separator, so expected texts are built with
     * it rather than with a literal newline.
     */
    private static final String NL = System.lineSeparator();

    /** Entity t_bill, whose HR org field (column fhrorg, view 11) holds org 101 in one row. */
    private static final String BILL_ON_101 = "\"_metadata\": {\"t_bill\": {\"alias\": \"t_bill\", \"name\": \"Bill\","
            + " \"fields\": {\"hrorg\": {\"alias\": \"fhrorg\", \"orgFunc\": \"11\"}}}},"
            + " \"t_bill\": [{\"id\": 1, \"hrorg\": {\"id\": 101}}]";

    /** The HR cloud C1 and its deployed app A1, whose forms the full scan reads. */
    private static final String APP_A1_OF_CLOUD_C1 = "\"hbss_cloud\": [{\"id\": 1, \"cloud\": \"C1\"}],"
            + " \"bos_devportal_bizapp\": [{\"id\": \"A1\", \"bizcloud\": \"C1\", \"deploystatus\": \"2\"}]";

    @BeforeEach
    void setUp() {
        // The referencing entities found by the full scan are cached per account.
        RequestContext.get().setAccountId(UUID.randomUUID().toString());
        load("/hrbu-validation-orgs.json");
    }

    /**
     * failingOrgService replaces the IOrgService in kd.bos ServiceFactory, which the per-test
     * reset does not cover. Registering a fresh OrgService keeps the failing one out of later
     * tests.
     */
    @AfterEach
    void restoreOrgService() {
        ServiceFactory.register(IOrgService.class, new OrgService());
    }

    @Test
    void checkHRBuNodeDeletesOnlyNonHrDuties() {
        // An empty string means no check found a reason to refuse the removal.
        assertEquals("", HRBUValidationService.checkHRBuNode(101L));
        // deleteDuty is recorded for 101 and its child 103, each with duty 21 only; no call
        // carries the HR view 11.
        assertEquals(Map.of(101L, "21", 103L, "21"), duties("deleteDuty"));
    }

    @Test
    void checkHRBuNodeStopsOnStrategyAndBizChecker() {
        // From here on, org 101 carries business type 501, Payroll of view 21, through the
        // strategy check.
        strategyOn101();
        // One enabled deleteduty checker for view 21 in app A9 (number hsbs). Its servicename has
        // spaces around it, yet the service is registered below as PayChecker, so the name is used
        // trimmed.
        EntityStore.load("{\"bos_org_checkerregister\": [{\"id\": 1, \"number\": \"PayChk\", \"view\": {\"id\": 21},"
                + " \"operation\": \"deleteduty\", \"enable\": \"1\", \"app\": {\"id\": \"A9\", \"number\": \"hsbs\"},"
                + " \"servicename\": \" PayChecker \"}]}");
        // BizCloudService answers app A9 with this cloud, numbered SWC, and any other app with
        // null.
        DynamicObject cloud = new DynamicObject();
        cloud.set("number", "SWC");
        Services.register("bos", "BizCloudService", new Object() {
            public DynamicObject getBizCloudByAppID(String appId) {
                return "A9".equals(appId) ? cloud : null;
            }
        });
        Services.register("hsbs", "PayChecker", new Object() {
            // Reports one message for the first org in the given view, keyed by org id and then by
            // view id.
            public Map<Long, Map<Long, Set<String>>> validate(long viewId, List<Long> orgIds, Map<String, Object> params) {
                return Map.of(orgIds.get(0), Map.of(viewId, Set.of("pay open in " + viewId)));
            }
        });
        // The strategy refusal comes first and the checker's message second, each ended by NL.
        // Both checks report even though the first one already refused.
        assertEquals("移除失败，“Sales”已被业务类型“Payroll”设置了管理关系策略。" + NL + "pay open in 21" + NL,
                HRBUValidationService.checkHRBuNode(101L));
        // A refused removal deletes no duty.
        assertEquals(Map.of(), duties("deleteDuty"));
    }

    @Test
    void checkHRBuNodeFindsDataRefByFullScanThenByHitRecord() {
        // No hit record exists yet, so the reference must be found by the full scan. App A1 of
        // cloud C1 has form t_bill, whose column fhrorg refers to bos_org, and row 1 of t_bill
        // holds org 101.
        EntityStore.load("{" + BILL_ON_101 + ", " + APP_A1_OF_CLOUD_C1 + ","
                + " \"bos_devp_formmeta\": [{\"id\": 1, \"number\": \"t_bill\", \"bizappid\": \"A1\", \"istemplate\": \"0\","
                + " \"modeltype\": \"BillFormModel\"}], \"bos_objecttyperef\": [{\"id\": 1, \"objecttypeid\": \"t_bill\","
                + " \"fieldname\": \"fhrorg\", \"frefobjecttypeid\": \"bos_org\", \"tablename\": \"t_bill\"}]}");
        // Bill is the name in t_bill's metadata, not its number.
        String message = "移除失败，“Sales”已被业务“Bill”的数据引用。" + NL;
        assertEquals(message, HRBUValidationService.checkHRBuNode(101L));
        // The scan saved a hit record: entity t_bill, view 11 (the orgFunc of the field), field
        // fhrorg, count 1.
        assertEquals("[t_bill/11/fhrorg/1]", hitRecords());
        // The second removal finds the reference through the saved hit record and counts it.
        assertEquals(message, HRBUValidationService.checkHRBuNode(101L));
        assertEquals("[t_bill/11/fhrorg/2]", hitRecords());
        // Neither refused removal deleted a duty.
        assertEquals(Map.of(), duties("deleteDuty"));
    }

    @Test
    void scheduledCheckSavesAHitRecordForEachOfManyReferencingEntities() {
        // The entity checkers run together on the pool and each adds its entity's hit record.
        StringBuilder meta = new StringBuilder();
        StringBuilder refs = new StringBuilder();
        StringBuilder forms = new StringBuilder();
        StringBuilder rows = new StringBuilder();
        // Builds 1000 entities, t_b0 to t_b999. Each has an HR org field in view 11, a bos_org
        // reference, a form in app A1 and one row holding org 101.
        for (int i = 0; i < 1000; i++) {
            String entity = "\"t_b" + i + "\"";
            meta.append(",").append(entity).append(": {\"alias\": ").append(entity)
                    .append(", \"name\": \"B\", \"fields\": {\"hrorg\": {\"alias\": \"fhrorg\", \"orgFunc\": \"11\"}}}");
            // The reference list is written without a leading comma for i = 0. meta and forms drop
            // their first comma with substring(1), and rows keeps its commas because it follows
            // the reference array directly.
            refs.append(i == 0 ? "" : ",").append("{\"id\": ").append(i + 1).append(", \"objecttypeid\": ").append(entity)
                    .append(", \"fieldname\": \"fhrorg\", \"frefobjecttypeid\": \"bos_org\"}");
            forms.append(",{\"id\": ").append(i + 1).append(", \"number\": ").append(entity)
                    .append(", \"bizappid\": \"A1\", \"istemplate\": \"0\", \"modeltype\": \"BillFormModel\"}");
            rows.append(",").append(entity).append(": [{\"id\": 1, \"hrorg\": {\"id\": 101}}]");
        }
        EntityStore.load("{\"_metadata\": {" + meta.substring(1) + "}, \"bos_objecttyperef\": [" + refs + "]" + rows
                + ", \"bos_devp_formmeta\": [" + forms.substring(1) + "], " + APP_A1_OF_CLOUD_C1 + "}");
        // The nodes checked are 101 and its sub-orgs in the HR view 11.
        List<OrgInfo> nodes = HRBUExtServiceHelper.getSubOrg(List.of(101L), 11L, true, true, null);
        // Twenty runs give concurrent saves of the hit records many chances to lose or double a
        // record.
        for (int run = 0; run < 20; run++) {
            // Clearing the records before each run makes every run find its references by the full
            // scan and save them again.
            EntityStore.delete("hbss_hrbu_hitfrequency", null);
            HRBUValidationService.checkOrgInfoOfBatched(nodes, "T1", new LongAdder(), "", new Boolean[] {false, true}, new AtomicBoolean());
            // Exactly one record per entity: none lost, and none saved twice by the parallel
            // checkers.
            assertEquals(1000, EntityStore.select("hbss_hrbu_hitfrequency", "", null, null, 0).size());
        }
    }

    @Test
    void checkHRBuNodeFailsWhenAnEntityCheckOutlastsTheTimeout() {
        // A hit record for t_bill already exists, so the check goes straight to an entity checker
        // on the pool instead of scanning.
        EntityStore.load("{" + BILL_ON_101 + ", \"hbss_hrbu_hitfrequency\": [{\"id\": 1,"
                + " \"entitynumber\": \"t_bill\", \"viewid\": 11, \"orgfields\": \"fhrorg\", \"count\": 1}]}");
        // A short wait that the blocked checker cannot meet. It is cleared in finally so other
        // tests use the normal timeout.
        System.setProperty("hrbu.validation.timeout", "200");
        try {
            // The outer 5 seconds fail the test if checkHRBuNode waits for the blocked query
            // rather than giving up after its own timeout.
            String message = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                // While this thread holds the store, the entity checker's query on the pool waits.
                synchronized (EntityStore.class) {
                    return HRBUValidationService.checkHRBuNode(101L);
                }
            });
            // A timed-out check gives the general removal error, not a reference message; the
            // message is shown if the assertion fails.
            assertTrue(message.startsWith("组织移除报错"), message);
        } finally {
            System.clearProperty("hrbu.validation.timeout");
        }
        // An interrupted wait fails the check the same way and keeps the interrupt.
        Thread.currentThread().interrupt();
        // With the flag set before the call, the wait for the checker fails at once.
        assertTrue(HRBUValidationService.checkHRBuNode(101L).startsWith("组织移除报错"));
        // Thread.interrupted both proves that the flag survived and clears it, so it does not leak
        // into later tests.
        assertTrue(Thread.interrupted());
        // Neither failed check deleted a duty.
        assertEquals(Map.of(), duties("deleteDuty"));
    }

    @Test
    void checkHRBuNodeFindsDataRefInSecondOrgField() {
        // t_pay has two org fields, fpayorg in view 21 and fhrorg in view 11. Its one row fills
        // only hrorg, with 101, and the hit record lists both fields.
        EntityStore.load("{\"_metadata\": {\"t_pay\": {\"alias\": \"t_pay\", \"name\": \"Pay\", \"fields\": {"
                + "\"payorg\": {\"alias\": \"fpayorg\", \"orgFunc\": \"21\"}, \"hrorg\": {\"alias\": \"fhrorg\", \"orgFunc\": \"11\"}}}},"
                + " \"t_pay\": [{\"id\": 1, \"hrorg\": {\"id\": 101}}], \"hbss_hrbu_hitfrequency\": [{\"id\": 1,"
                + " \"entitynumber\": \"t_pay\", \"viewid\": 11, \"orgfields\": \"fpayorg,fhrorg\", \"count\": 1}]}");
        // The reference is found even though the first listed field is empty, so every field of
        // the hit record is checked.
        assertEquals("移除失败，“Sales”已被业务“Pay”的数据引用。" + NL, HRBUValidationService.checkHRBuNode(101L));
        assertEquals(Map.of(), duties("deleteDuty"));
    }

    @Test
    void checkHRBuNodeSkipsUseOrgOfControlledBaseDataFromHitRecord() {
        // Row 1 of t_bill holds 101 in useorg and row 2 holds 103 in hrorg; bd_bddefctrlstrtgy
        // lists t_bill as controlled base data.
        EntityStore.load("{\"_metadata\": {\"t_bill\": {\"alias\": \"t_bill\", \"name\": \"Bill\", \"fields\": {"
                + "\"useorg\": {\"alias\": \"fuseorg\", \"orgFunc\": \"11\"}, \"hrorg\": {\"alias\": \"fhrorg\", \"orgFunc\": \"11\"}}}},"
                + " \"t_bill\": [{\"id\": 1, \"useorg\": {\"id\": 101}}, {\"id\": 2, \"hrorg\": {\"id\": 103}}],"
                + " \"bd_bddefctrlstrtgy\": [{\"id\": 1, \"basedataid\": {\"id\": \"t_bill\", \"number\": \"t_bill\"}}],"
                + " \"hbss_hrbu_hitfrequency\": [{\"id\": 1, \"entitynumber\": \"t_bill\", \"viewid\": 11,"
                + " \"orgfields\": \"fuseorg,fhrorg\", \"count\": 1}]}");
        // The message names East (103) rather than Sales (101), because the use-org field of
        // controlled base data is not counted as a reference.
        assertEquals("移除失败，“East”已被业务“Bill”的数据引用。" + NL, HRBUValidationService.checkHRBuNode(101L));
    }

    @Test
    void orgFreezeValidateTipsFrozenOrgsOfTheRequestedViewOnly() {
        // Only org 103 is already frozen in view 21, so only it gets a tip; the freeze call still
        // goes out for all three orgs.
        Map<Long, List<String>> result = HRBUValidationService.orgFreezeValidate(List.of(101L, 102L, 103L), 21L);
        assertEquals(Map.of(103L, List.of("East：组织已为封存状态。")), result);
        assertEquals(Set.of(101L, 102L, 103L), duties("freeze").keySet());
    }

    @Test
    void orgFreezeValidateReportsStrategyRefsAndFailedFreezes() {
        strategyOn101();
        failingOrgService();
        // Org 101 reports only its strategy refusal, while 102 and 103 report what the failing
        // freeze added; 103 keeps its already-frozen tip first.
        Map<Long, List<String>> result = HRBUValidationService.orgFreezeValidate(List.of(101L, 102L, 103L), 21L);
        assertEquals(Map.of(101L, List.of("“Sales”封存失败，已被业务类型“Payroll”设置了管理关系策略。"),
                102L, List.of("Legal in use"), 103L, List.of("East：组织已为封存状态。", "East：in use")), result);
    }

    @Test
    void orgUnFreezeValidateKeepsOrgsWithFrozenHrDuty() {
        // 101 is already unfrozen in view 21 and 102 has its HR-management duty frozen, so both
        // get a tip. Only 103 is unfrozen, in view 21.
        Map<Long, List<String>> result = HRBUValidationService.orgUnFreezeValidate(List.of(101L, 102L, 103L), 21L);
        assertEquals(Map.of(101L, List.of("Sales：组织已为解封状态。"),
                102L, List.of("Legal：当前组织的“HR管理组织”职能已封存，不允许解封。")), result);
        assertEquals(Map.of(103L, "21"), duties("unFreeze"));
    }

    @Test
    void orgUnFreezeValidateInHrViewSkipsOtherViewTips() {
        // In the HR view 11, the tips of the other view do not apply: 102 gets none and is
        // unfrozen in view 11.
        assertEquals(Map.of(), HRBUValidationService.orgUnFreezeValidate(List.of(102L), 11L));
        assertEquals(Map.of(102L, "11"), duties("unFreeze"));
    }

    @Test
    void removalReportAndOrgParams() {
        // An org with every finding set: two strategy business types, a data reference to Bill,
        // and a frozen state.
        OrgInfo org = info(11L, 100L);
        org.setName("Sales");
        org.setBusinessStrayRef(true);
        org.setBusinessStrayRefList(List.of("A", "B"));
        org.setBusinessDataRef(true);
        org.setBusinessDataRefName("Bill");
        org.setFreeze(true);
        StringBuilder report = new StringBuilder();
        // initRefData appends one sentence per finding, in the order strategy, data reference,
        // freeze, with no separator between them.
        HRBUValidationService.initRefData(org, report);
        assertEquals("“Sales”已被业务类型“A”、“B”设置了业务管理关系策略，不允许移除。“Sales”移除失败，已被业务“Bill”的数据引用。"
                + "“Sales”移除失败，该组织已封存。", report.toString());
        OrgInfo refused = info(11L, 100L);
        refused.setName("Plant");
        // A checker message is appended after the org name and a full-width colon.
        refused.setBizMsg("checker refused");
        StringBuilder bizReport = new StringBuilder();
        HRBUValidationService.initRefData(refused, bizReport);
        assertTrue(bizReport.toString().endsWith("Plant：checker refused"), bizReport.toString());

        // Org 101 in the HR view 11 (parent 100) and in view 21 (parent 7) turns into one
        // OrgParam. The duty is the non-HR view 21, and both views go into its multiViewMap with
        // their parents.
        List<OrgParam> params = HRBUValidationService.transferToOrgParam(List.of(org, info(21L, 7L)),
                OperationType.deleteDuty, 9L, true);
        assertEquals(1, params.size());
        OrgParam param = params.get(0);
        assertEquals(List.of("21", 100L, 7L, 9L, OperationType.deleteDuty), List.of(param.getDuty(),
                param.getMultiViewMap().get("11").getParentId(), param.getMultiViewMap().get("21").getParentId(),
                param.getChangeRecordId(), param.getOperationType()));
        // Turned back into an OrgInfo, the param gives org 101 in view 21, its duty view.
        OrgInfo back = HRBUValidationService.transferToOrgInfo(params).get(0);
        assertEquals(List.of(101L, 21L), List.of(back.getOrgId(), back.getViewId()));
    }

    @Test
    void viewAndCheckerHelpers() {
        // The version views are the HR view 11 and its child view 21.
        assertEquals(Set.of(11L, 21L), HRBUValidationService.getVersionView());
        // Set.of throws on a duplicate element, so this line also checks that the hide tags are
        // all distinct.
        Set<String> hidden = Set.of(HRBUValidationService.getHideTag());
        assertEquals(18, hidden.size());
        // Membership is by whole tag: fishrop is in, while the shorter fishr and the longer
        // fishrod are not.
        assertTrue(hidden.contains("fishrop") && !hidden.contains("fishr") && !hidden.contains("fishrod"));

        EntityStore.load("{\"bos_org_checkerregister\": ["
                + "{\"id\": 1, \"number\": \"A\", \"view\": {\"id\": 21}, \"operation\": \"deleteduty\", \"enable\": \"1\"},"
                + "{\"id\": 2, \"number\": \"OrBizDelChecker\", \"view\": {\"id\": 21}, \"operation\": \"deleteduty\", \"enable\": \"1\"},"
                + "{\"id\": 3, \"number\": \"B\", \"view\": {\"id\": 24}, \"operation\": \"deleteduty\", \"enable\": \"1\"},"
                + "{\"id\": 4, \"number\": \"C\", \"view\": {\"id\": 21}, \"operation\": \"deleteduty\", \"enable\": \"0\"},"
                + "{\"id\": 5, \"number\": \"D\", \"view\": {\"id\": 21}, \"operation\": \"freeze\", \"enable\": \"1\"}]}");
        // Only A remains. getBizCheckers leaves out the number passed in, the disabled C, D of the
        // freeze operation, and B in view 24.
        assertEquals(List.of("A"), HRBUValidationService.getBizCheckers("deleteduty", "OrBizDelChecker").values().stream()
                .map(dy -> dy.getString("number")).collect(Collectors.toList()));

        // The schedule messages of feedbackProgress appear on System.err here, so the stream is
        // captured and put back in finally.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // Task id -1 sends nothing.
            HRBUValidationService.feedbackProgress(104, "scan", "-1");
            // A progress of 104 goes out as 100.
            HRBUValidationService.feedbackProgress(104, "scan", "T1");
        } finally {
            System.setErr(err);
        }
        String sent = out.toString(StandardCharsets.UTF_8);
        assertTrue(sent.contains("schedule message: MessageInfo{taskId=T1, progress=100, desc=scan}"));
        // Counts the occurrences of schedule message: exactly one, from task T1.
        assertEquals(1, sent.split("schedule message").length - 1);
    }

    /** Registers the strategy service of hrcs: org 101 carries its business types, here 501 "Payroll" of view 21. */
    static void strategyOn101() {
        EntityStore.load("{\"hbss_bussinessfield\": [{\"id\": 501, \"controlfuntype\": {\"id\": 21}, \"name\": \"Payroll\"}]}");
        Services.register("hrcs", "IHRCSStrategyService", new Object() {
            // Answers with the business types of org 101 only, as they were passed in; orgs 102
            // and 103 get none.
            public Map<Long, Set<Long>> judgeStrategyExist4HrBu(Map<Long, Set<Long>> orgTypes) {
                return Map.of(101L, orgTypes.get(101L));
            }
        });
    }

    /** Registers an org service whose freeze fails every org: "L in use" for org 102, "in use" otherwise. */
    static void failingOrgService() {
        ServiceFactory.register(IOrgService.class, new IOrgService() {
            @Override
            public void freeze(List<OrgParam> params) {
                // Adds the failure to each param's message list rather than throwing, so the
                // caller has to read getMsgList.
                params.forEach(p -> p.getMsgList().add(p.getId() == 102L ? "L in use" : "in use"));
            }

            // unFreeze does nothing here.
            @Override
            public void unFreeze(List<OrgParam> params) {
            }
        });
    }

    static Map<Long, String> duties(String call) {
        // Collectors.toMap throws on a repeated org id, so a second recorded call for the same org
        // fails the test.
        return OrgCalls.get(call).stream().collect(Collectors.toMap(OrgParam::getId, OrgParam::getDuty));
    }

    private static String hitRecords() {
        // Formats each record as entity/view/fields/count, in id order.
        return EntityStore.select("hbss_hrbu_hitfrequency", "", null, "id", 0).stream()
                .map(dy -> dy.getString("entitynumber") + "/" + dy.getString("viewid") + "/"
                        + dy.getString("orgfields") + "/" + dy.getString("count"))
                .collect(Collectors.toList()).toString();
    }

    private static OrgInfo info(long viewId, long parentId) {
        // Always org 101; only the view and the parent vary.
        OrgInfo info = new OrgInfo();
        info.setOrgId(101L);
        info.setViewId(viewId);
        info.setParentId(parentId);
        return info;
    }
}
