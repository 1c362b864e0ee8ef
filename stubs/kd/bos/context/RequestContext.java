// Stand-in for the platform: the per-thread request context (language, login IP, account).
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private Lang lang = Lang.zh_CN;
    private String loginIP;
    private String accountId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext copyAndSet(RequestContext source) {
        RequestContext copy = new RequestContext();
        if (source != null) {
            copy.lang = source.lang;
            copy.loginIP = source.loginIP;
            copy.accountId = source.accountId;
        }
        CURRENT.set(copy);
        return copy;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
