// Stand-in for the Umeng push service (not served anywhere): registers at once and keeps a local id.
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {

	private static PushAgent sInstance;

	/** Empty until enable(). */
	String mRegistrationId = "";

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	/** Gives this device a registration id once. */
	public void enable() {
		if (mRegistrationId.length() == 0) {
			mRegistrationId = UUID.randomUUID().toString();
		}
	}

	public void setDebugMode(boolean debug) {
	}

	/** Nothing is sent; the alias is accepted. */
	public boolean addAlias(String alias, String type) throws Exception {
		return true;
	}
}
