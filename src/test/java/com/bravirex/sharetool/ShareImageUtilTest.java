/*
 * Drives ShareImageUtil.downloadWebIcon against a loopback ThumbServer and checks which file it
 * reports to its listener under the jky/100赞 folder of external storage. A file is named icon plus
 * the URL's last path segment. An empty URL or a failed download falls back to the launcher icon,
 * saved under icon plus the int id of R.string.app_name. Cached files that decode are reused
 * without a request, while broken ones are fetched again. Some cases report before the call
 * returns, others only after the main looper is idled.
 */
package com.bravirex.sharetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareImageUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String root = Environment.getExternalStorageDirectory() + "/jky/100赞/";
    /**
     * JUnit builds a new test instance for each test, so each test starts with an empty Result.
     */
    private final Result result = new Result();
    private ThumbServer server;

    /**
     * Records the listener's callbacks; a null path with error false means nothing has reported
     * yet.
     */
    private static class Result implements ShareImageUtil.DownloadLister {
        String path;
        boolean error;

        @Override
        public void finish(String path) {
            this.path = path;
        }

        @Override
        public void error() {
            error = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        ThumbServer.freshShareImageUtil();
        server = new ThumbServer();
        // The cache tests write files here before the util runs, so the folder must exist first.
        new File(root).mkdirs();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void download(String url) throws InterruptedException {
        ShareImageUtil.getInstance().downloadWebIcon(context, url, result);
        // If neither callback arrives within idleUntil's limit, the check below passes silently
        // and the later assertions fail instead.
        ThumbServer.idleUntil(() -> result.path != null || result.error);
        assertFalse(result.error);
    }

    private Bitmap launcherIcon() {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    @Test
    public void downloadedThumbnailIsSavedUnderTheUrlsLastSegment() throws Exception {
        download(server.url("a/thumb.png"));
        // Only the last segment counts: a/thumb.png is saved as iconthumb.png, and the a/ is
        // dropped.
        assertEquals(root + "iconthumb.png", result.path);
        // Blue at pixel 0,0 shows the bytes came from ThumbServer and not from the launcher icon.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(result.path).getPixel(0, 0));
    }

    @Test
    public void emptyUrlSavesTheLauncherIconAtOnce() {
        // No idling here: the listener must already have been called when this call returns.
        ShareImageUtil.getInstance().downloadWebIcon(context, "", result);
        // R.string.app_name is an int, so the expected name holds the resource id's digits, not
        // the app's name.
        assertEquals(root + "icon" + R.string.app_name + ".png", result.path);
        assertNotNull(BitmapFactory.decodeFile(result.path));
    }

    @Test
    public void goodCachedFileIsReusedWithoutTheNetwork() throws Exception {
        File cached = new File(root + "iconcached.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            launcherIcon().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long length = cached.length();
        // This is also reported before the call returns, again without idling.
        ShareImageUtil.getInstance().downloadWebIcon(context, server.url("cached.png"), result);
        assertEquals(cached.getPath(), result.path);
        // An unchanged length shows the file was not rewritten, and zero hits show no request was
        // made.
        assertEquals(length, cached.length());
        assertEquals(0, server.hits.get());
    }

    @Test
    public void brokenCachedFileIsFetchedAgain() throws Exception {
        try (FileOutputStream out = new FileOutputStream(root + "iconbroken.png")) {
            // Bytes that do not decode as an image make the cached file count as broken.
            out.write("not an image".getBytes());
        }
        download(server.url("broken.png"));
        // Exactly one request: the broken file leads to a single download.
        assertEquals(1, server.hits.get());
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(result.path).getPixel(0, 0));
    }

    @Test
    public void overlappingDownloadsKeepTheirOwnNameAndListener() throws Exception {
        Result second = new Result();
        // Both calls start before either download reports, so each must keep its own file name and
        // listener.
        ShareImageUtil.getInstance().downloadWebIcon(context, server.url("one.png"), result);
        ShareImageUtil.getInstance().downloadWebIcon(context, server.url("two.png"), second);
        ThumbServer.idleUntil(() -> result.path != null && second.path != null);
        assertEquals(root + "iconone.png", result.path);
        assertEquals(root + "icontwo.png", second.path);
    }

    @Test
    public void failedDownloadFallsBackToTheLauncherIcon() throws Exception {
        // ThumbServer answers 404 for a path that does not end in .png.
        download(server.url("missing"));
        assertEquals(root + "icon" + R.string.app_name + ".png", result.path);
        // The failed download leaves no file under its own name.
        assertFalse(new File(root + "iconmissing").exists());
        Bitmap icon = launcherIcon();
        Bitmap saved = BitmapFactory.decodeFile(result.path);
        assertEquals(icon.getWidth(), saved.getWidth());
        // The same width and the same pixel at 24,24 show that the saved file is the launcher
        // icon.
        assertEquals(icon.getPixel(24, 24), saved.getPixel(24, 24));
    }
}
