/*
 * Tests WXUtil against a fake WeChat client installed in Robolectric's package manager. It checks
 * the Intents WXUtil starts for login and for opening the client, the toasts it shows, and the
 * client API level needed for sharing to Moments. installClient is public so that
 * ShareActivityTest can install the same client.
 */
package com.bravirex.sharetool.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bravirex.sharetool.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The versionCode serves as the client's API level, which
     * WXAPIImplementation.getWXAppSupportAPI reads. A later call for the same package replaces the
     * earlier one, which momentsNeedTheClientsTimelineLevel relies on.
     */
    public static void installClient(Application app, int apiLevel) {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.tencent.mm";
        client.versionCode = apiLevel;
        shadowOf(app.getPackageManager()).installPackage(client);
    }

    @Test
    public void loginAsksTheClientWithScopeAndState() {
        installClient(app, 0x21020001);
        new WXUtil(app).wxLogin();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(ShareActivity.WXAPPID, sent.getStringExtra("appId"));
        // Type 1 is the login request's type.
        assertEquals(1, sent.getIntExtra("type", 0));
        assertEquals(ShareActivity.WXSCOPE, sent.getStringExtra("scope"));
        assertEquals(ShareActivity.WXSTATE, sent.getStringExtra("state"));
        assertEquals("正在启动微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void momentsNeedTheClientsTimelineLevel() {
        WXUtil util = new WXUtil(app);
        // With no client installed, Moments is unsupported.
        assertFalse(util.supportWXFriend());
        installClient(app, 0x21020000);
        // At 0x21020000 sharing works but Moments does not; at the next level, 0x21020001, Moments
        // works too.
        assertTrue(util.supportWXShare());
        assertFalse(util.supportWXFriend());
        installClient(app, 0x21020001);
        assertTrue(util.supportWXFriend());
    }

    @Test
    public void startWeixinOpensTheClient() {
        installClient(app, 0x21020001);
        new WXUtil(app).startWeixin();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(Intent.ACTION_MAIN, sent.getAction());
    }

    @Test
    public void withoutTheClientNothingIsSent() {
        WXUtil util = new WXUtil(app);
        util.wxLogin();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The imageUrl is empty, yet the not-installed toast still comes and nothing is started.
        util.wechatShare(0, "https://example.com/", "title", "description", "");
        assertEquals("您还未安装微信客户端，无法进行微信分享", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
