/*
 * Tests of the HR login helper: the login check against the verify-code log, the login
 * configuration handed to the login page, and the login/logout log rows it writes.
 */
package kd.hr.hbss.bussiness.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.EntityStore;
import kd.hr.hbss.StandInTest;

class HrLoginServiceHelperTest extends StandInTest {

    /**
     * Builds the login JSON and Base64-encodes its UTF-8 bytes, the form isHrlogin decodes.
     */
    private static boolean login(String type, String account, String code) {
        String json = "{\"loginType\":\"" + type + "\",\"privacyAccount\":\"" + account
                + "\",\"verificationCode\":\"" + code + "\"}";
        return HrLoginServiceHelper.isHrlogin(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void isHrloginMatchesPhoneForType1AndEmailForType2() {
        EntityStore.load("""
                {"hbss_verifycodelog": [
                  {"id": 1, "verifyCode": "11", "enable": "1", "phone": "138", "email": "a@x.cn"},
                  {"id": 2, "verifyCode": "22", "enable": "0", "phone": "138"}]}""");
        // Type 1 matches the account against the phone and type 2 against the email of an enabled
        // log row with the same code.
        assertTrue(login("1", "138", "11"));
        assertTrue(login("2", "a@x.cn", "11"));
        assertFalse(login("1", "a@x.cn", "11"));
        assertFalse(login("2", "138", "11"));
        // Any other type matches nothing, even with a right phone and code.
        assertFalse(login("3", "138", "11"));
        // Code 22 belongs only to a disabled row, so it never logs in.
        assertFalse(login("1", "138", "22"));
    }

    @Test
    void getHrLoginConfigTakesSystemBannerByLanguageUnlessGroupIsCustom() {
        EntityStore.load("""
                {"hbss_loginconfig": [
                  {"id": 1, "number": "C1", "enable": "1", "bannergroup": "1", "bannerpic": "own.png",
                   "sysbannerpic": "zh.png", "sysbannerpicl": "en.png", "backgroundgroup": "1",
                   "backgroundpic": "ownbg.png", "sysbackgroundpic": "sysbg.png", "client": "pc",
                   "loginscene": {"id": 4, "number": "S1"}, "usertype": {"id": 5}, "privacystmt": {"id": 7}},
                  {"id": 2, "number": "C2", "enable": "1", "bannergroup": "99", "bannerpic": "own.png",
                   "sysbannerpic": "zh.png", "backgroundgroup": "99", "backgroundpic": "ownbg.png",
                   "sysbackgroundpic": "sysbg.png"},
                  {"id": 3, "number": "C3", "enable": "0", "privacystmt": {"id": 7}}],
                 "privacystatement": [{"id": 7, "locale": {"id": 3, "number": "zh_CN"}}]}""");
        // C1's banner and background groups are "1", so the system pictures are used; under the
        // default language the banner is the sysbannerpic one.
        LoginConfigDTO zh = HrLoginServiceHelper.getHrLoginConfig("C1");
        assertEquals("zh.png", zh.getBannerPic());
        assertEquals("sysbg.png", zh.getBackgroundPic());
        assertEquals("S1", zh.getLoginSceneNumber());
        assertEquals(5L, zh.getUserTypeId());
        assertEquals(7L, zh.getPrivacyId());
        // The locale id and code come from the privacy statement (7) that the config points to.
        assertEquals(3L, zh.getLocaleId());
        assertEquals("zh_CN", zh.getLangCode());
        // The language is switched for the checks below and restored in finally, so a failed
        // assertion cannot leave later tests in English.
        RequestContext.get().setLang(Lang.en_US);
        try {
            // Under English, C1's banner comes from sysbannerpicl instead.
            assertEquals("en.png", HrLoginServiceHelper.getHrLoginConfig("C1").getBannerPic());
            // C2's groups are "99", not "1", so its own pictures are used.
            LoginConfigDTO custom = HrLoginServiceHelper.getHrLoginConfig("C2");
            assertEquals("own.png", custom.getBannerPic());
            assertEquals("ownbg.png", custom.getBackgroundPic());
            // no privacy statement set: the config comes without one
            assertEquals(0L, custom.getPrivacyId());
        } finally {
            RequestContext.get().setLang(Lang.zh_CN);
        }
        // The disabled config C3 gives null.
        assertNull(HrLoginServiceHelper.getHrLoginConfig("C3"));
    }

    @Test
    void insertLoginOpLogNamesAndDescribesEachOpType() {
        // The client IP of the request context is copied onto every log row.
        RequestContext.get().setLoginIP("10.0.0.1");
        // Each case is the op type, the detail type (also used as the user name), the expected
        // operation name and the expected description. An unknown detail type gives an empty
        // description.
        String[][] cases = {{"login", "login", "登录", "登录成功"}, {"logout", "logout", "退出", "退出成功"},
            {"timeout", "timeout", "退出", "超时退出用户成功"}, {"login", "verifyCode", "登录", "验证码错误，登录失败。"},
            {"login", "userNameCode", "登录", "密码错误，登录失败。"}, {"logout", "other", "退出", ""}};
        for (String[] c : cases) {
            LoginOpDTO op = new LoginOpDTO();
            op.setUserName(c[1]);
            op.setOpType(c[0]);
            op.setOpDetailType(c[1]);
            assertTrue(HrLoginServiceHelper.insertLoginOpLog(op));
            // Each case uses a different user name, so the row just written is the only one found.
            DynamicObject row = EntityStore.select("bos_login_log_new", "",
                    new QFilter[] {new QFilter("username", "=", c[1])}, null, 0).get(0);
            assertEquals(c[2], row.getString("opname"), c[1]);
            assertEquals(c[3], row.getString("opdesc"), c[1]);
            assertEquals("10.0.0.1", row.getString("clientip"));
        }
    }
}
