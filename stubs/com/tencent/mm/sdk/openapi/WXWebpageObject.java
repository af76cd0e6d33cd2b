/*
 * Stand-in for the WeChat SDK's WXWebpageObject: the shared page's link.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
