// Stand-in for the platform: the decoded HR login request.
package kd.bos.ext.hr.web.vo;

public class HrLoginVO {
    private String loginType;
    private String privacyAccount;
    private String verificationCode;

    public HrLoginVO() {
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getPrivacyAccount() {
        return privacyAccount;
    }

    public void setPrivacyAccount(String privacyAccount) {
        this.privacyAccount = privacyAccount;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
