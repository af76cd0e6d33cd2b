/*
 * Stand-in for the WeChat SDK's SendMessageToWX: the share request.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public int scene;
        public WXMediaMessage message;

        @Override
        public int getType() {
            return 2;
        }
    }
}
