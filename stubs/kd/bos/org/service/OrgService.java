// Stand-in for the platform: the org service; logs and records each OrgParam and answers success.
package kd.bos.org.service;

import java.util.List;

import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.standin.OrgCalls;

public class OrgService implements IOrgService {
    @Override
    public void freeze(List<OrgParam> params) {
        OrgCalls.answer("freeze", params);
    }

    @Override
    public void unFreeze(List<OrgParam> params) {
        OrgCalls.answer("unFreeze", params);
    }

    public void deleteDuty(List<OrgParam> params) {
        OrgCalls.answer("deleteDuty", params);
    }
}
