/*
 * Saves and reads strings in the private "ease_user" preferences file, which both methods open
 * lazily from the passed Context.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class EaseSPUtils {
	public static final String AVATAR = "avatar";

	/**
	 * Shared by both methods and set only once, from whichever Context arrives first.
	 */
	private static SharedPreferences sp = null;
	private static final String SP_NAME = "ease_user";

	private static void initSharedPref(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		if (sp == null) {
			initSharedPref(context);
		}
		// commit() writes synchronously before returning.
		sp.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		if (sp == null) {
			initSharedPref(context);
		}

		return sp.getString(key, defValue);
	}
}
