/*
 * Tests of the login repository: login config and safe URI lookups, the privacy statement reads
 * (newest version per locale), the verify-code messages and the remote privacy calls to hrcs.
 */
package kd.hr.hbss.bussiness.domain.repository.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;
import kd.bos.standin.Services;
import kd.hr.hbss.StandInTest;

class HrLoginCommonRepositoryTest extends StandInTest {

    /**
     * Keeps the order the repository returned, which the per-locale assertion relies on.
     */
    private static List<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).toList();
    }

    @Test
    void loadsEnabledLoginConfigAndSafeUriBySuffix() {
        // Config C2 has enable 0. The safe URI's originuri is a path ending in the query
        // form=hr_x.
        EntityStore.load("""
                {"hbss_loginconfig": [{"id": 1, "number": "C1", "enable": "1"}, {"id": 2, "number": "C2", "enable": "0"}],
                 "hbss_safeuri": [{"id": 1, "originuri": "/login?form=hr_x", "args": "a=1"}]}""");
        assertEquals(1L, HrLoginCommonRepository.loadLoginConfigByNumber("C1").getLong("id"));
        // C2 exists but is disabled, so nothing is returned.
        assertNull(HrLoginCommonRepository.loadLoginConfigByNumber("C2"));
        // The parameter string matches the end of originuri.
        assertEquals("a=1", HrLoginCommonRepository.querySafeUriByParams("form=hr_x").getString("args"));
        // form=hr is not the end of /login?form=hr_x, so nothing matches.
        assertNull(HrLoginCommonRepository.querySafeUriByParams("form=hr"));
    }

    @Test
    void privacyStatementReadsKeepNewestAuditedVersion() {
        // Form F1 has zh_CN versions 1, 2 and 5, of which 5 has status A. It has en_US versions 1
        // and 3, of which 3 is disabled.
        EntityStore.load("""
                {"privacystatement": [
                  {"id": 7, "form": {"id": "F1"}, "locale": {"id": 3, "number": "zh_CN"}, "version": 1, "enable": "1", "status": "C"},
                  {"id": 8, "form": {"id": "F1"}, "locale": {"id": 3, "number": "zh_CN"}, "version": 2, "enable": "1", "status": "C"},
                  {"id": 9, "form": {"id": "F1"}, "locale": {"id": 4, "number": "en_US"}, "version": 1, "enable": "1", "status": "C"},
                  {"id": 10, "form": {"id": "F1"}, "locale": {"id": 4, "number": "en_US"}, "version": 3, "enable": "0", "status": "C"},
                  {"id": 11, "form": {"id": "F1"}, "locale": {"id": 3, "number": "zh_CN"}, "version": 5, "enable": "1", "status": "A"}]}""");
        // One statement per locale: 8 for zh_CN, skipping 11 with status A, and 9 for en_US,
        // skipping the disabled 10. The ids are sorted because the order across locales is not
        // checked.
        assertEquals(List.of(8L, 9L), ids(HrLoginCommonRepository.queryPrivacyStatementByFormId("F1")).stream().sorted().toList());
        // All enabled, audited zh_CN statements, newest version first: 8 then 7.
        assertEquals(List.of(8L, 7L), ids(HrLoginCommonRepository.queryPrivacyStatementByLocale("F1", 3L)));
        // By form and locale, the disabled version 3 still wins for en_US, so this read does not
        // filter on enable.
        assertEquals(10L, HrLoginCommonRepository.queryPrivacyStatementByFormIdAndLocale("F1", 4L).getLong("id"));
        // For zh_CN it gives 8, version 2, not 11 with status A.
        assertEquals(8L, HrLoginCommonRepository.queryPrivacyStatementByFormIdAndLocale("F1", 3L).getLong("id"));
        // Statement 9 leads to a statement in its own locale, en_US with id 4.
        assertEquals(4L, HrLoginCommonRepository.queryPrivacyStatementByCurrPrivacyId(9L).getLong("locale.id"));
    }

    @Test
    void getVerifyCodeMessageGivesNewestRowOrNull() {
        // Row 1 has enable 1 and both a phone and an email. Rows 2 and 3 have enable 0 and the
        // same phone, and row 3 was created later.
        EntityStore.load("""
                {"hbss_verifycodelog": [
                  {"id": 1, "verifyCode": "11", "enable": "1", "phone": "138", "email": "a@x.cn", "createtime": "2024-01-05 08:00"},
                  {"id": 2, "verifyCode": "22", "enable": "0", "phone": "138", "createtime": "2024-01-01 08:00", "message": "old"},
                  {"id": 3, "verifyCode": "33", "enable": "0", "phone": "138", "createtime": "2024-01-03 08:00", "message": "new"}]}""");
        // For phone 138, row 3 comes back: it is newer than row 2, and row 1, newer still, is not
        // matched.
        assertEquals("new", HrLoginCommonRepository.getVerifyCodeMessage("1", "138").getString("message"));
        // Row 1 holds this email but is not matched, so the answer is null.
        assertNull(HrLoginCommonRepository.getVerifyCodeMessage("2", "a@x.cn"));
        QFilter[] byCode = {new QFilter("verifyCode", "=", "22")};
        // The filter overload takes the caller's conditions; code 22 picks row 2.
        assertEquals("old", HrLoginCommonRepository.getVerifyCodeMessage(byCode).getString("message"));
        // No row has code 99, so null comes back.
        assertNull(HrLoginCommonRepository.getVerifyCodeMessage(new QFilter[] {new QFilter("verifyCode", "=", "99")}));
    }

    /**
     * Answers the hrcs privacy calls by echoing what reached it: the form of the history map, and
     * the number of signs.
     */
    public static class PrivacyService {
        public Map<String, Object> getNewVersionPrivacy(Map<String, Object> history) {
            return Map.of("newest", history.get("form"));
        }

        public Map<String, Object> signPrivacy(List<Map<String, Object>> signs) {
            return Map.of("signed", signs.size());
        }
    }

    @Test
    void privacyCallsGoToHrcsPrivacyService() {
        // Registered under app hrcs with the name IHRCSPrivacyService, where the repository looks
        // for it.
        Services.register("hrcs", "IHRCSPrivacyService", new PrivacyService());
        assertEquals("F1", HrLoginCommonRepository.getNewVersionPrivacy(Map.of("form", "F1")).get("newest"));
        // The two sign maps arrive as one list of two.
        assertEquals(2, HrLoginCommonRepository.signPrivacy(List.of(Map.of("id", 1), Map.of("id", 2))).get("signed"));
    }
}
