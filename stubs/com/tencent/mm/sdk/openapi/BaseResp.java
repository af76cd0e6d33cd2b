/*
 * Stand-in for the WeChat SDK's BaseResp: the client's reply to a request of getType().
 */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    private final int type;

    BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
