// Stand-in for the platform: one org operation's input and outcome.
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrgParam {
    private long id;
    private long parentId;
    private String name;
    private String number;
    private String simpleName;
    private String duty;
    private OperationType operationType;
    private TreeMap<String, OrgDutyView> multiViewMap;
    private long customOrgId;
    private Long changeRecordId;
    private boolean sendChangeRecordMsg;
    private Map<String, Object> propertyMap;
    private long orgPatternId;
    private boolean success;
    private final List<String> msgList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public TreeMap<String, OrgDutyView> getMultiViewMap() {
        return multiViewMap;
    }

    public void setMultiViewMap(TreeMap<String, OrgDutyView> multiViewMap) {
        this.multiViewMap = multiViewMap;
    }

    public long getCustomOrgId() {
        return customOrgId;
    }

    public void setCustomOrgId(long customOrgId) {
        this.customOrgId = customOrgId;
    }

    public Long getChangeRecordId() {
        return changeRecordId;
    }

    public void setChangeRecordId(Long changeRecordId) {
        this.changeRecordId = changeRecordId;
    }

    public boolean isSendChangeRecordMsg() {
        return sendChangeRecordMsg;
    }

    public void setSendChangeRecordMsg(boolean sendChangeRecordMsg) {
        this.sendChangeRecordMsg = sendChangeRecordMsg;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }

    public void setPropertyMap(Map<String, Object> propertyMap) {
        this.propertyMap = propertyMap;
    }

    public long getOrgPatternId() {
        return orgPatternId;
    }

    public void setOrgPatternId(long orgPatternId) {
        this.orgPatternId = orgPatternId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMsgList() {
        return msgList;
    }

    @Override
    public String toString() {
        return "OrgParam{id=" + id + ", duty=" + duty + ", operationType=" + operationType + ", parentId=" + parentId
                + ", name=" + name + ", number=" + number + ", multiViewMap=" + multiViewMap + "}";
    }
}
