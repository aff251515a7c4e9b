package com.talrivia.upapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class UDIDUtil {

	private static final String KEY_UDID = "udid";

	/**
	 * A stable id of this device: ANDROID_ID, or when that is empty a random UUID saved once in
	 * the app's preferences.
	 */
	public static String getUDID(Context context) {
		String udid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(udid)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			udid = sp.getString(KEY_UDID, null);
			if (udid == null) {
				udid = UUID.randomUUID().toString();
				sp.edit().putString(KEY_UDID, udid).commit();
			}
		}
		return udid;
	}
}
