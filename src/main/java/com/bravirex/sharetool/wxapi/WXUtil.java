/*
 * Wraps the WeChat SDK for one context. The constructor creates an API object for WX_APP_ID and
 * registers it; the methods then check whether the client is installed and which features it
 * supports, open it, send a login request, or share a web page. A share first asks ShareImageUtil
 * for a thumbnail file and builds and sends the request only in that listener's finish callback,
 * so nothing is sent until the image is ready; on error only a toast appears. The client's answers
 * arrive in WXEntryActivity.
 */
package com.bravirex.sharetool.wxapi;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.bravirex.sharetool.ShareActivity;
import com.bravirex.sharetool.ShareImageUtil;
import com.bravirex.sharetool.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WXUtil {
    private Context context = null;
    // 微信需要去申请
    public static String WX_APP_ID = ShareActivity.WXAPPID;
    public static String WX_AppSecret = ShareActivity.WX_APPSECRET;
    private IWXAPI api;

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    public WXUtil(Context mContext) {
        context = mContext;
        api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    public boolean isInstall() {
        // 是否安装微信客户端
        return api.isWXAppInstalled();
    }

    public boolean supportWXShare() {
        // 支持分享
        boolean isWXAppSupportAPI = api.isWXAppSupportAPI();
        // Sharing needs both an installed client and one that reports API support.
        return isInstall() && isWXAppSupportAPI;
    }

    /**
     * 启动微信
     */
    public void startWeixin() {
        api.openWXApp();
    }

    /**
     * 支持发送到朋友圈
     */
    public boolean supportWXFriend() {
        // 客户端 API 版本需达到朋友圈所需版本
        return supportWXShare() && api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * 构造唯一请求标志
     */
    public String buildTransaction(final String type) {
        // A null type gives only the current millisecond count; otherwise the type is prefixed, so
        // "webpage" gives "webpage" followed by the digits. Two calls in the same millisecond
        // produce the same value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信授权登陆
     */
    public void wxLogin() {
        // Without the client installed, only a toast appears and no request is sent.
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端");
        } else {
            ToastUtil.showToastShort(context, "正在启动微信");
            final SendAuth.Req req = new SendAuth.Req();
            // The scope and state come from ShareActivity; the client's answer comes back through
            // WXEntryActivity.onResp.
            req.scope = ShareActivity.WXSCOPE;
            req.state = ShareActivity.WXSTATE;
            api.sendReq(req);
        }
    }

    /**
     * 微信分享 WebPage
     */
    public void wechatShare(final int flag, final String url, final String title, final String description,
            String imageUrl) {
        if (!isInstall()) {
            ToastUtil.showToastShort(context, "您还未安装微信客户端，无法进行微信分享");
        } else {
            ToastUtil.showToastShort(context, "正在启动微信分享");
            // When imageUrl is empty or already cached, finish runs before downloadWebIcon
            // returns; otherwise it runs later on this thread's Looper once the background
            // download ends.
            ShareImageUtil.getInstance().downloadWebIcon(context, imageUrl, new ShareImageUtil.DownloadLister() {
                
                @Override
                public void finish(String path) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage wxmsg = new WXMediaMessage(webpage);
                    wxmsg.title = title;
                    wxmsg.description = description;
                    // 设置缩略图
                    wxmsg.setThumbImage(BitmapFactory.decodeFile(path));
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    // 分享类型 ，SendMessageToWX.Req.WXSceneSession表示分享给朋友（微信），WXSceneTimeline表示朋友圈
                    // 判断是分享给朋友还是分享到朋友圈
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    req.message = wxmsg;
                    api.sendReq(req);
                }
                
                @Override
                public void error() {
                    // On error no request is sent, so WXEntryActivity receives nothing for this
                    // share.
                    ToastUtil.showToastShort(context, "分享失败，图片下载出错");
                }
            });
        }
    }
}
