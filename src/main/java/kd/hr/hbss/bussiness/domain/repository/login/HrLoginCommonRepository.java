/*
 * Repository for the login flow: login configuration, privacy statements, whitelisted URIs and
 * verification-code logs. Most methods run one HRBaseServiceHelper or BusinessDataServiceHelper
 * query on a fixed entity and return the rows or null. Privacy signing and latest-version lookup
 * are remote calls to the hrcs IHRCSPrivacyService.
 */
package kd.hr.hbss.bussiness.domain.repository.login;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 登录服务 仓储类
 **/
public class HrLoginCommonRepository {
    private static final Log LOGGER = LogFactory.getLog(HrLoginCommonRepository.class);

    /**
     * 根据统一登录认证配置编码获取认证配置数据
     */
    public static DynamicObject loadLoginConfigByNumber(String loginConfigNumber) {
        // Only a configuration with the given number that is also enabled (the char '1') is
        // returned.
        DynamicObject dynamicObject =
            new HRBaseServiceHelper("hbss_loginconfig").queryOne(
                "bannergroup,bannerpic,backgroundgroup,backgroundpic,loginphrase,pcloginphrase,"
                    + "bannergroupapp,appbannerpic,backgroundgroupapp,appbackgroundpic,sysappbannerpic,sysappbackgroundpic,sysbannerpic,sysbackgroundpic,sysbannerpicl,sysappbannerpicl,"
                    + "client,privacystmt.id,privacystmt.name,privacystmt.form,privacystmt.locale,privacystmt.status,privacystmt.enable,usertype.id,redirectform.bizappid.id,redirectappformid.bizappid.id,logintype",
                new QFilter[]{new QFilter("number", "=", loginConfigNumber),
                    new QFilter("enable", "=", '1')});
        if (dynamicObject == null) {
            // A missing configuration is only logged, so callers must handle the null return.
            LOGGER.info("Can not get login config data with number: {}.", loginConfigNumber);
        }
        return dynamicObject;
    }

    /**
     * 根据参数获取白名单URI
     */
    public static DynamicObject querySafeUriByParams(String originalUrlParams) {
        // The leading wildcard matches any originuri that ends with the given parameter text. Only
        // one match is returned.
        return new HRBaseServiceHelper("hbss_safeuri").queryOne("args",
            new QFilter[]{new QFilter("originuri", "like", "%" + originalUrlParams)});
    }

    /**
     * 根据表单ID和语言查询隐私协议
     */
    public static DynamicObject[] queryPrivacyStatementByLocale(String formId, long localeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        // Results are sorted newest version first, so index 0 is the latest statement for that
        // form and locale.
        return serviceHelper.query("id",
            new QFilter[]{new QFilter("form.id", "=", formId), new QFilter("locale.id", "=", localeId),
                new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")}, "version desc");
    }

    /**
     * 根据表单ID查询隐私协议,每种语言只取最新版本
     */
    public static DynamicObject[] queryPrivacyStatementByFormId(String formId) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        DynamicObject[] allPrivacyDynamicObjects =
            serviceHelper.query("id,version,content,name,form,locale,enable",
                new QFilter[]{new QFilter("form.id", "=", formId), new QFilter("enable", "=", "1"),
                    new QFilter("status", "=", "C")}, "version desc");
        // Rows arrive sorted by version descending, so set.add keeps the first, highest-version
        // row per locale. zh v3, zh v2, en v2 gives zh v3 and en v2.
        List<DynamicObject> items = new ArrayList<DynamicObject>();
        Set<String> languageSet = new HashSet<String>(allPrivacyDynamicObjects.length);
        for (DynamicObject item : allPrivacyDynamicObjects) {
            String tempLanguage = item.getString("locale.number");
            if (languageSet.add(tempLanguage)) {
                items.add(item);
            }
        }
        return items.toArray(new DynamicObject[0]);
    }

    /**
     * 根据ID查询隐私协议
     */
    public static DynamicObject queryPrivacyStatementByCurrPrivacyId(long currPrivacyId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        return serviceHelper.queryOne("id,form,locale,version",
                new QFilter[]{new QFilter("id", "=", currPrivacyId)}, "version desc");
    }

    /**
     * 根据表单ID和语言查询隐私协议
     */
    public static DynamicObject queryPrivacyStatementByFormIdAndLocale(String formId,
        long localeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        // Unlike queryPrivacyStatementByLocale, no enable filter is applied. The descending sort
        // makes the returned row the highest audited version.
        return serviceHelper.queryOne("id,version,content,name,form,locale,enable",
                new QFilter[]{new QFilter("form.id", "=", formId),
                    new QFilter("locale.id", "=", localeId), new QFilter("status", "=", "C")},
                "version desc");
    }

    /**
     * 获取最新版本的隐私协议
     */
    public static Map<String, Object> getNewVersionPrivacy(Map<String, Object> signHistoryMap) {
        // The remote result is cast to a map without a type check.
        return (Map) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSPrivacyService",
                "getNewVersionPrivacy", new Object[]{signHistoryMap});
    }

    /**
     * 签署隐私协议
     */
    public static Map<String, Object> signPrivacy(List<Map<String, Object>> signMapList) {
        // Goes through DispatchServiceHelper rather than HRMServiceHelper, but the service and
        // method arguments follow the same pattern.
        return (Map) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSPrivacyService",
                "signPrivacy", new Object[]{signMapList});
    }

    /**
     * 获取验证码消息
     */
    public static DynamicObject getVerifyCodeMessage(String loginType, String value) {
        // Only records with enable "0" qualify. A loginType of "1" matches by phone and "2" by
        // email. Any other type adds no filter, so the newest qualifying record of any kind is
        // returned.
        List<QFilter> verifyCodeFilters =
            Lists.newArrayList(new QFilter("enable", "=", "0"));
        // 1: 手机号, 2: 邮箱
        if (HRStringUtils.equals("1", loginType)) {
            verifyCodeFilters.add(new QFilter("phone", "=", value));
        } else if (HRStringUtils.equals("2", loginType)) {
            verifyCodeFilters.add(new QFilter("email", "=", value));
        }
        // Loads at most one row, the newest by createtime, and returns null when nothing matches.
        DynamicObject[] items = BusinessDataServiceHelper.load("hbss_verifycodelog",
            "verifyCode,message,status,createtime",
            verifyCodeFilters.toArray(new QFilter[0]),
            "createtime desc", 1);
        return items.length > 0 ? items[0] : null;
    }

    /**
     * 获取验证码消息
     */
    public static DynamicObject getVerifyCodeMessage(QFilter[] filters) {
        // The caller supplies every filter, and the result is still the newest row or null.
        DynamicObject[] items = BusinessDataServiceHelper.load("hbss_verifycodelog",
            "verifyCode,message,status,createtime",
            filters,
            "createtime desc", 1);
        return items.length > 0 ? items[0] : null;
    }
}
