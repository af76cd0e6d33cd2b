/*
 * Stand-in for the WeChat SDK's WXAPIFactory: hands out the stand-in IWXAPI.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /**
     * checkSignature is ignored here, while the SDK's factory uses it to decide whether to verify
     * the client's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPIImplementation(context, appId);
    }
}
