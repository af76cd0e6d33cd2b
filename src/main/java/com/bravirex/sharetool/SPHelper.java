/*
 * Built only through make, which opens the private file. setIntData stores one int per call with
 * apply, so readers of the same file see the value at once while the disk write happens in the
 * background.
 */
package com.bravirex.sharetool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's values in the SharedPreferences file "sharetool", where a receiver of the share
 * broadcasts reads Constants.SP_SHARE_STATE.
 */
public class SPHelper {
    private final SharedPreferences sp;

    private SPHelper(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPHelper make(Context context) {
        return new SPHelper(context.getSharedPreferences("sharetool", Context.MODE_PRIVATE));
    }

    public void setIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
