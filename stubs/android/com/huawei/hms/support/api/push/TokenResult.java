/*
 * Stand-in for TokenResult of Huawei Mobile Services (com.huawei.hms), a device service that no
 * registry serves: how the request for the push token went (the token itself reaches the app's
 * PushReceiver). Only the members the app calls.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final TokenResp tokenRes;

    public TokenResult(int retCode) {
        tokenRes = new TokenResp(retCode);
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }

    public static class TokenResp {
        private final int retCode;

        TokenResp(int retCode) {
            this.retCode = retCode;
        }

        /** 0 when the token was handed out. */
        public int getRetCode() {
            return retCode;
        }
    }
}
