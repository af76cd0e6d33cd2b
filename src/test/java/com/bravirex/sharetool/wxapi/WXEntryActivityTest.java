/*
 * Feeds WXEntryActivity Intents shaped like the WeChat client's replies and requests. It then
 * checks the share state the activity stores in the sharetool preferences, its toast, its last
 * broadcast and whether it finishes. An Intent with errCode and type is read as a reply, one with
 * only type as a request from the client, and one without type is ignored.
 */
package com.bravirex.sharetool.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bravirex.sharetool.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the client sends back for a request of the given type. */
    private static Intent reply(int errCode, int type) {
        return new Intent().putExtra("errCode", errCode).putExtra("type", type);
    }

    private int shareState() {
        // A value of -1 means the activity never wrote the state.
        return app.getSharedPreferences("sharetool", Context.MODE_PRIVATE).getInt(Constants.SP_SHARE_STATE, -1);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast's action counts; the result is null when none was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    private void assertReply(int errCode, int type, int state, String toast, String action) {
        // Clearing first stops a broadcast from an earlier call in the same test from passing this
        // check.
        shadowOf(app).clearBroadcastIntents();
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply(errCode, type)).create().get();
        // The expected toast doubles as every assertion's message, so a failure names its case.
        assertEquals(toast, state, shareState());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(toast, action, lastBroadcast());
        assertTrue(toast, activity.isFinishing());
    }

    @Test
    public void repliesStoreTheShareStateBroadcastAndFinish() {
        // errCode 0 on a share gives state 2 and -2 gives 3. Both -4, here on a login reply, and
        // -1, which is not a named code, give 4 with the canceled action.
        assertReply(0, 2, 2, "微信分享成功", Constants.INTENT_ACTION_SHARE_SUCCESS);
        assertReply(-2, 2, 3, "分享已取消", Constants.INTENT_ACTION_SHARE_CANCELED);
        assertReply(-4, 1, 4, "认证失败", Constants.INTENT_ACTION_SHARE_CANCELED);
        assertReply(-1, 2, 4, "授权失败", Constants.INTENT_ACTION_SHARE_CANCELED);
    }

    @Test
    public void successOfAnotherTypeLeavesStateAndActivity() {
        // A successful reply of type 1 is left alone: no state is stored, no broadcast is sent and
        // the activity stays open.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply(0, 1)).create().get();
        assertEquals(-1, shareState());
        assertNull(lastBroadcast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void requestFromTheClientStoresFourAndFinishes() {
        // A type without errCode is read as a request from the client.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("type", 4)).create().get();
        assertEquals(4, shareState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newIntentIsHandled() {
        // This Intent has no type extra, so nothing is handled and the activity stays open until
        // the next Intent arrives.
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent()).create();
        assertFalse(controller.get().isFinishing());
        Intent cancel = reply(-2, 2);
        controller.newIntent(cancel);
        assertEquals(3, shareState());
        // getIntent returning the new Intent shows that the activity replaced its launching Intent
        // when the new one arrived.
        assertEquals(cancel, controller.get().getIntent());
        assertTrue(controller.get().isFinishing());
    }
}
