/*
 * Reads and checks the parameter whitelist of base data: reference chains between base data, app
 * lists from metadata, and read-only default values. Two static maps turn stored codes into field
 * names and values for getDefVal and getConfigField. existsCircularDep merges a proposed reference
 * with the stored ones into a single-successor map. It then follows each chain with the recursive
 * hasCircularDep.
 */
package kd.hr.hbss.bussiness.config;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRBdWhiteListServiceHelper {

    /**
     * Keys are "<paramtype>_<code>" default-value codes. audit and log map to Booleans, and enable
     * maps to the strings "1" and "10".
     */
    private static final Map<String, Object> defValMap = new HashMap<String, Object>(16);

    /**
     * Maps a whitelist parameter type to the field name that getDefVal uses as its result key.
     */
    private static final Map<String, String> confKeyMap = new HashMap<String, String>(16);

    static {

        defValMap.put("audit_1", true);
        defValMap.put("audit_0", false);
        defValMap.put("enable_1", "1");
        defValMap.put("enable_0", "10");
        defValMap.put("log_1", true);
        defValMap.put("log_0", false);

        confKeyMap.put("audit", "auditcheck");
        confKeyMap.put("log", "changecheck");
        confKeyMap.put("enable", "enablestatus");
    }

    public static String getConfigField(String whiteParamType) {
        // An unknown type gives null.
        return confKeyMap.get(whiteParamType);
    }

    /**
     * 判断是否存在循环引用
     */
    public static boolean existsCircularDep(String baseDataNum, String refBaseDataNum) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_paramwhitelist");
        QFilter qFilter = new QFilter("refbasedata", "is not null", null);
        Map<String, String> depMap = new HashMap<String, String>(16);
        DynamicObject[] dynamicObjects = serviceHelper.query("basedata.number,refbasedata.number", new QFilter[] {qFilter});
        for (DynamicObject dynamicObject : dynamicObjects) {
            depMap.put(dynamicObject.getString("basedata.number"), dynamicObject.getString("refbasedata.number"));
        }
        // The proposed edge goes in last, so it replaces a stored row for the same base data.
        depMap.put(baseDataNum, refBaseDataNum);
        boolean hasCircularDep = false;
        // Each key is tried as a starting point, and the first cycle found stops the search. With
        // A→B and B→A, starting at A visits B, then A again, and returns true.
        for (Map.Entry<String, String> entry : depMap.entrySet()) {

            Set<String> rootKeySet = new HashSet<String>(16);
            rootKeySet.add(entry.getKey());
            hasCircularDep = hasCircularDep(rootKeySet, entry.getValue(), depMap);
            if (hasCircularDep) {

                break;
            }
        }

        return hasCircularDep;
    }

    public static List<String> getAllAppByCloudId(String cloudId) {
        // 根据云ID查询应用列表
        String sql = " select fid from t_meta_bizapp where fbizcloudid = ? ";

        // 排除黑名单中的应用
        String appBlacklist = RunModeServiceHelper.getAppIdFromBlacklist();
        if (HRStringUtils.isNotEmpty(appBlacklist)) {
            sql += " and fid not in (" + appBlacklist + ")";
        }

        // The cloud id is bound as a query parameter. Only the blacklist text is joined into the
        // SQL string.
        Object[] filters = {cloudId};
        return DB.query(DBRoute.meta, sql, filters, (ResultSet rs) -> {
            List<String> result = new ArrayList<>(10);
            while (rs.next()) {
                result.add(rs.getString("fid"));
            }
            return result;
        });
    }

    /**
     * 根据应用id获取以其为主应用的应用id列表,并包含该应用id本身
     */
    public static List<String> getEntityNumByAppId(String appId) {

        String sql = "select fid from t_meta_bizapp where fmasterid = ? ";

        // 排除黑名单中的应用
        String appBlacklist = RunModeServiceHelper.getAppIdFromBlacklist();
        if (HRStringUtils.isNotEmpty(appBlacklist)) {
            sql += " and fid not in (" + appBlacklist + ")";
        }
        Object[] filters = {appId};

        List<String> rtnList =
            DB.query(DBRoute.meta, sql, filters, (ResultSet rs) -> {
                List<String> result = new ArrayList<>(10);

                while (rs.next()) {
                    result.add(rs.getString("fid"));
                }

                return result;
            });
        // The given app id is added after the query results, so the list always holds at least
        // that id.
        rtnList.add(appId);
        return rtnList;
    }

    /**
     * Each node has one successor in the map, so the walk follows a single chain. Every step
     * either stops or adds a new node to rootKeySet, which ends the recursion. A missing key gives
     * null and ends the chain with no cycle.
     */
    private static boolean hasCircularDep(Set<String> rootKeySet, String curVal, Map<String, String> map) {

        if (curVal == null) {

            return false;
        }
        if (rootKeySet.contains(curVal)) {

            return true;
        }

        rootKeySet.add(curVal);

        return hasCircularDep(rootKeySet, map.get(curVal), map);
    }

    public static DynamicObject queryWhiteListByEntityNum(String entityNumber) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_paramwhitelist");
        QFilter qFilter = new QFilter("basedata", "=", entityNumber);
        return serviceHelper.queryOne("basedata.number,refbasedata.number,entryentity.paramtype,entryentity.modifyenable,entryentity.defval",
            new QFilter[] {qFilter});
    }

    /**
     * 查询所有白名单配置属性
     */
    public static DynamicObject[] queryAllWhiteList() {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_paramwhitelist");
        return serviceHelper.query("basedata.number,refbasedata.number,entryentity.paramtype,entryentity.modifyenable,entryentity.defval",
            new QFilter[] {});
    }

    /**
     * 查询所有不允许被修改的基础资料标识
     */
    public static Set<String> queryAllBanModifyBDNum() {

        // Selects headers with no detail row whose fmodifyenable is '1', so headers with no detail
        // rows at all are included too.
        String sql = "select fbasedata\n" + "from t_hbss_paramwhitelist a\n" + "where not exists(\n"
            + "        select fid from t_hbss_paramwhitedet b where a.fid = b.fid and b.fmodifyenable = '1'\n" + "    )";

        return HRDBUtil.query(DBRoute.of("hr"), sql, null, (ResultSet rs) -> {
            Set<String> set = new HashSet<String>(16);
            while (rs.next()) {

                set.add(rs.getString("fbasedata"));
            }
            return set;
        });
    }

    /**
     * 获取白名单配置属性默认/只读值
     */
    public static Map<String, Object> getDefVal(DynamicObject whiteListDyo) {

        // Only entries with modifyenable "0" are added. For paramtype "audit" with defval
        // "audit_1", the result gets "auditcheck" → true. Unknown codes map to null.
        DynamicObjectCollection entryEntity = whiteListDyo.getDynamicObjectCollection("entryentity");
        Map<String, Object> result = new HashMap<>();

        for (DynamicObject dynamicObject : entryEntity) {
            String modifyEnable = dynamicObject.getString("modifyenable");
            if ("0".equals(modifyEnable)) {
                Object val = defValMap.get(dynamicObject.getString("defval"));
                String key = confKeyMap.get(dynamicObject.getString("paramtype"));
                result.put(key, val);
            }
        }

        return result;
    }

}
