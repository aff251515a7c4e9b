// Stand-in for the ShareSDK social sharing service (not served anywhere): the cache path helper.
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

	/** The app's cache dir, ending with a separator; the category (null from the app) is not used. */
	public static String getCachePath(Context context, String category) {
		return context.getCacheDir().getAbsolutePath() + File.separator;
	}
}
