// Stand-in for the WeChat open SDK, old package (com.tencent.mm.sdk), written from its callers.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request: its type (1 = sign-in) and how it went (errCode).
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();
}
