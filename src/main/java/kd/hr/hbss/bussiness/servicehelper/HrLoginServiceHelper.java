/*
 * Supports an HR login flow in three ways: it checks a decoded login payload against the
 * verification code log, turns an enabled hbss_loginconfig record into a LoginConfigDTO, and
 * writes login or logout entries to bos_login_log_new. All methods are static and keep no state.
 * The request language and client IP come from the current RequestContext. Display text for log
 * names and descriptions is loaded through ResManager under the hrmp-hbss-business project, so the
 * wording follows the request language.
 */
package kd.hr.hbss.bussiness.servicehelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.Encrypters;
import kd.bos.ext.hr.web.dto.LoginConfigDTO;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.ext.hr.web.vo.HrLoginVO;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * name:HrLoginServiceHelper<br>
 * 登录服务助手<br>
 */
public class HrLoginServiceHelper {

    /**
     * Resource project passed to every ResManager.loadKDString call in this class.
     */
    private static final String HRMP_HBSS_BUSINESS = "hrmp-hbss-business";

    /**
     * 图片分组：自定义
     */
    private static final String RADIO_CUSTOM = "99";

    public HrLoginServiceHelper() {
    }

    /**
     * 判断是否为hr登录
     * @param authInfoEncrypt
     * @return
     */
    public static boolean isHrlogin(String authInfoEncrypt) {
        // The payload is decoded and then parsed as JSON into HrLoginVO. Login type "1" matches
        // the account against phone and "2" against email; any other type returns false without
        // querying.
        String authInfo = Encrypters.decode(authInfoEncrypt);
        HrLoginVO hrLoginVO = JSON.parseObject(authInfo,HrLoginVO.class);
        String loginType = hrLoginVO.getLoginType();
        String privacyAccount =hrLoginVO.getPrivacyAccount();
        String verifyCode = hrLoginVO.getVerificationCode();
        //查询是否存在验证码对应手机号或者邮箱
        List<QFilter> qFilterList = new ArrayList<>();
        // Code, enabled flag and contact must all match within a single log row.
        qFilterList.add(new QFilter("verifyCode",QCP.equals,verifyCode));
        qFilterList.add(new QFilter("enable",QCP.equals,"1"));
        if(HRStringUtils.equals("1",loginType)){
            qFilterList.add(new QFilter("phone",QCP.equals,privacyAccount));
        }else if(HRStringUtils.equals("2",loginType)){
            qFilterList.add(new QFilter("email",QCP.equals,privacyAccount));
        }else{
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_verifycodelog");
        // True when at least one matching row exists, so a count of 0 means false.
        return serviceHelper.count("hbss_verifycodelog",qFilterList.toArray(new QFilter[0]))>0;
    }


    /**
     * 获取HR登录配置
     * @param loginConfigNumber
     * @return
     */
    public static LoginConfigDTO getHrLoginConfig(String loginConfigNumber) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_loginconfig");
        // Only an enabled config with the given number qualifies; if several match, the first
        // returned row is used.
        DynamicObject[] dynamicObjects = serviceHelper.query(
                "sysbannerpic,sysbannerpicl,sysbackgroundpic,bannergroup,bannerpic,backgroundgroup,backgroundpic,client,loginscene.number,usertype.id,redirectform.number,redirectappformid.number,privacystmt.id",
                new QFilter[]{new QFilter("number", QCP.equals, loginConfigNumber),new QFilter("enable", QCP.equals,'1')});

        // No matching config returns null rather than an empty DTO.
        if (dynamicObjects.length > 0) {
            LoginConfigDTO loginConfigDTO = new LoginConfigDTO();

            DynamicObject dynamicObject = dynamicObjects[0];

            loginConfigDTO.setLoginConfigNumber(loginConfigNumber);

            //横幅图
            String bannerPic = dynamicObject.getString("bannerpic");
            String bannerGroup = dynamicObject.getString("bannergroup");
            // Any group other than custom "99" replaces the stored banner with a system one chosen
            // by language. zh_CN and zh_TW get sysbannerpic and every other language gets
            // sysbannerpicl; for example, en_US with group "1" yields sysbannerpicl.
            if (!HRStringUtils.equals(bannerGroup, RADIO_CUSTOM)) {
                if (HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_CN")
                    || HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_TW")) {
                    bannerPic = dynamicObject.getString("sysbannerpic");
                } else {
                    bannerPic = dynamicObject.getString("sysbannerpicl");
                }
            }
            loginConfigDTO.setBannerPic(bannerPic);


            //背景图
            String backgroundPic = dynamicObject.getString("backgroundpic");
            String backGroundGroup = dynamicObject.getString("backgroundgroup");
            // The background has no language variant, so a non-custom group always uses
            // sysbackgroundpic.
            if (!HRStringUtils.equals(backGroundGroup, RADIO_CUSTOM)) {
                backgroundPic = dynamicObject.getString("sysbackgroundpic");
            }
            loginConfigDTO.setBackgroundPic(backgroundPic);

            //客户端类型
            loginConfigDTO.setClientType(dynamicObject.getString("client"));

            //登录场景
            loginConfigDTO.setLoginSceneNumber(dynamicObject.getString("loginscene.number"));

            //用户类型ID
            loginConfigDTO.setUserTypeId(dynamicObject.getLong("usertype.id"));

            //移动端业务表单
            loginConfigDTO.setRedirectFormId(dynamicObject.getString("redirectform.number"));

            //PC端业务表单
            loginConfigDTO.setPcRedirectFormId(dynamicObject.getString("redirectappformid.number"));

            // 隐私声明ID
            //查询隐私声明表中字段
            HRBaseServiceHelper privacyServiceHelper = new HRBaseServiceHelper("privacystatement");
            // Looks up the config's privacy statement by id; the first row supplies the statement
            // id and its locale's id and number. A config without one is returned without them.
            DynamicObject[] privacyResults = privacyServiceHelper.query("id,locale",new QFilter[]{new QFilter("id", QCP.equals, dynamicObject.getLong("privacystmt.id"))});
            if (privacyResults.length > 0) {
                DynamicObject privacyDynamicObject = privacyResults[0];
                long privacyId = privacyDynamicObject.getLong("id");
                long localeId = privacyDynamicObject.getLong("locale.id");
                String langCode = privacyDynamicObject.getString("locale.number");
                loginConfigDTO.setPrivacyId(privacyId);
                loginConfigDTO.setLocaleId(localeId);
                loginConfigDTO.setLangCode(langCode);
            }

            return loginConfigDTO;
        }

        return null;
    }

    /**
     * 插入登录退出日志
     * @param loginOpDTO
     * @return
     */
    public static boolean insertLoginOpLog( LoginOpDTO loginOpDTO) {

        //插入登录退出日志table
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_login_log_new");

        // The app id is a fixed constant stored as is; the app name is localized.
        dynamicObject.set("bizappid","XYRL3+A8Z+Z");
        dynamicObject.set("bizappname",ResManager.loadKDString("HR基础服务",
                "HrLoginServiceHelper_5",
                HRMP_HBSS_BUSINESS, new Object[0]));

        //用户名
        dynamicObject.set("username", loginOpDTO.getUserName());

        //设置操作名称
        dynamicObject.set("opname",getLoginOpName(loginOpDTO.getOpType()));

        //设置操作描述
        dynamicObject.set("opdesc",getLoginOpDescription(loginOpDTO.getOpDetailType()));

        //设置操作时间为当前日期
        dynamicObject.set("opdate",new Date());

        //客户端IP
        dynamicObject.set("clientip", RequestContext.get().getLoginIP());

        //客户端名称
        dynamicObject.set("clientname",loginOpDTO.getClientType());

        // The method returns true no matter what; the value does not report the outcome of the
        // save.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return true;
    }

    /**
     * 根据操作类型获取操作名称
     * @param opName
     * @return
     */
    private static String getLoginOpName(String opName){
        String msg = "";
        // Every value other than "login", including "logout" and "timeout", is named as an exit.
        if(opName.equals("login")){
            msg = ResManager.loadKDString("登录","HrLoginServiceHelper_0", HRMP_HBSS_BUSINESS, new Object[0]);
        }else{
            msg = ResManager.loadKDString("退出","HrLoginServiceHelper_2", HRMP_HBSS_BUSINESS, new Object[0]);
        }
        return msg;
    }

    /**
     * 获取登录操作描述
     * @param opName
     * @return
     */
    private static String getLoginOpDescription(String opName){
        String msg = "";
        // Detail types outside these cases leave the description as an empty string.
        switch (opName){
            case "login":
                msg = ResManager.loadKDString("登录成功","HrLoginServiceHelper_1", HRMP_HBSS_BUSINESS, new Object[0]);
                break;
            case "logout":
                msg = ResManager.loadKDString("退出成功","HrLoginServiceHelper_3", HRMP_HBSS_BUSINESS, new Object[0]);
                break;
            case "timeout":
                msg = ResManager.loadKDString("超时退出用户成功","HrLoginServiceHelper_4", HRMP_HBSS_BUSINESS, new Object[0]);
                break;
            // The verifyCode and userNameCode cases record failed attempts, so a failure
            // description can be stored under whichever operation name getLoginOpName chose.
            case "verifyCode":
                msg = ResManager.loadKDString("验证码错误，登录失败。","HrLoginServiceHelper_6", HRMP_HBSS_BUSINESS, new Object[0]);
                break;
            case "userNameCode":
                msg = ResManager.loadKDString("密码错误，登录失败。","HrLoginServiceHelper_7", HRMP_HBSS_BUSINESS, new Object[0]);
                break;
            default:
                break;
        }

        return msg;
    }


}
