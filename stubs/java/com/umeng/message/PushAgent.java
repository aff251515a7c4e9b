// Stand-in for the Umeng push service (not served anywhere): enabling and aliases are accepted, nothing is sent.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable() {
	}

	public void setDebugMode(boolean debug) {
	}

	/** Nothing is sent; the alias is accepted. */
	public boolean addAlias(String alias, String type) throws Exception {
		return true;
	}
}
