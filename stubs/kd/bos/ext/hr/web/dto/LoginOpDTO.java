// Stand-in for the platform: one login operation to be logged.
package kd.bos.ext.hr.web.dto;

public class LoginOpDTO {
    private String userName;
    private String clientType;
    private String opType;
    private String opDetailType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getOpDetailType() {
        return opDetailType;
    }

    public void setOpDetailType(String opDetailType) {
        this.opDetailType = opDetailType;
    }
}
