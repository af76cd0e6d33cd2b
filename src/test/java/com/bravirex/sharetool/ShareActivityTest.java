/*
 * Launches ShareActivity with a page whose thumbnail is served by a loopback ThumbServer, then
 * checks what reaches the WeChat client as a started Intent. Before each test, setUp resets
 * ShareImageUtil's singleton and installs a fake client. The share Intent is read only after
 * idling the main looper, because the thumbnail arrives from another thread. A file blocking the
 * storage folder drives the failure path, which must end on a toast with nothing started.
 */
package com.bravirex.sharetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.bravirex.sharetool.wxapi.WXUtilTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Starts the app as a launcher would, with a sample page to share. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ThumbServer server;

    @Before
    public void setUp() throws Exception {
        ThumbServer.freshShareImageUtil();
        server = new ThumbServer();
        // At this level WXUtilTest finds Moments supported, so the flag 1 share below is allowed.
        WXUtilTest.installClient(app, 0x21020001);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Intent page(int flag) {
        return new Intent(app, ShareActivity.class).putExtra("url", "https://example.com/page")
                .putExtra("title", "A page").putExtra("description", "About the page")
                .putExtra("imageUrl", server.url("thumb.png")).putExtra("flag", flag);
    }

    private Intent sharedWith(int flag) throws InterruptedException {
        // The activity must already be finishing right after create, before any share Intent
        // exists.
        assertTrue(Robolectric.buildActivity(ShareActivity.class, page(flag)).create().get().isFinishing());
        Intent[] sent = new Intent[1];
        // The one-element array lets the lambda keep the Intent it pulled; each poll consumes one
        // started activity, so the loop stops on the first one.
        ThumbServer.idleUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return sent[0];
    }

    @Test
    public void sharesThePageToAChatOrToMoments() throws Exception {
        Intent sent = sharedWith(0);
        assertEquals("com.tencent.mm", sent.getPackage());
        // Type 2 is the share request's type.
        assertEquals(2, sent.getIntExtra("type", 0));
        assertEquals("https://example.com/page", sent.getStringExtra("webpageUrl"));
        assertEquals("A page", sent.getStringExtra("title"));
        assertEquals("About the page", sent.getStringExtra("description"));
        assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
        assertEquals(0, sent.getIntExtra("scene", -1));
        // A second full share, with flag 1; the first share's Intent was already consumed above.
        assertEquals(1, sharedWith(1).getIntExtra("scene", -1));
    }

    @Test
    public void failedThumbnailSaveEndsOnAToastAndSendsNothing() throws Exception {
        // A file where the thumbnail folder should be makes every save fail.
        new File(Environment.getExternalStorageDirectory(), "jky").createNewFile();
        Robolectric.buildActivity(ShareActivity.class, page(0)).create();
        // Waits for the failure toast, then confirms below that nothing was sent to the client.
        ThumbServer.idleUntil(() -> "分享失败，图片下载出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("分享失败，图片下载出错", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
