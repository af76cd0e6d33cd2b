/*
 * Shared string keys: the key WXEntryActivity stores its int share state under, and three
 * broadcast action names, each prefixed with APP_PKG.
 */
package com.bravirex.sharetool;

public class Constants {
    public static final String APP_PKG = "shareUtil01_";
    public static final String SP_SHARE_STATE = "shareState";
    public static final String INTENT_ACTION_SHARE_SUCCESS = APP_PKG + "for_share_success";
    public static final String INTENT_ACTION_SHARE_CANCELED = APP_PKG + "for_share_canceled";
    public static final String INTENT_ACTION_SHARE_ERR = APP_PKG + "for_share_err";
    
}
