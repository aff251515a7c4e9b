// Stand-in for the Umeng push service (not served anywhere): reads the id the stand-in PushAgent keeps.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** Empty until PushAgent.enable() ran. */
	public static String getRegistrationId(Context context) {
		return PushAgent.getInstance(context).mRegistrationId;
	}
}
