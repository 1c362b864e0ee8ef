// Stand-in for the platform: the outcome of a batch org call, with one result per item.
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;

public class OrgApiResult {
    private boolean success;
    private String errorMsg;
    private List<OrgApiResult> resultList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<OrgApiResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<OrgApiResult> resultList) {
        this.resultList = resultList;
    }
}
