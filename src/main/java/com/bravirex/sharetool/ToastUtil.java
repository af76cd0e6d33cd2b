/*
 * Shows the given text in a toast for the short or long system duration; WXUtil uses the short
 * form.
 */
package com.bravirex.sharetool;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
