/*
 * Stand-in for the WeChat SDK's IWXAPI implementation: asks the package manager about the client
 * and talks to it through Intents, as IWXAPI's comment describes.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up the client package through the package manager, reporting it installed when found and
 * its versionCode as the supported API level; it sends each request as a started Intent, and turns
 * an incoming Intent back into an onReq or onResp call.
 */
class WXAPIImplementation implements IWXAPI {
    private static final String CLIENT_PACKAGE = "com.tencent.mm";
    private final Context context;
    private String appId;

    WXAPIImplementation(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public void registerApp(String appId) {
        this.appId = appId;
    }

    private PackageInfo client() {
        try {
            return context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean isWXAppInstalled() {
        return client() != null;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return getWXAppSupportAPI() > 0;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = client();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean openWXApp() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent("com.tencent.mm.sdk.openapi.REQUEST").putExtra("appId", appId)
                .putExtra("type", req.getType()).putExtra("transaction", req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            intent.putExtra("scope", auth.scope).putExtra("state", auth.state);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            intent.putExtra("scene", share.scene).putExtra("webpageUrl", share.message.mediaObject.webpageUrl)
                    .putExtra("title", share.message.title).putExtra("description", share.message.description)
                    .putExtra("thumbData", share.message.thumbData);
        }
        return start(intent);
    }

    private boolean start(Intent intent) {
        if (!isWXAppInstalled()) {
            return false;
        }
        try {
            context.startActivity(intent.setPackage(CLIENT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra("type")) {
            return false;
        }
        final int type = intent.getIntExtra("type", 0);
        if (intent.hasExtra("errCode")) {
            BaseResp resp = new BaseResp(type);
            resp.errCode = intent.getIntExtra("errCode", 0);
            handler.onResp(resp);
        } else {
            handler.onReq(new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            });
        }
        return true;
    }
}
