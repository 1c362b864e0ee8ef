/*
 * Builds the localized message telling a user that data cannot be changed because another entity
 * refers to it. Each new instance loads, through ResManager, a prefix, a suffix and the display
 * names of twelve referencing entities. It then maps entity numbers to those names. buildMessage
 * places the mapped name between the prefix and the suffix.
 */
package kd.hr.hbss.bussiness.domain.validation.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class OpmcDataValidationMessageBuilder {

    /**
     * These are instance fields, so the texts load each time a builder is created. The map
     * initializer below reads them, so they must stay declared above it, because field
     * initializers run in textual order.
     */
    private String PREFIX = ResManager.loadKDString("数据已被“", "OpmcDataValidationMessageBuilder_0", "hrmp-hbss-common", new Object[0]);
    private String SUFFIX = ResManager.loadKDString("”引用，不支持修改。", "OpmcDataValidationMessageBuilder_1", "hrmp-hbss-common", new Object[0]);
    private String EPA_PERFORMANCE_RESULT = ResManager.loadKDString("绩效结果", "OpmcDataValidationMessageBuilder_2", "hrmp-hbss-common", new Object[0]);
    private String PBS_NORDIS_RULE = ResManager.loadKDString("正态分布规则", "OpmcDataValidationMessageBuilder_3", "hrmp-hbss-common", new Object[0]);
    private String EPA_ASSESS_FORM = ResManager.loadKDString("评估表单", "OpmcDataValidationMessageBuilder_4", "hrmp-hbss-common", new Object[0]);
    private String EPA_PERF_WORKFLOW = ResManager.loadKDString("绩效工作流管理", "OpmcDataValidationMessageBuilder_5", "hrmp-hbss-common", new Object[0]);
    private String EPA_CALIB_ACTIVITY = ResManager.loadKDString("校准活动", "OpmcDataValidationMessageBuilder_6", "hrmp-hbss-common", new Object[0]);
    private String EPA_CALIB_GROUP = ResManager.loadKDString("校准组", "OpmcDataValidationMessageBuilder_7", "hrmp-hbss-common", new Object[0]);
    private String EPA_ACTEVAL_OBJ = ResManager.loadKDString("评估对象", "OpmcDataValidationMessageBuilder_8", "hrmp-hbss-common", new Object[0]);
    private String EPA_MP_CALC_ITEM = ResManager.loadKDString("结果汇总", "OpmcDataValidationMessageBuilder_9", "hrmp-hbss-common", new Object[0]);
    private String EPA_PERF_RESULT_BASE = ResManager.loadKDString("综合绩效结果", "OpmcDataValidationMessageBuilder_10", "hrmp-hbss-common", new Object[0]);
    private String HBSS_PERF_LEVEL = ResManager.loadKDString("等级规则", "OpmcDataValidationMessageBuilder_11", "hrmp-hbss-common", new Object[0]);
    private String EPA_EXECUTE_SCHEME = ResManager.loadKDString("考核周期执行计划", "OpmcDataValidationMessageBuilder_12", "hrmp-hbss-common", new Object[0]);
    private String EPA_ACTIVITY = ResManager.loadKDString("考核活动", "OpmcDataValidationMessageBuilder_13", "hrmp-hbss-common", new Object[0]);
    /**
     * Double-brace initialization makes an anonymous HashMap subclass whose instance block runs
     * while this field is set, reading the name fields above. The keys are entity numbers such as
     * epa_activity.
     */
    private Map<String, String> ENTITY_MESSAGE_MAP = new HashMap<String, String>() {{
        put("epa_calibactivity", EPA_CALIB_ACTIVITY);
        put("epa_calibgroup", EPA_CALIB_GROUP);
        put("epa_executescheme", EPA_EXECUTE_SCHEME);
        put("epa_activity", EPA_ACTIVITY);
        put("epa_performanceresult", EPA_PERFORMANCE_RESULT);
        put("pbs_nordisrule", PBS_NORDIS_RULE);
        put("epa_assessform", EPA_ASSESS_FORM);
        put("epa_perfworkflow", EPA_PERF_WORKFLOW);
        put("epa_mpcalcitem", EPA_MP_CALC_ITEM);
        put("epa_perfresultbase", EPA_PERF_RESULT_BASE);
        put("hbss_perflevel", HBSS_PERF_LEVEL);
        put("epa_actevalobj", EPA_ACTEVAL_OBJ);
    }};

    /**
     * 构建标准提示信息
     *
     * @param entityName 引用校验实体
     * @return 提示信息
     */
    public String buildMessage(String entityName) {
        // For epa_activity the result is the prefix, then 考核活动, then the suffix. An entity number
        // missing from the map yields null, which string concatenation renders as "null" between
        // the prefix and the suffix.
        return PREFIX + ENTITY_MESSAGE_MAP.get(entityName) + SUFFIX;
    }
}
