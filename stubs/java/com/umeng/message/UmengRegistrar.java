// Stand-in for the Umeng push service (not served anywhere): no push server gives this device an id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** Always empty: nothing registers with a push server. */
	public static String getRegistrationId(Context context) {
		return "";
	}
}
