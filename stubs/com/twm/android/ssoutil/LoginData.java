/*
 * Stand-in for the TWM sign-in service (not rebuilt): the answer of a login.
 */
package com.twm.android.ssoutil;

public class LoginData {
    private final String retCode;
    private final String subscrId;

    public LoginData(String retCode, String subscrId) {
        this.retCode = retCode;
        this.subscrId = subscrId;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getSubscrId() {
        return subscrId;
    }
}
