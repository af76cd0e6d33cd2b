/*
 * Stand-in for the WeChat SDK's IWXAPI. The WeChat client (package com.tencent.mm) is an outside
 * app, so a request goes to it as a started Intent and its reply comes back as one.
 *
 * A request (action com.tencent.mm.sdk.openapi.REQUEST, package com.tencent.mm) carries the extras
 * appId, type (int) and transaction; a share (type 2) adds scene (int), webpageUrl, title,
 * description and thumbData (the thumbnail's PNG bytes); a login (type 1) adds scope and state.
 * A reply from the client carries the int extras errCode and type (the type of the request it
 * answers); an Intent with type and no errCode is a request from the client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    void registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
