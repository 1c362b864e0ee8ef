// Stand-in for the platform: an org field, carrying the org function (view id) it refers to.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class OrgProp extends DynamicProperty {

    private final String orgFunc;

    public OrgProp(String name, String alias, String orgFunc) {
        super(name, alias);
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
