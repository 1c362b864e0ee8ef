// Stand-in for the platform: the org service interface; outcomes are written into each OrgParam.
package kd.bos.org.api;

import java.util.List;

import kd.bos.org.model.OrgParam;

public interface IOrgService {
    void freeze(List<OrgParam> params);

    void unFreeze(List<OrgParam> params);
}
