// Stand-in for the ShareSDK social sharing service (not served anywhere): entry point handing out platforms.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to set up in this stand-in. */
	public static void initSDK(Context context) {
	}

	/** Every name gives a fresh platform of this stand-in. */
	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
