/*
 * Prepares and checks tax unit records before they are saved. One method gives generated ids to
 * records that lack one and indexes every record by id. Another checks each record's legal entity
 * against enabled tax units stored in the database and against the other records in the same
 * batch, and returns messages keyed by tax unit id. Two salary parameters fetched through a remote
 * business service decide whether a missing legal entity is an error and whether duplicate names
 * are allowed, with defaults used when the call fails. Records still holding id 0 would share one
 * message key, and fillIdToEntityMap gives them distinct ids.
 */
package kd.hr.hbss.bussiness.servicehelper.taxunit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 纳税单位工具类
 */
public class TaxUnitServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(TaxUnitServiceHelper.class);

    /**
     * 校验数据实体id是否存在并填充id->实体map
     */
    public static Map<Long, ExtendedDataEntity> fillIdToEntityMap(ExtendedDataEntity[] dataEntities) {
        // Records that already have an id are indexed directly; two records with the same nonzero
        // id make Collectors.toMap throw IllegalStateException.
        Map<Long, ExtendedDataEntity> entityMap = Arrays.stream(dataEntities)
            .filter(d -> d.getDataEntity().getLong("id") != 0)
            .collect(Collectors.toMap(d -> d.getDataEntity().getLong("id"), d -> d));
        List<ExtendedDataEntity> noIdTaxUnits = Arrays.stream(dataEntities)
            .filter(d -> d.getDataEntity().getLong("id") == 0).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(noIdTaxUnits)) {
            // 所有数据生成id
            ORM orm = ORM.create();
            // One call generates an id for every record that lacks one, and ids are given in list
            // order, so the record at position i gets ids[i]; for example, three new records get
            // ids[0], ids[1] and ids[2] and join the same map, which then covers every input
            // record.
            long[] ids = orm.genLongIds("hbss_taxunit", noIdTaxUnits.size());
            for (int i = 0; i < noIdTaxUnits.size(); i++) {
                noIdTaxUnits.get(i).getDataEntity().set("id", ids[i]);
                entityMap.put(ids[i], noIdTaxUnits.get(i));
            }
        }
        return entityMap;
    }

    /**
     * 保存前校验法律实体
     */
    public static Map<Long, String> validateLawEntity(ExtendedDataEntity[] dataEntities) {
        Map<Long, String> msgMap;
        // 排除新增和本身
        List<Long> taxUnitIds = Arrays.stream(dataEntities).filter(e -> e.getDataEntity().getLong("id") != 0)
            .map(e -> e.getDataEntity().getLong("id")).collect(Collectors.toList());
        // Records with legal entity 0 are left out of the query; duplicate ids in this list do not
        // change the result of an in filter.
        List<Long> lawEntityIds = Arrays.stream(dataEntities)
            .filter(e -> e.getDataEntity().getLong("lawentity.id") != 0)
            .map(e -> e.getDataEntity().getLong("lawentity.id")).collect(Collectors.toList());
        // 保存时校验单据前，当前单据需被排除
        HRBaseServiceHelper taxUnitHelper = new HRBaseServiceHelper("hbss_taxunit");
        // Filtering out the ids of stored records stops a record being edited from matching its
        // own stored row; new records are already absent from taxUnitIds because their id is 0.
        QFilter filter = new QFilter("id", "not in", taxUnitIds);
        filter.and("lawentity.id", "in", lawEntityIds);
        filter.and("enable", "=", "1");
        DynamicObject[] taxUnitInDB = taxUnitHelper.query("name,lawentity.id", new QFilter[] {filter});
        Map<Long, List<DynamicObject>> taxUnitOfLawEntity =
            Maps.newHashMapWithExpectedSize(taxUnitInDB.length);
        // Stored units are grouped by legal entity id, so the loop below finds each record's
        // conflicts with one map lookup.
        for (DynamicObject object : taxUnitInDB) {
            taxUnitOfLawEntity.computeIfAbsent(object.getLong("lawentity.id"), k -> Lists.newArrayList()).add(object);
        }
        // Remembers the first record in this batch that claims each legal entity.
        Map<Long, DynamicObject> curRepeatMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        msgMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // 定义消息模版
        String message = ResManager.loadKDString("法律实体“{0}”已被纳税单位“{1}”关联。", "TaxUnitServiceHelper_0", "hrmp-hbss-business");
        // Separator used when several stored units conflict with the same legal entity.
        String symbol = ResManager.loadKDString("”、“", "TaxUnitServiceHelper_2", "hrmp-hbss-business");
        // 是否关联法律实体
        boolean isRelLawEntity = getIsRelLawEntity();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject taxUnit = dataEntity.getDataEntity();
            long lawEntityId = taxUnit.getLong("lawentity.id");
            long taxUnitId = taxUnit.getLong("id");
            if (lawEntityId == 0) {
                // 依据参数设置产生消息
                if (isRelLawEntity) {
                    msgMap.put(taxUnitId, ResManager.loadKDString("请按要求填写“法律实体”。", "TaxUnitServiceHelper_1", "hrmp-hbss-business"));
                }
            } else {
                // A conflict with stored units comes first: all their names are joined with the
                // separator, so names A and B give a message naming both.
                List<DynamicObject> repeatTaxUnits = taxUnitOfLawEntity.get(lawEntityId);
                if (!CollectionUtils.isEmpty(repeatTaxUnits)) {
                    List<String> repeatName =
                        repeatTaxUnits.stream().map(u -> u.getString("name")).collect(Collectors.toList());
                    String errorMsg = String.join(symbol, repeatName);
                    msgMap.put(taxUnitId, MessageFormat.format(message, taxUnit.getString("lawentity.name"), errorMsg));
                } else {
                    // Checked only when no stored unit conflicts: the first record with a legal
                    // entity claims it and gets no message, and each later record with the same
                    // legal entity gets a message that names the first one.
                    DynamicObject dynamicObject = curRepeatMap.putIfAbsent(lawEntityId, taxUnit);
                    if (null != dynamicObject) {
                        msgMap.put(taxUnitId, MessageFormat.format(message, taxUnit.getString("lawentity.name"),
                            dynamicObject.getString("name")));
                    }
                }
            }
        }
        // Records that pass get no entry, so an empty map means every record passed.
        return msgMap;
    }

    /**
     * 是否关联法律实体
     */
    public static boolean getIsRelLawEntity() {
        // Defaults to true, so a legal entity stays required when the call fails or returns null.
        boolean isRelLawEntity = true;
        try {
            Map<String, Object> paramMap = (Map<String, Object>)HRMServiceHelper.invokeBizService("swc", "hsbs",
                "IHSBSSalaryParameterService", "getSalaryParam", new Object[] {1790621731765991424L});
            if (paramMap != null) {
                isRelLawEntity = (Boolean)paramMap.get("isrellawentity");
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, and the current value is returned.
            LOGGER.error("TaxUnitServiceHelper getIsRelLawEntity error:", e);
        }
        return isRelLawEntity;
    }

    /**
     * 是否允许纳税单位名称重复
     */
    public static boolean getIsNameRepeat() {
        // Defaults to false, so duplicate names stay disallowed unless the parameter says
        // otherwise.
        boolean isNameRepeat = false;
        try {
            Map<String, Object> paramMap = (Map<String, Object>)HRMServiceHelper.invokeBizService("swc", "hsbs",
                "IHSBSSalaryParameterService", "getSalaryParam", new Object[] {1790621731765991424L});
            // MapUtils.getBoolean returns null for a null map or a missing key, and false is kept
            // in that case.
            isNameRepeat = MapUtils.getBoolean(paramMap, "isnamerepeat") == null ? isNameRepeat
                : MapUtils.getBoolean(paramMap, "isnamerepeat");
        } catch (Exception e) {
            LOGGER.error("TaxUnitServiceHelper getIsNameRepeat error:", e);
        }
        return isNameRepeat;
    }

}
