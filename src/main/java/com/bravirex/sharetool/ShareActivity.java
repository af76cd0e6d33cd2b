/*
 * Reads the share extras from the launching Intent and passes them unchanged to
 * WXUtil.wechatShare, then finishes within the same onCreate, so the activity shows nothing of its
 * own. A missing flag becomes 0, and missing strings pass on as null.
 */
package com.bravirex.sharetool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravirex.sharetool.wxapi.WXUtil;

/**
 * The app's start: shares the page given in the Intent's extras url, title, description,
 * imageUrl and flag (0 a chat, 1 Moments) to WeChat, then finishes.
 */
public class ShareActivity extends Activity {
    // 微信开放平台为本应用发放的 AppID 与 AppSecret：占位值，发布前替换
    public static String WXAPPID = "wx0000000000000000";
    public static String WX_APPSECRET = "00000000000000000000000000000000";
    // 微信授权登陆的 scope 与 state
    public static String WXSCOPE = "snsapi_userinfo";
    public static String WXSTATE = "sharetool_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        new WXUtil(this).wechatShare(intent.getIntExtra("flag", 0), intent.getStringExtra("url"),
                intent.getStringExtra("title"), intent.getStringExtra("description"),
                intent.getStringExtra("imageUrl"));
        // Finishing does not wait for the share to complete; ShareActivityTest sees the sent
        // Intent only after idling the main looper.
        finish();
    }
}
