/*
 * Checks whether a record is still referenced, using a list of reference-check configuration rows,
 * and appends a message to the caller's builder when the check reports true. The first row names
 * the referenced entity. Each row may add a property name to check and a status property with the
 * value it must hold. These are collected into a set and a map and passed to OpmcDataValidator.
 * Its validateDataReference result decides whether the entity's message and a newline are
 * appended.
 */
package kd.hr.hbss.bussiness.application.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbss.bussiness.domain.validation.utils.OpmcDataValidationMessageBuilder;
import kd.hr.hbss.bussiness.domain.validation.validator.OpmcDataValidator;

public class OpmcDataValidationApplicationService {

    public static void validateAndBuildErrorMsg(Long id, List<DynamicObject> dataRefVerificationCfgList, StringBuilder errorMsgBuilder) {

        // An id that is null, zero or negative, or a null or empty configuration list, leaves the
        // builder untouched.
        if (id == null || id <= 0 || dataRefVerificationCfgList == null || dataRefVerificationCfgList.isEmpty()) {

            return;
        }

        // Only the first row's refentity is used, so every row is treated as belonging to that
        // same entity.
        DynamicObject config = dataRefVerificationCfgList.get(0);
        String refEntity = config.getString("refentity");
        // The set keeps each property only once when several rows name the same refentityprop.
        Set<String> properties = new HashSet<>(dataRefVerificationCfgList.size());
        Map<String, String> statusPropMap = new HashMap<>(1);
        OpmcDataValidationMessageBuilder validationMsgBuilder = new OpmcDataValidationMessageBuilder();
        for (DynamicObject dynamicObject : dataRefVerificationCfgList) {
            String refEntityProp = dynamicObject.getString("refentityprop");
            if (StringUtils.isNotBlank(refEntityProp)) {
                properties.add(dynamicObject.getString("refentityprop"));
            }

            String statusProp = dynamicObject.getString("statusprop");
            String statusValue = dynamicObject.getString("statusvalue");
            if (StringUtils.isNotBlank(statusProp)) {
                // A later row with the same statusprop replaces the earlier value. Rows
                // "status"="A" then "status"="C" leave only "C".
                statusPropMap.put(statusProp, statusValue);
            }

        }
        OpmcDataValidator dataValidator = OpmcDataValidator.build(refEntity, new ArrayList<>(properties), id)
                                                           .addStatus(statusPropMap);
        if (dataValidator.validateDataReference()) {

            // The trailing newline keeps messages from repeated calls on separate lines in the
            // shared builder.
            errorMsgBuilder.append(validationMsgBuilder.buildMessage(refEntity))
                           .append("\n");
        }
    }

}
