// Stand-in for the platform: selects an org view's tree.
package kd.bos.org.model;

public class OrgTreeParam {
    private Long orgViewId;

    public Long getOrgViewId() {
        return orgViewId;
    }

    public void setOrgViewId(Long orgViewId) {
        this.orgViewId = orgViewId;
    }
}
