// Stand-in for the platform: an org's parent within one view.
package kd.bos.org.model;

public class OrgDutyView {
    private long parentId;

    public OrgDutyView() {
    }

    public OrgDutyView(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public String toString() {
        return "OrgDutyView{parentId=" + parentId + "}";
    }
}
