/* Stand-in type of the closed one-tap login SDK (Mob SecVerify): a pre-fetched masked number. */
package com.mob.secverify.pure.entity;

public class PreVerifyResult {
    private final String operator;
    private final String securityPhone;

    public PreVerifyResult(String operator, String securityPhone) {
        this.operator = operator;
        this.securityPhone = securityPhone;
    }

    public String getOperator() {
        return operator;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }
}
