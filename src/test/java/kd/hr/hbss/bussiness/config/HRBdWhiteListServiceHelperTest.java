/*
 * Tests the base-data parameter whitelist helper: circular references over stored whitelist rows,
 * app lists and banned base data read by SQL, and the whitelist reads with their default values.
 */
package kd.hr.hbss.bussiness.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.standin.StandInDB;
import kd.hr.hbss.StandInTest;

/**
 * Tests that write tables through StandInDB delete their rows in finally, because the reset before
 * each test does not touch those tables.
 */
class HRBdWhiteListServiceHelperTest extends StandInTest {

    @Test
    void existsCircularDepFollowsStoredRows() {
        load("/whitelist-data.json");
        // bd_c -> bd_a closes bd_a -> bd_b -> bd_c; the stored bd_c row without a reference is left out.
        assertTrue(HRBdWhiteListServiceHelper.existsCircularDep("bd_c", "bd_a"));
        // The proposed bd_b -> bd_a replaces the stored bd_b -> bd_c and closes bd_a -> bd_b -> bd_a.
        assertTrue(HRBdWhiteListServiceHelper.existsCircularDep("bd_b", "bd_a"));
    }

    @Test
    void appListsBySqlLeaveOutBlacklist() {
        // wl_a2 and wl_a3 carry wl_a1 in the third column, though they sit in different clouds;
        // wl_a1 itself has a blank there.
        StandInDB.execute("insert into t_meta_bizapp values ('wl_a1', 'wl_c1', ' '), ('wl_a2', 'wl_c1', 'wl_a1'), "
                + "('wl_a3', 'wl_c2', 'wl_a1')");
        // Saved so that the finally block can put back whatever blacklist was set before the test.
        String blacklist = System.getProperty("standin.app.blacklist");
        try {
            // The apps carrying wl_a1 come first, from both clouds, and wl_a1 itself comes last.
            assertEquals(List.of("wl_a2", "wl_a3", "wl_a1"), HRBdWhiteListServiceHelper.getEntityNumByAppId("wl_a1"));
            // The value carries its SQL quotes, e.g. 'wl_a2', the form of a literal in an in-list.
            System.setProperty("standin.app.blacklist", "'wl_a2'");
            // Cloud wl_c1 holds wl_a1 and wl_a2. The blacklisted wl_a2 is dropped, and wl_a3 of
            // cloud wl_c2 never qualifies.
            assertEquals(List.of("wl_a1"), HRBdWhiteListServiceHelper.getAllAppByCloudId("wl_c1"));
            // The same blacklist also drops wl_a2 from the list built from wl_a1.
            assertEquals(List.of("wl_a3", "wl_a1"), HRBdWhiteListServiceHelper.getEntityNumByAppId("wl_a1"));
        } finally {
            if (blacklist == null) {
                System.clearProperty("standin.app.blacklist");
            } else {
                System.setProperty("standin.app.blacklist", blacklist);
            }
            // Removes the inserted rows by their wl_ prefix, so they do not show up in other
            // tests.
            StandInDB.execute("delete from t_meta_bizapp where fid like 'wl_%'");
        }
    }

    @Test
    void whiteListReadsAndDefaults() {
        load("/whitelist-data.json");
        // Every stored whitelist row of whitelist-data.json comes back, three in all.
        assertEquals(3, HRBdWhiteListServiceHelper.queryAllWhiteList().length);
        // The defaults of the bd_a row map its check fields to booleans: auditcheck true,
        // changecheck false.
        Map<String, Object> defVal = HRBdWhiteListServiceHelper.getDefVal(HRBdWhiteListServiceHelper.queryWhiteListByEntityNum("bd_a"));
        assertEquals(Map.of("auditcheck", true, "changecheck", false), defVal);
        // The enable setting is kept in the field enablestatus.
        assertEquals("enablestatus", HRBdWhiteListServiceHelper.getConfigField("enable"));
    }

    @Test
    void queryAllBanModifyBDNumIncludesHeadersWithoutModifiableDetail() {
        // Headers wl_x, wl_y and wl_z. wl_x has a detail flagged '1', wl_y has a detail flagged
        // '0', and wl_z has none at all.
        StandInDB.execute("insert into t_hbss_paramwhitelist values (901, 'wl_x'), (902, 'wl_y'), (903, 'wl_z');"
                + "insert into t_hbss_paramwhitedet values (9011, 901, '1'), (9021, 902, '0')");
        try {
            Set<String> banned = HRBdWhiteListServiceHelper.queryAllBanModifyBDNum();
            // containsAll is used instead of equals because other rows in these tables may be
            // banned too. wl_y and wl_z are banned; the header with a '1' detail is not.
            assertTrue(banned.containsAll(Set.of("wl_y", "wl_z")));
            assertFalse(banned.contains("wl_x"));
        } finally {
            // Detail rows are deleted before the header rows they point to, both picked by fid
            // above 900.
            StandInDB.execute("delete from t_hbss_paramwhitedet where fid > 900; delete from t_hbss_paramwhitelist where fid > 900");
        }
    }
}
